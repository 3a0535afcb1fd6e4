// Stand-in for kaos.core.csi.policy.KAoSSecurityException, a policy denial (KAoS, served nowhere): only what the project uses.
package kaos.core.csi.policy;

public class KAoSSecurityException extends Exception {

    private static final long serialVersionUID = 1L;

    public KAoSSecurityException(String message) {
        super(message);
    }
}
