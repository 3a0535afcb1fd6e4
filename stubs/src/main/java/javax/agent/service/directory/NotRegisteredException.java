// Stand-in for javax.agent.service.directory.NotRegisteredException (Java Agent Services API, served nowhere): only what the project uses.
package javax.agent.service.directory;

public class NotRegisteredException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotRegisteredException(String message) {
        super(message);
    }
}
