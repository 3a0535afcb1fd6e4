package pridelia.api;

/**
 * Exception thrown when there is a problem importing data from a data file.
 *
 */
public class DatafileImportException extends PrideliaException {
    /**
     * Raised when importing from a data file fails; carries no message.
     */
    public DatafileImportException() {
    	super();
    }

    public DatafileImportException(String msg) {
		super(msg);
    }

}
