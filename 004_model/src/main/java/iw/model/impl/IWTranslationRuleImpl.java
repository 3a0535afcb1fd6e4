/*
 * Holds a translation rule as an inference rule: an expression in a source language and the
 * expression it maps to in a target language. The expressions start empty and the languages null,
 * and nothing checks how they relate.
 */
package iw.model.impl;

import iw.model.IWContext;
import iw.model.IWLanguage;
import iw.model.IWTranslationRule;

import java.io.Serializable;

/** Defines the content for accessing a translation rule */
public class IWTranslationRuleImpl extends IWInferenceRuleImpl implements IWTranslationRule, Serializable {

    protected String _fromExpression = "";
    protected String _toExpression = "";
    /**
     * Unlike the expressions, which default to empty strings, both languages stay null until they
     * are set.
     */
    protected IWLanguage _fromLanguage;
    protected IWLanguage _toLanguage;

    public IWTranslationRuleImpl() {}

    public String getFromExpression() { return _fromExpression; }
    public void setFromExpression(String e) { _fromExpression = e; }
    public String getToExpression() { return _toExpression; }
    public void setToExpression(String e) { _toExpression = e; }
    public IWLanguage getFromLanguage() { return _fromLanguage; }
    public void setFromLanguage(IWLanguage l) { _fromLanguage = l; }
    public IWLanguage getToLanguage() { return _toLanguage; }
    public void setToLanguage(IWLanguage l) { _toLanguage = l; }

    public String getClassName() {
        return IWContext.iw_URI + "TranslationRule";
    }
}
