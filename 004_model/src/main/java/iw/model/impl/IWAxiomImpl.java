package iw.model.impl;

import iw.model.IWAxiom;
import iw.model.IWContext;
import iw.model.IWLanguage;

import java.io.Serializable;

/** Defines the content for accessing an axiom */
public class IWAxiomImpl extends IWProvenanceElementImpl implements IWAxiom, Serializable {

    /** the sentence of the axiom */
    protected String _content = "";
    /** the language of the sentence */
    protected IWLanguage _language;

    /**
     * Starts with empty content and no language.
     */
    public IWAxiomImpl() {}

    public String getContent() { return _content; }
    public void setContent(String c) { _content = c; }

    public IWLanguage getLanguage() { return _language; }
    public void setLanguage(IWLanguage l) { _language = l; }

    /**
     * The class URI in the spec namespace, e.g. iw_URI + "Axiom".
     */
    public String getClassName() {
        return IWContext.iw_URI + "Axiom";
    }
}
