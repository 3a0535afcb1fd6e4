/*
 * Signals output data that is invalid, with an optional message.
 */
package pridelia.api;

/**
 * Invalid output data
 *
 */
public class InvalidOutputDataException extends PrideliaException {
    public InvalidOutputDataException() {
    }

    public InvalidOutputDataException(String msg) {
	super(msg);
    }

}
