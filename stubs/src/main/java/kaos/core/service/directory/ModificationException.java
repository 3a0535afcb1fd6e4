// Stand-in for kaos.core.service.directory.ModificationException (KAoS, served nowhere): only what the project uses.
package kaos.core.service.directory;

public class ModificationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ModificationException(String message) {
        super(message);
    }
}
