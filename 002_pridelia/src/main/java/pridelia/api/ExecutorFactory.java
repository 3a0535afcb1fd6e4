package pridelia.api;

/**
 * A factory that creates and returns references to Executor objects.
 */
public interface ExecutorFactory {

    /**
     * Creates an executor bound to the given system; this may fail.
     */
    public Executor createExecutor(PrideliaSystem system) throws PrideliaException;

}
