package iw.model;

/** Language Axiom Set.
 * NODESET
 * LANGUAGE
 * AXIOMS
 *
 */
public interface IWLanguageAxiomSet extends IWOntology {

    /**
     * Returns the class name. IWOntology, which this interface extends, already declares the same
     * method.
     */
    String getClassName();

    /** Returns the <code>axioms</code>. */
    java.util.List getAxioms();

    /** Sets the <code>axioms</code>. */
    void setAxioms(java.util.List axiom);

    /** Returns the short names of all <code>axioms</code>. */
    String[] getAxiomNames();

    /** Adds a <code>axiom</code>. */
    void addAxiom(IWAxiom axiom);

    /** Returns the <code>language</code>. */
    IWLanguage getLanguage();

    /** Sets the <code>language</code>. */
    void setLanguage(IWLanguage newLanguage);
}
