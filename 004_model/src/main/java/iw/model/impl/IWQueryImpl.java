/*
 * Bundles a query text with a question, a language, an inference engine and a list of answer node
 * sets. Each is set on its own through plain accessors, and nothing checks that they fit together.
 */
package iw.model.impl;

import iw.model.IWInferenceEngine;
import iw.model.IWLanguage;
import iw.model.IWNodeSet;
import iw.model.IWQuery;
import iw.model.IWQuestion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Defines the content for accessing a query */
public class IWQueryImpl extends IWProofElementImpl implements IWQuery, Serializable {

    /**
     * Starts as an empty string rather than null, while the question, language and engine stay
     * null until their setters run.
     */
    protected String _queryContent = "";
    protected IWQuestion _question;
    protected IWLanguage _language;
    protected IWInferenceEngine _inferenceEngine;
    /**
     * setAnswers swaps in the caller's list, and addAnswer then appends to it, so that list must
     * allow adding.
     */
    protected List _answers = new ArrayList();

    public IWQueryImpl() {}

    public String getQueryContent() { return _queryContent; }
    public void setQueryContent(String c) { _queryContent = c; }

    public IWQuestion getQuestion() { return _question; }
    public void setQuestion(IWQuestion q) { _question = q; }

    public IWLanguage getLanguage() { return _language; }
    public void setLanguage(IWLanguage l) { _language = l; }

    public IWInferenceEngine getInferenceEngine() { return _inferenceEngine; }
    public void setInferenceEngine(IWInferenceEngine e) { _inferenceEngine = e; }

    public List getAnswers() { return _answers; }
    public void setAnswers(List a) { _answers = a; }
    public void addAnswer(IWNodeSet a) { _answers.add(a); }
}
