package iw.model;

/** Primitive Rule
 *
 */
public interface IWPrimitiveRule extends IWInferenceRule {

	/** Returns the <code>language</code> of the <code>ruleSpec</code> of this <code>PrimitiveRule</code>. */
	IWLanguage getLanguage();

	/**
	 * Sets the language in which the rule spec is written.
	 */
	void setLanguage(IWLanguage newLanguage);

	/** Returns the <code>ruleSpec</code> of this Rule.
	 *				The <code>ruleSpec</code> makes the inference engine decide what to do with the node
	 */
	String getRuleSpec();

	/** Sets the <code>ruleSpec</code> of this Rule.
	 *				The <code>ruleSpec</code> makes the inference engine decide what to do with the node
	 */
	void setRuleSpec(String newRuleSpec);

	/**
	 * Redeclares getClassName from IWInferenceRule, and IWMethodRule redeclares it again.
	 */
	String getClassName();
}
