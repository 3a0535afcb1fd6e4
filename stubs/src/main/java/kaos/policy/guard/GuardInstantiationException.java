// Stand-in for kaos.policy.guard.GuardInstantiationException (KAoS, served nowhere): only what the project uses.
package kaos.policy.guard;

public class GuardInstantiationException extends Exception {

    private static final long serialVersionUID = 1L;

    public GuardInstantiationException(String message) {
        super(message);
    }
}
