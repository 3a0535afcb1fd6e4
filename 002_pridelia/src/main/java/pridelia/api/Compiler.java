package pridelia.api;

/**
 * Compiler interface in which text plans are compiled into plan descriptions.
 */
public interface Compiler extends Component {

    /**
     * Compiles the plan text read from the named file.
     */
    public PlanDesc compileFile(String name) throws PrideliaException;

    /**
     * Compiles plan text passed in directly.
     */
    public PlanDesc compileText(String text) throws PrideliaException;

}
