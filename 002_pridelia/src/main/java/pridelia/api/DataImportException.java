package pridelia.api;

/**
 * Exception occurred during a data import.
 *
 */
public class DataImportException extends PrideliaException {
    /**
     * Raised when a data import fails; carries no message.
     */
    public DataImportException() {
    }

    public DataImportException(String msg) {
	super(msg);
    }

}
