/*
 * Records a publication as a provenance element: an ordered list of author persons, plus year,
 * month and day kept as separate strings. Author names and URIs are not stored; they are computed
 * from the author list each time they are asked for.
 */
package iw.model.impl;

import iw.model.IWContext;
import iw.model.IWPerson;
import iw.model.IWPublication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Defines the content for accessing a publication */
public class IWPublicationImpl extends IWProvenanceElementImpl implements IWPublication, Serializable {

    /**
     * getAuthors hands back this same list, so a caller that adds to it changes the authors here
     * too.
     */
    protected List _authors = new ArrayList();
    protected String _year = "";
    protected String _month = "";
    protected String _day = "";

    public IWPublicationImpl() {}

    public List getAuthors() { return _authors; }

    /** Returns a sorted array of the short names of the authors */
    public String[] getAuthorNames() {
        return shortNames(_authors);
    }

    public List getAuthorURIs() {
        return uris(_authors);
    }

    public void addAuthor(IWPerson author) { _authors.add(author); }

    public String getYear() { return _year; }
    public void setYear(String y) { _year = y; }
    public String getMonth() { return _month; }
    public void setMonth(String m) { _month = m; }
    public String getDay() { return _day; }
    public void setDay(String d) { _day = d; }

    public String getClassName() {
        return IWContext.iw_URI + "Publication";
    }
}
