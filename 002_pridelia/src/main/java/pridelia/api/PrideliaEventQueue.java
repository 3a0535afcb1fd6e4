package pridelia.api;

/**
 * Base of the queues that carry events.
 */
public abstract class PrideliaEventQueue {

}
