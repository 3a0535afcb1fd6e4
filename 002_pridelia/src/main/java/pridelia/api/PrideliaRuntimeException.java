/*
 * Carries a message, and optionally the throwable behind it, with no throws clause needed.
 */
package pridelia.api;

/**
 * An unchecked system error.
 */
public class PrideliaRuntimeException extends RuntimeException {

    public PrideliaRuntimeException(String msg) {
        super(msg);
    }

    public PrideliaRuntimeException(String msg, Throwable root) {
        super(msg, root);
    }
}
