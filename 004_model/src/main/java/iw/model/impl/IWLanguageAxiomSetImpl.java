package iw.model.impl;

import iw.model.IWAxiom;
import iw.model.IWContext;
import iw.model.IWLanguage;
import iw.model.IWLanguageAxiomSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Defines the content for accessing a language axiom set.
 */
public class IWLanguageAxiomSetImpl
                extends IWOntologyImpl
                implements IWLanguageAxiomSet, Serializable {

    /** List holding the axioms of this IWLanguage */
    protected List _axioms = Collections.EMPTY_LIST;
    /** The IWLanguage corresponding to this set of axioms */
    protected IWLanguage _language;

    public IWLanguageAxiomSetImpl() { }

    /** Returns the IWLanguage corresponding to this set of axioms */
    public IWLanguage getLanguage() {
        return this._language;
    }

    /** Defines the IWLanguage corresponding to this set of axioms */
    public void setLanguage(IWLanguage l) {
        this._language = l;
    }
    
	/** Gets the OWL class corresponding to this model element. 
	 * When saved, the model element will be an instance of
	 * this class. The parameter must be valid URI. */
	public String getClassName() {
    	// The class name is built by appending to the iw namespace URI.
    	return IWContext.iw_URI + "LanguageAxiomSet";
	}    

    /** Returns the axioms of the language */
    public List getAxioms() {
        return this._axioms;
    }

    /** Defines the axioms of the language */
    public void setAxioms(List axioms) {
        this._axioms = axioms;
    }

    /** Returns a sorted array of the shortnames of the axioms */
    public String[] getAxiomNames() {
        // An empty set yields a one-element array, not a zero-length one, so callers always get at
        // least one entry.
        if(this._axioms.size() == 0) 
            return new String[] {""};
        
        int i = 0;
        String[] an = new String[this._axioms.size()];
        Iterator it = this._axioms.iterator();
        while(it.hasNext()) {
            an[i++] = ((IWAxiom)it.next()).getShortName();
        }
        // Strings are sorted in natural order. A null short name would make the sort throw
        // NullPointerException.
        Arrays.sort(an);
        return an;
    }
    
    /** Adds a new axiom to this set.*/
    public void addAxiom(IWAxiom axiom) {
    	// Copy-on-write is used because the initial list is the immutable Collections.EMPTY_LIST.
    	// A list passed to setAxioms is never modified here.
    	List tmp = new ArrayList(this._axioms.size()+1);
      	for(Iterator i = this._axioms.iterator();i.hasNext();)
    	   tmp.add(i.next());
    	tmp.add(axiom);
    	this._axioms = tmp;
    }
}
