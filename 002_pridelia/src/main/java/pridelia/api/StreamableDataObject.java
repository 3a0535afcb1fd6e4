package pridelia.api;

/**
 * An object that flows through the queues of a plan: a tuple, a confirm tag or a group of them.
 */
public interface StreamableDataObject {

    /**
     * Declared public so that clone can be called through the interface; Object.clone is
     * protected.
     */
    public Object clone();

    /**
     * Returns true if this object was produced speculatively and still awaits confirmation.
     */
    public boolean isSpeculative();
}
