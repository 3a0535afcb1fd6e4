package pridelia.api;

/**
 * The base of the system's checked exceptions. It may wrap the throwable that caused it, which
 * getRootThrowable returns.
 */
public class PrideliaException extends Exception {

    public PrideliaException() {
        super();
    }

    public PrideliaException(String msg) {
        super(msg);
    }

    /**
     * The root becomes the standard cause, so getRootThrowable and getCause return the same
     * object.
     */
    public PrideliaException(Throwable root, String msg) {
        super(msg, root);
    }

    /**
     * Returns the wrapped throwable, or null if there is none.
     */
    public Throwable getRootThrowable() {
        return getCause();
    }
}
