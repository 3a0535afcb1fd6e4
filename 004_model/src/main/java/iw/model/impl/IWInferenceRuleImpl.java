package iw.model.impl;

import iw.model.IWContext;
import iw.model.IWInferenceRule;

import java.io.Serializable;

/** Defines the content for accessing an inference rule */
public class IWInferenceRuleImpl extends IWProvenanceElementImpl implements IWInferenceRule, Serializable {

    /** the template of the English description of an application of the rule */
    protected String _englishDescriptionTemplate = "";

    /**
     * Starts with an empty description template.
     */
    public IWInferenceRuleImpl() {}

    public String getEnglishDescriptionTemplate() { return this._englishDescriptionTemplate; }
    public void setEnglishDescriptionTemplate(String t) { this._englishDescriptionTemplate = t; }

    /**
     * IWPrimitiveRuleImpl overrides this with its own class URI.
     */
    public String getClassName() {
        return IWContext.iw_URI + "InferenceRule";
    }
}
