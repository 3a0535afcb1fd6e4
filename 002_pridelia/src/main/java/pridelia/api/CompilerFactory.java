package pridelia.api;

/**
 * A factory that creates and returns references to system Compiler objects.
 */
public interface CompilerFactory {

    /**
     * Creates a compiler bound to the given system.
     */
    public Compiler createCompiler(PrideliaSystem system);

}
