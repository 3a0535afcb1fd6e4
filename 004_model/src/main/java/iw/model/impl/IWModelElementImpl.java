package iw.model.impl;

import com.hp.hpl.jena.ontology.OntModel;

import iw.model.IWModelElement;

import java.io.Serializable;

/** Defines the generic content for accessing a model element. */
public abstract class IWModelElementImpl implements IWModelElement, Serializable {
    
    /** The URI of the Model Element. */
    protected String _URI = "";
    /** The date of first submission */
    protected String _firstSubmissionDate = "";
    /** The date of last submission */
    protected String _lastSubmissionDate = "";
    /** Reference to the Jena dm that contains the ModelElement */
    protected OntModel _DM;

    public IWModelElementImpl() {}

    public String getURI() {
        return this._URI;
    }

    /** Defines the URI of a model element. 
     * Eliminates possible spaces in the URI
     */
    public void setURI(String URI) {
        // Only space characters are removed, not tabs or other whitespace. A null URI throws
        // NullPointerException.
        this._URI = URI.replaceAll(" ", "");
    }

    public String getFirstSubmissionDate() {
        return this._firstSubmissionDate;
    }

    public void setFirstSubmissionDate(String fsd) {
        this._firstSubmissionDate = fsd;
    }

    public String getLastSubmissionDate() {
        return this._lastSubmissionDate;
    }

    public void setLastSubmissionDate(String lsd) {
        this._lastSubmissionDate = lsd;
    }

    public OntModel getModel() {
        return this._DM;
    }

    public void setModel(OntModel dm) {
        this._DM = dm;
    }    
    
}
