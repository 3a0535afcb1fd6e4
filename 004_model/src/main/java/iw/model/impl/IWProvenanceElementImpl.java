package iw.model.impl;

import iw.model.IWProvenanceElement;
import iw.model.IWSource;
import iw.model.IWTeam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Defines the generic content for accessing a provenance element. */
public abstract class IWProvenanceElementImpl extends IWModelElementImpl
                implements IWProvenanceElement, Serializable {

    /** the URL with detailed information on the element */
    protected String _URL = "";
    /** the name of the file holding the element */
    protected String _fileName = "";
    /** the short name of the element */
    protected String _shortName = "";
    /** the long name of the element */
    protected String _fullName = "";
    /** the sources of the element */
    protected List _sources = Collections.EMPTY_LIST;
    /** the team that submitted the element */
    protected IWTeam _submitter;
    /** a short description of the element */
    protected String _englishDescription = "";
    /** a short example of the element */
    protected String _englishExample = "";

    /**
     * Strings start as "", the submitter as null, and the sources as the shared immutable empty
     * list.
     */
    public IWProvenanceElementImpl() {}

    public String getURL() { return this._URL; }
    public void setURL(String url) { this._URL = url; }

    public String getFileName() { return this._fileName; }
    public void setFileName(String fn) { this._fileName = fn; }

    public String getShortName() { return this._shortName; }
    public void setShortName(String sn) { this._shortName = sn; }

    public String getFullName() { return this._fullName; }
    public void setFullName(String fn) { this._fullName = fn; }

    public List getSources() { return this._sources; }
    /**
     * Keeps the given list. addSource copies before adding, so this class never changes the
     * caller's list.
     */
    public void setSources(List sources) { this._sources = sources; }

    /** Returns a sorted array of the short names of the sources */
    public String[] getSourceNames() {
        // Sorts a new array; the order of _sources is unchanged.
        return shortNames(this._sources);
    }

    public List getSourceURIs() {
        // In the order of _sources, not sorted as getSourceNames is.
        return uris(this._sources);
    }

    /** Returns a sorted array of the short names of the elements */
    protected static String[] shortNames(List elements) {
        // Every element must be an IWProvenanceElement, or the cast fails.
        String[] names = new String[elements.size()];
        int i = 0;
        for (Iterator it = elements.iterator(); it.hasNext();) {
            names[i++] = ((IWProvenanceElement) it.next()).getShortName();
        }
        // Natural String order is case sensitive, so "Z" sorts before "a".
        Arrays.sort(names);
        return names;
    }

    /** Returns the URIs of the elements */
    protected static List uris(List elements) {
        List uris = new ArrayList(elements.size());
        for (Iterator it = elements.iterator(); it.hasNext();) {
            uris.add(((IWProvenanceElement) it.next()).getURI());
        }
        return uris;
    }

    /** Adds a source; copy-on-write as the initial list is immutable */
    public void addSource(IWSource source) {
        // Each add copies the whole list, so building a list of n sources copies on the order of n
        // squared elements.
        List tmp = new ArrayList(this._sources);
        tmp.add(source);
        this._sources = tmp;
    }

    public IWTeam getSubmitter() { return this._submitter; }
    public void setSubmitter(IWTeam submitter) { this._submitter = submitter; }

    /** Returns the short name of the submitter, or "" when there is none */
    public String getSubmitterName() {
        // "" rather than null when there is no submitter.
        return this._submitter == null ? "" : this._submitter.getShortName();
    }

    public String getEnglishDescription() { return this._englishDescription; }
    public void setEnglishDescription(String d) { this._englishDescription = d; }

    public String getEnglishExample() { return this._englishExample; }
    public void setEnglishExample(String e) { this._englishExample = e; }
}
