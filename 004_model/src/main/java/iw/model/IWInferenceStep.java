package iw.model;

/** Inference Step
 * NODESET
 * INFERENCE_RULE
 * INFERENCE_ENGINE
 * ANTECEDENT_NODES
 * DISCHARGES
 * VARIABLE_MAPPINGS
 * META_BINDINGS
 * SOURCE_USAGES
 * QUERIES
 * ANSWER
 * SHORT_NAME
 */
public interface IWInferenceStep {

	// NODESET /////////// /////////// /////////// /////////// /////////// ///////////

	/** Returns the <code>inferenceRule</code> from which this <code>InferenceStep</code> is an instance. */
	IWInferenceRule getInferenceRule();

	/**
	 * Sets the rule that this step is an instance of; getInferenceRule returns the same rule.
	 */
	void setInferenceRule(IWInferenceRule inferenceRule);

	/** Returns the <code>inferenceEngine</code> that performs this <code>InferenceStep</code>. */
	IWInferenceEngine getInferenceEngine();

	/**
	 * Sets the engine that performs this step; getInferenceEngine returns it.
	 */
	void setInferenceEngine(IWInferenceEngine inferenceEngine);

	/** Returns the <code>antecedents</code> of this <code>InferenceStep</code>. */
	java.util.List getAntecedents();

	/** Sets the <code>antecedents</code>. */
	void setAntecedents(java.util.List antecedent);

	/**
	 * Appends one antecedent given as a String. Antecedent nodes are kept apart in
	 * getAntecedentNodes, so adding here does not add a node there, and adding a node there does
	 * not add a String here.
	 */
	void addAntecedent(String newAntecedent);

	/** Returns the <code>antecedentNodes</code> represented by this <code>InferenceStep</code>. */
	java.util.List getAntecedentNodes();

	/** Sets the <code>antecedentNodes</code> represented by this <code>InferenceStep</code>. */
	void setAntecedentNodes(java.util.List antecedentNode);

	/** Adds a node of the <code>antecedentNodes </code> represented by this <code>InferenceStep</code> in sequence. */
	void addAntecedentNode(IWNodeSet newAntecedentNode);

	// VARIABLES /////////// /////////// /////////// /////////// /////////// ///////////

	/** Returns the <code>discharges</code> of this <code>InferenceStep</code>. */
	java.util.List getDischarges();

	/** Sets the <code>discharges</code> of this <code>InferenceStep</code>. */
	void setDischarges(java.util.List discharges);

	/** Adds a <code>discharge</code> of this <code>InferenceStep</code> in sequence. */
	void addDischarge(String newDischarge);

	/** Returns the <code>variableMappings</code> of this <code>InferenceStep</code>. */
	java.util.List getVariableMappings();

	/** Sets the <code>variableMappings</code> of this <code>InferenceStep</code>. */
	void setVariableMappings(java.util.List variableMapping);

	/** Adds a <code>variableMapping</code> of this <code>InferenceStep</code> in sequence. */
	void addVariableMapping(IWVariableMapping newVariableMapping);

	// META_BINDINGS /////////// /////////// /////////// /////////// /////////// ///////////

	/** Returns the <code>metaBindings</code> of this <code>InferenceStep</code>. */
	java.util.List getMetaBindings();

	/** Sets the <code>metaBindings</code> of this <code>InferenceStep</code>. */
	void setMetaBindings(java.util.List newMetaBinding);

	/** Adds a <code>metaBinding</code> of this <code>InferenceStep</code> in sequence. */
	void addMetaBinding(IWMetaBinding metaBinding);

	// SOURCE_USAGES /////////// /////////// /////////// /////////// /////////// ///////////

	/** Returns the <code>sourceUsages</code> of this <code>InferenceStep</code>. */
	java.util.List getSourceUsages();

	/** Sets the <code>sourceUsages</code> of this <code>InferenceStep</code>. */
	void setSourceUsages(java.util.List newSourceUsage);

	/** Adds a <code>sourceUsage</code> of this <code>InferenceStep</code> in sequence. */
	void addSourceUsage(IWSourceUsage newSourceUsage);

	// QUERIES /////////// /////////// /////////// /////////// /////////// ///////////

	/** Returns the <code>queries</code> of this <code>InferenceStep</code>.
	 *  Each <code>query</code> represents an instance of <code>Query</code>.
	 */
	java.util.List getQueries();

	/** Sets the <code>queries</code> of this <code>InferenceStep</code>.
	 *  Each <code>query</code> represents an instance of <code>Query</code>.
	 */
	void setQueries(java.util.List newQuery);

	/** Adds a <code>query</code> of this <code>InferenceStep</code> in sequence. The query represents an instance of <code>Query</code>. */
	void addQuery(String newQuery);

	/** Returns the <code>answer</code> of this <code>InferenceStep</code> to the <code>queries</code>.
	 *  The answer represents an instance of <code>Answer</code>.
	 */
	String getAnswer();

	/** Sets the <code>answer</code> of this <code>InferenceStep</code> to the <code>queries</code>.
	 *  The answer represents an instance of <code>Answer</code>.
	 */
	void setAnswer(String newAnswer);

	// SHORT_NAME /////////// /////////// /////////// /////////// /////////// ///////////

	/** Returns the <code>shortName</code> of this Node.
	 *  An acceptable <code>shortName</code> is concise pathname.
	 */
	String getShortName();

	/** Sets the <code>shortName</code> of this Node.
	 *  An acceptable <code>shortName</code> is concise pathname.
	 */
	void setShortName(String shortName);

	/**
	 * Returns the position index of this step. The interface fixes no range and no base, so
	 * callers must not assume the index starts at zero or at one.
	 */
	int getIndex();
    /**
     * Sets the index that getIndex returns; nothing here checks it against the other steps.
     */
    void setIndex(int index);

}
