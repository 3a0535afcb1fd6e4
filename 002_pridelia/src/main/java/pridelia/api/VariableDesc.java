package pridelia.api;

import java.util.Map;

/**
 * Interface for a node in a Pridelia plan that represents a variable.
 */
public interface VariableDesc extends ParameterDesc {
    /** Gets the variable name. */
    public String getName();

    /** Gets whether the variable has the "sticky" property. */
    public boolean isSticky();

    /** Gets the OpDescs of the operators that produce this variable. */
    public OperatorDesc[] getProducers();

    /** Gets the OpDescs of the operators that consume this variable. */
    public OperatorDesc[] getConsumers();

    /** Gets whether this variable is a parameter of the plan. */
    public boolean isPlanInput();

    /** Gets whether this variable is a return value of the plan. */
    public boolean isPlanOutput();

    /** Gets the predefined metadata associated with this variable.  Hash
     *  keys are strings; hash values may vary by key. */
    public Map getMetadata();
}
