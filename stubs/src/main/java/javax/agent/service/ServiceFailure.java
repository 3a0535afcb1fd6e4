// Stand-in for the service failure exception javax.agent.service.ServiceFailure (Java Agent Services API, served nowhere): only what the project uses.
package javax.agent.service;

public class ServiceFailure extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceFailure(String message) {
        super(message);
    }
}
