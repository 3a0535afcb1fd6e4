/*
 * Signals tuple values that are invalid, with an optional message.
 */
package pridelia.api;

/**
 * Invalid tuple values
 *
 */
public class InvalidTupleValuesException extends PrideliaException {
    public InvalidTupleValuesException() {
    }

    public InvalidTupleValuesException(String msg) {
	super(msg);
    }

}
