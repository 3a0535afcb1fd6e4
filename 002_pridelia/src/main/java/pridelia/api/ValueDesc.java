package pridelia.api;

/**
 * Interface for a node in a Pridelia plan that represents a value.
 */
public interface ValueDesc extends ParameterDesc {
    /** Gets the value that this node represents. */
    public Object getValue();
}
