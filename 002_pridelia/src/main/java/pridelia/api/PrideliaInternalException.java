package pridelia.api;

/**
 * An error inside the system itself, as opposed to one in a plan or its data.
 */
public class PrideliaInternalException extends PrideliaException {

    public PrideliaInternalException() {
        super();
    }

    public PrideliaInternalException(String msg) {
        super(msg);
    }

    /**
     * Keeps root as the cause, as PrideliaException does.
     */
    public PrideliaInternalException(Throwable root, String msg) {
        super(root, msg);
    }
}
