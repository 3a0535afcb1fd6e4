/*
 * Signals a failed allocation, as an internal exception with an optional message.
 */
package pridelia.api;

/**
 * An allocation failed
 *
 */
public class AllocationException extends PrideliaInternalException {
    public AllocationException() {
	super();
    }

    public AllocationException(String msg) {
	super(msg);
    }

}
