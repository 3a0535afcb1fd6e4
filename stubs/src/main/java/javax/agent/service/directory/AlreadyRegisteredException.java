// Stand-in for javax.agent.service.directory.AlreadyRegisteredException (Java Agent Services API, served nowhere): only what the project uses.
package javax.agent.service.directory;

public class AlreadyRegisteredException extends Exception {

    private static final long serialVersionUID = 1L;

    public AlreadyRegisteredException(String message) {
        super(message);
    }
}
