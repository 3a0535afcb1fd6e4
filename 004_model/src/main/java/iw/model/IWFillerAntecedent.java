package iw.model;

public interface IWFillerAntecedent {
	/** Returns the inferenceStepIndex. */
	int getInferenceStepIndex();

	void setInferenceStepIndex(int inferenceStepIndex);

	/** Returns the antecedents. */
	java.util.List getAntecedents();

	/** Sets the antecedents. */
	void setAntecedents(java.util.List antecedents);

    /**
     * Appends one antecedent, given as a String, to the antecedents list.
     */
    void addAntecedent(String antecedent);

}
