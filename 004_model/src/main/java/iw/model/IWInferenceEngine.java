package iw.model;

/** Inference Engine
 *
 * <br>NODESET
 * <br><code>inferenceEngineRules</code>
 * <br><code>version</code> Version of the <code>InferenceEngine</code>.
 */
public interface IWInferenceEngine extends IWProvenanceElement {

	///////////////////////////////// NODESET

	String getVersion();

	/**
	 * Sets the version string that getVersion returns.
	 */
	void setVersion(String newVersion);

	/** Returns the <code>inferenceEngineRules</code>. */
	java.util.List getInferenceEngineRules();

	/** Finds the <code>inferenceEngineRule</code> by name. */
	IWPrimitiveRule getInferenceEngineRule(String name);

	/** Returns the short names of all <code>inferenceEngineRules</code>. */
	String[] getInferenceEngineRuleNames();

	/** Sets the <code>inferenceEngineRules</code>. */
	void setInferenceEngineRules(java.util.List inferenceEngineRules);

	/** Adds a <code>inferenceEngineRule</code> to the <code>InferenceEngine</code>. */
	void addInferenceEngineRule(IWPrimitiveRule inferenceEngineRule);

	/**
	 * Returns the class name of this engine type. IWProvenanceElement does not declare this
	 * method, so it is declared here.
	 */
	String getClassName();

}
