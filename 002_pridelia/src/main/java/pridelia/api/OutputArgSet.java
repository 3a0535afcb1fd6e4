package pridelia.api;

/** 
  * This class is used to represent an output argument set.
  */
public interface OutputArgSet
{
    /**
      * Returns the output argument associated with the given
      * variable name.
      * @param name the name of the variable to retrieve.
      * @return the output argument associated with the given
      * variable name.
      */
    public OutputArg getArg(String name);

    /**
      * Returns the variable-sized output argument associated with
      * the given variable name.
      * @param name the name of the variable set to retrieve.
      * @return the variable-sized output argument associated with
      * the given variable name.
      */
    public VarOutputArg getVarArg(String name);
}
