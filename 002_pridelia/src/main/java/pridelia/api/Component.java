package pridelia.api;

/**
 * A Pridelia system component.
 *
 */
public interface Component extends Runnable {

    /**
     * Returns a string that describe the component.
     */
    public String getDescription();

    /**
     * Polite way to terminate this component.
     */
    public void shutdown();

}
