package iw.model.impl;

import iw.model.IWContext;
import iw.model.IWOntology;

import java.io.Serializable;

/** Defines the content for accessing an ontology */
public class IWOntologyImpl extends IWProvenanceElementImpl implements IWOntology, Serializable {

    /** the version of the ontology */
    protected String _version = "";

    /**
     * Starts with an empty version.
     */
    public IWOntologyImpl() {}

    public String getVersion() { return this._version; }
    public void setVersion(String v) { this._version = v; }

    /**
     * The class URI in the spec namespace, e.g. iw_URI + "Ontology".
     */
    public String getClassName() {
        return IWContext.iw_URI + "Ontology";
    }
}
