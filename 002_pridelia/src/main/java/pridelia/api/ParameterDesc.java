package pridelia.api;

/** 
  * Interface for outside to represent a parameter's plan description.
  */
public interface ParameterDesc 
{
    /**
      * Returns the datatype for this operator
      */
    public TypeDesc getType();
    /**
      * Returns true if this is a variable length set of arguments
      * with the same type as the getType() value
      */
    public boolean isVarArg();
    /**
      * In the case that this is a static argument that the compiler
      * has adjusted this will return an array of parameter descriptions
      * that begin at this point in the argument list, otherwise, this
      * will return null.
      */
    public ParameterDesc [] getVarArgs();
}
