package pridelia.executor.pool;

/**
 * tells a worker to shut down
 */

public class WorkerShutdownEvent extends DispatchableEvent {

    /**
     * Carries no state; the type alone is the signal.
     */
    public WorkerShutdownEvent() {}

    public String toString() { return "WorkerShutdownEvent"; }

}
