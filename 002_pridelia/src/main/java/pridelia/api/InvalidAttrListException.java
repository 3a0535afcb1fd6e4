package pridelia.api;

/**
 * Invalid name or type attribute
 *
 */
public class InvalidAttrListException extends PrideliaException {
    /**
     * Raised for a bad attribute list; carries no message.
     */
    public InvalidAttrListException() {
    }

    public InvalidAttrListException(String msg) {
	super(msg);
    }

}
