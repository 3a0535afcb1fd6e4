/*
 * Base event queue type; castArray turns an Object array into a typed queue array, keeping null as
 * null.
 */
package pridelia.api;

/**
 * Queue interface.
 */
public abstract class ExecutionEventQueue extends PrideliaEventQueue {

    public static ExecutionEventQueue[] castArray(Object ray[]) {
	ExecutionEventQueue result[] = null;

	if (ray != null) {
	    result = new ExecutionEventQueue[ray.length];
	    for (int i = 0; i < ray.length; i++) {
		result[i] = (ExecutionEventQueue) ray[i];
	    }
	}

	return result;
    }

}
