/*
 * Thrown for a type name or type code outside the defined attribute types.
 */
package pridelia.api;

/**
 * Invalid attribute type
 *
 */
public class InvalidAttrTypeException extends PrideliaException {
    public InvalidAttrTypeException() {
    }

    public InvalidAttrTypeException(String msg) {
	super(msg);
    }

}
