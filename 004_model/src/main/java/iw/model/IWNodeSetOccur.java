package iw.model;

import java.util.List;

/** NodeSetOccur
 * =================
 * inferenceStepOccurrences
 * consequence
 * visible
 * nodeSetID
 *
 */
public interface IWNodeSetOccur extends IWNodeSet {

	/** Returns the <code>InferenceStepOccur</code>s represented by this <code>NodeSetOccur</code>. */
    java.util.List getInferenceStepOccurrences();
	/** Sets the <code>InferenceStepOccur</code>s represented by this <code>NodeSetOccur</code>. */
	void setInferenceStepOccurrences(java.util.List newCurNodeSet);

	/** Adds an <code>InferenceStepOccur</code> of this <code>NodeSetOccur</code> in sequence. */
	void addInferenceStepOccurrence(IWInferenceStepOccur info);

	/** Returns the <code>Consequence</code> of this NodeSet. */
	IWNodeSetOccur getConsequence();

	/** Sets the <code>Consequence</code> of this NodeSet. */
	void setConsequence(IWNodeSetOccur consequence);

	/** Returns visible. */
	boolean getVisible();

	/** Sets visible. */
	void setVisible(boolean newVisible);

	/** Return ID. */
	long getNodeSetID();

	/**
	 * Takes an array of ids and a flag that marks a creation call, while getNodeSetID returns a
	 * single long.
	 */
	void setNodeSetID(long[] newIDs, boolean isCreation);

	/** Find a node by id*/
	IWNodeSetOccur getNodeByID(long id);

   /** Returns all visible nodes. */
   java.util.ArrayList getVisibleNodes();

	/** Returns all non-visible nodes. */
	java.util.ArrayList getHiddenNodeSets();

	/**
	 * Returns a single long rather than a list, unlike getHiddenNodeSets.
	 */
	long getHiddenNodeSetIds();


	/** Makes visible or hides nodes. */
	void setNodesVisible(boolean visibleFlag,boolean recurseFlag);

	void makeNodeSetPath(long id);

	/**
	 * Node ids are longs throughout this interface; this sets the visibility of the node with the
	 * given id.
	 */
	void markNodeVisible(long id, boolean visibleFlag);

	/** Return inferenceSteps. */
    List getInferenceStepsWithAntecedent(long id);

	/** Delete an antecedent of the current nodeSetOccur*/
	void removeAntecedent(long id);

	/** Delete an antecedent of the current nodeSetOccur and, by Reduce Antecedent rule, delete the inferencestep*/
	void deleteAntecedent(long id);

	/** Add an antecedent to an InfernceStep of this NodeSetOccur. */
	void addAntecedent(long id, String antecedent);

	/** Remove all antecedents*/
	void removeInferenceRule(long id);
	/**
	 * Fills the list the caller passes in, in place; the find methods below work the same way.
	 */
	void findNodesByID(java.util.ArrayList nodeSets, long id);
	void findVisibleAntecedents(java.util.ArrayList nodeSets);
	void findHiddenAntecedents(java.util.ArrayList nodeSets);
	void findInferenceStepsWithAntecedent(long id, java.util.ArrayList infs);
	/**
	 * Replaces oldStr with newStr in the conclusion text.
	 */
	void replaceStringInConclusion(String oldStr,String newStr);



}
