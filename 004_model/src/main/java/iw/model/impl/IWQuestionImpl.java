/*
 * Stores a question's text and an answer pattern as a proof element; both are empty strings until
 * set.
 */
package iw.model.impl;

import iw.model.IWQuestion;

import java.io.Serializable;

/** Defines the content for accessing a question */
public class IWQuestionImpl extends IWProofElementImpl implements IWQuestion, Serializable {

    protected String _content = "";
    protected String _answerPattern = "";

    public IWQuestionImpl() {}

    public String getContent() { return _content; }
    public void setContent(String c) { _content = c; }

    public String getAnswerPattern() { return _answerPattern; }
    public void setAnswerPattern(String p) { _answerPattern = p; }

    /**
     * Prints as the bare question text, which is empty when no content was set.
     */
    public String toString() { return _content; }
}
