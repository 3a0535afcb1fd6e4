package iw.model;

/**
 * Binds one term to one variable, both held as plain strings.
 */
public interface IWMetaBinding {
	/** Returns the <code>term</code>. */
	String getTerm();

	/** Sets the <code>term</code>. */
	void setTerm(String term);

	/** Returns the <code>variable</code> corresponding to <code>term</code>. */
	String getVariable();

	/** Sets the <code>variable</code> corresponding to <code>term</code>. */
	void setVariable(String variable);

}
