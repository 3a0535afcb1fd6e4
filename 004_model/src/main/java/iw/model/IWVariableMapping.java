package iw.model;

/** Variable Mapping.
 *
 * <br>NODESET
 * <br><code>term</code> Grounding a variable or value of the rule annotated with this meta-variable.
 * <br><code>variable</code> Meta-variable annotating the grounding represented by the term of the inference rule.
 *
 */
public interface IWVariableMapping   {

    /** Returns the <code>term</code>. */
    String getTerm();

    /** Sets the <code>term</code>. */
    void setTerm(String newTerm);

    /** Returns the <code>variable</code> corresponding to <code>term</code>. */
    String getVariable();

    /** Sets the <code>variable</code> corresponding to <code>term</code>. */
    void setVariable(String newVariable);


}
