package iw.model;

/** Translation Rule
 *
 * <br> NODESET
 * <br> TO_EXPRESSION
 * <br> FROM_EXPRESSION
 * <br> TO_LANGUAGE
 * <br> FROM_LANGUAGE
 *
 */
public interface IWTranslationRule extends IWInferenceRule {


	/** Returns the <code>toExpression</code>. */
	String getToExpression();

	/** Sets the <code>toExpression</code>. */
	void setToExpression(String toExpression);

	/** Returns the <code>fromExpression</code>. */
	String getFromExpression();

	/** Sets the <code>fromExpression</code>. */
	void setFromExpression(String expression);

	/** Returns the <code>toLanguage</code>. */
	IWLanguage getToLanguage();

	/** Sets the <code>toLanguage</code>. */
	void setToLanguage(IWLanguage newToLanguage);

	/** Returns the <code>fromLanguage</code>. */
	IWLanguage getFromLanguage();

	/** Sets the <code>fromLanguage</code>. */
	void setFromLanguage(IWLanguage newFromLanguage);

	/**
	 * Returns the class name; IWInferenceRule declares the same method.
	 */
	String getClassName();


}
