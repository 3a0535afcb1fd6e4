package pridelia.api;

/**
 * Interface for Pridelia data type information.
 */
public interface TypeDesc {
    /** Get the data type name */
    public String getName();
}
