// Stand-in for the directory failure javax.agent.service.directory.DirectoryFailure, a ServiceFailure (Java Agent Services API, served nowhere): only what the project uses.
package javax.agent.service.directory;

import javax.agent.service.ServiceFailure;

public class DirectoryFailure extends ServiceFailure {

    private static final long serialVersionUID = 1L;

    public DirectoryFailure(String message) {
        super(message);
    }
}
