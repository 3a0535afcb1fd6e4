package iw.model.impl;

import iw.model.IWContext;
import iw.model.IWPerson;
import iw.model.IWPublication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** Defines the content for accessing a publication */
public class IWPublicationImpl extends IWProvenanceElementImpl implements IWPublication, Serializable {

    protected List _authors = new ArrayList();
    protected String _year = "";
    protected String _month = "";
    protected String _day = "";

    public IWPublicationImpl() {}

    public List getAuthors() { return _authors; }

    /** Returns a sorted array of the short names of the authors */
    public String[] getAuthorNames() {
        String[] names = new String[_authors.size()];
        int i = 0;
        for (Iterator it = _authors.iterator(); it.hasNext();)
            names[i++] = ((IWPerson) it.next()).getShortName();
        Arrays.sort(names);
        return names;
    }

    public List getAuthorURIs() {
        List uris = new ArrayList(_authors.size());
        for (Iterator it = _authors.iterator(); it.hasNext();)
            uris.add(((IWPerson) it.next()).getURI());
        return uris;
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
