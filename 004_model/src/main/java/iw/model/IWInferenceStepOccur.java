package iw.model;

/**
 * A step placed in the proof graph, which links antecedent NodeSetOccur objects to the consequence
 * it derives.
 */
public interface IWInferenceStepOccur extends IWInferenceStep {
	
    /** The <code>consequence</code> derived by this <code>InferenceStep</code>. */
    IWNodeSetOccur getConsequence();
    void setConsequence(IWNodeSetOccur consequence);
    
    /**
     * Takes the antecedent node ids as longs, the same kind of id that the delete and remove
     * methods below take.
     */
    void setAntecedentsNodeId(long[] ids);
    
	/** Returns the antecedent <code>NodeSetOccur</code>s represented by this <code>InferenceStepOccur</code>. */
	java.util.List getAntecedentNodeSetOccurrences();
	/** Sets the antecedent <code>NodeSetOccur</code>s represented by this <code>InferenceStepOccur</code>. */
    void setAntecedentNodeSetOccurrences(java.util.List nodeSetOccurrences);
	/**
	 * Looks up an antecedent by name, while the visibility setter below takes a URI instead.
	 */
	IWNodeSetOccur getAntecedentNodeSetOccurrence(String name);
	/** Sets the visibility of an antecedent <code>NodeSetOccur</code> of this <code>InferenceStepOccur</code>. */
	void setAntecedentNodeSetOccurrenceVisible(String uri, boolean visible);
	/** Adds an antecedent <code>NodeSetOccur</code> of this <code>InferenceStepOccur</code> in sequence. 
	 * 
	 * @param newAntecedentNodeSetOccurrence
	 */
	void addAntecedentNodeSetOccurrence(IWNodeSetOccur newAntecedentNodeSetOccurrence);
   

	/** delete a antecedent from Node, and also delete the referenrence from Association
	 * @param id the id of the node need to be deleted 
	 */
	void deleteAntecedentNodeSetOccurrence(long id); 
   
	/** remove antecdent's reference to the inferenceStep without deleting the antecedent */
	void removeAntecedentNodeSetOccurrence(long id);
}
