package iw.model;

import java.util.List;

/** NodeSet
 * CONCLUSION
 * LANGUAGE
 * PROOF
 * INFERENCE_STEPS
 * CONCLUSION_VARIABLES
 */
public interface IWNodeSet extends IWProofElement {

	//NODESET /////////// /////////// /////////// /////////// /////////// ///////////

	/** Returns the <code>Conclusion</code> of this NodeSet in the application syntax (or can be foundation as well). */
    String getConclusion();

    /** Sets the <code>Conclusion</code> of this NodeSet in the application syntax (or can be foundation as well). */
    void setConclusion(String conclusion);

	/** Returns the <code>Language</code> that this NodeSet is represented by. */
    String getLanguage();

    /** Sets the <code>Language</code> that this NodeSet is represented by. */
    void setLanguage(String newLanguage);

	//INFERENCE_STEPS /////////// /////////// /////////// /////////// /////////// ///////////

	/** Returns the <code>inferenceSteps</code> represented by this NodeSet. */
    List getInferenceSteps();

    /** Sets the <code>inferenceSteps</code> represented by this NodeSet. */
    void setInferenceSteps(java.util.List infernceStep);

	/** Adds a child node of the <code>inferenceStep</code> represented by this NodeSet in sequence. */
	void addInferenceStep(IWInferenceStep newInferenceStep);



	/// PROOF
    /** Returns the <code>proof.html</code> of this NodeSet.
    *  A <code>proof.html</code> can be extracted from other elements in this Node.
    *  The purpose of <code>proof.html</code> is to include all elements of the Node
    *  and present a natural functional derivation of the conclusion based on all information from its element.
    */
    String getProof();

    /** Sets the <code>proof.html</code> of this NodeSet.
    *  A <code>proof.html</code> can be extracted from other elements in this Node.
    *  The purpose of <code>proof.html</code> is to include all elements of the Node
    *  and present a natural functional derivation of the conclusion based on all information from its element.
    */
    void setProof(String proof);

    //CONCLUSION_VARIABLES

    /** Returns all fillers of the conclusion of this NodeSet. */
    List getConclusionFillers();

    /** Sets all fillers of the conclusion of this NodeSet. */
    void setConclusionFillers(java.util.List newVariableMapping);

	/** Adds a filler of the <code>conclusion</code> of this NodeSet in sequence. */
    void addConclusionFiller(IWConclusionFiller variableMapping);

	/**
	 * Returns the conclusions gathered in the graph as a raw List, with no element type fixed
	 * here.
	 */
	List getConclusionsInGraph();
	/**
	 * Returns the conclusions of the leaf nodes, also as a raw List.
	 */
	List getLeafConclusions();
    /**
     * Reports whether this NodeSet is fully loaded.
     */
    boolean isFullLoaded();
    /**
     * Reports whether this NodeSet stands for an axiom.
     */
    boolean isAxiom();
}
