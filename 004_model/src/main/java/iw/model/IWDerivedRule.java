package iw.model;

/** Derived Inference Rules.
 *
 * NODESET
 * AXIOMS
 *
 */
public interface IWDerivedRule extends IWInferenceRule {
	///////////////////// NODESET
	/** Returns the rule nodeset. */
	IWNodeSet getRuleNodeSet();

	/**
	 * Sets the nodeset that getRuleNodeSet returns.
	 */
	void setRuleNodeSet(IWNodeSet ruleNodeSet);

	/** The <code>axioms</code> to perform the derivation. */
	java.util.List getAxioms();

	/** Finds the axiom by name. */
	IWAxiom getAxiom(String name);

	/** Returns the short names of all axioms. */
	String[] getAxiomNames();

	/** Finds the URIs of all axioms. Each element is a <code>String</code> that identifies an axiom. */
	java.util.List getAxiomURIs();

	/** Sets the <code>axioms</code> for the derivation. */
	void setAxioms(java.util.List axioms);

	/** Adds an <code>axiom</code> to perform the derivation. */
	void addAxiom(IWAxiom axiom);

	/**
	 * Returns the class name; this redeclares the method from IWInferenceRule.
	 */
	String getClassName();
}
