/*
 * Signals input data that is invalid, with an optional message.
 */
package pridelia.api;

/**
 * Invalid input data
 *
 */
public class InvalidInputDataException extends PrideliaException {
    public InvalidInputDataException() {
    }

    public InvalidInputDataException(String msg) {
        super(msg);
    }

}
