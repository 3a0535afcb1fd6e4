package iw.model;

/** Query
 * NODESET
 * INFERENCE_ENGINE
 * QUESTION
 * LANGUAGE
 * ANSWERS
 * QUERY_CONTENT
 *
 */
public interface IWQuery extends IWProofElement {

	/** The content of this <code>Query</code>.
	 *  This content is a query expression to search the ontologies.
	 */
	String getQueryContent();

    /** The content of this <code>Query</code>.
     *  This content is a query expression to search the ontologies.
     */
    void setQueryContent(String queryContent);

	/** The <code>question</code> that this <code>query</code> corresponds to. */
	IWQuestion getQuestion();

	/** The <code>question</code> that this <code>query</code> corresponds to. */
	void setQuestion(IWQuestion newQuestion);

	/** The <code>language_used</code> in this <code>query</code>.
	     */
	IWLanguage getLanguage();

	/** The <code>language_used</code> in this <code>query</code>.
	     */
	void setLanguage(IWLanguage newLanguage);

	/** The <code>inference_engine</code> that sends this <code>query</code>.
	 */
	IWInferenceEngine getInferenceEngine();

	/** The <code>inference_engine</code> that sends this <code>query</code>.
	 */
	void setInferenceEngine(IWInferenceEngine newInferenceEngine);

	/** The <code>answers</code> corresponding to this <code>query</code> in sequence. */
	java.util.List getAnswers();

	/** Sets the <code>answers</code> corresponding to this <code>query</code>.in sequence. */
	void setAnswers(java.util.List answer);

	/** Appends an <code>answer</code>  to this <code>query</code>.in sequence. */
	void addAnswer(IWNodeSet answer);

}
