package iw.model.impl;

import iw.model.IWContext;
import iw.model.IWLanguage;
import iw.model.IWPrimitiveRule;

import java.io.Serializable;

/** Defines the content for accessing a primitive rule */
public class IWPrimitiveRuleImpl extends IWInferenceRuleImpl implements IWPrimitiveRule, Serializable {

    /** the language of the rule spec */
    protected IWLanguage _language;
    /** the rule spec */
    protected String _ruleSpec = "";

    /**
     * The language stays null until set; the rule spec starts as "".
     */
    public IWPrimitiveRuleImpl() {}

    public IWLanguage getLanguage() { return this._language; }
    public void setLanguage(IWLanguage l) { this._language = l; }

    public String getRuleSpec() { return this._ruleSpec; }
    public void setRuleSpec(String rs) { this._ruleSpec = rs; }

    /**
     * Overrides the inference rule's class URI with iw_URI + "PrimitiveRule".
     */
    public String getClassName() {
        return IWContext.iw_URI + "PrimitiveRule";
    }
}
