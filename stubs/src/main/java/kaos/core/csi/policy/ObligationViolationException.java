// Stand-in for kaos.core.csi.policy.ObligationViolationException (KAoS, served nowhere): only what the project uses.
package kaos.core.csi.policy;

public class ObligationViolationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ObligationViolationException(String message) {
        super(message);
    }
}
