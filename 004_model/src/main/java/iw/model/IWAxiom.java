package iw.model;

/** Axiom: a sentence stated in some language. */
public interface IWAxiom extends IWProvenanceElement {

	/** Returns the <code>content</code> of the axiom. */
	String getContent();

	/** Sets the <code>content</code> of the axiom. */
	void setContent(String content);

	/** Returns the <code>language</code> of the content. */
	IWLanguage getLanguage();

	/** Sets the <code>language</code> of the content. */
	void setLanguage(IWLanguage language);

	/**
	 * Unlike content and language, this has no setter.
	 */
	String getClassName();
}
