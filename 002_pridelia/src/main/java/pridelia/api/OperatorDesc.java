package pridelia.api;

/** 
  * Interface for outside to represent an operator's plan description.
  */
public interface OperatorDesc 
{
    /**
      * Returns the name of this operator
      */
    public String getName();

    /**
      * Returns the input parameter descriptions for this operator
      */
    public ParameterDesc [] getInput();

    /**
      * Returns the output parameter descriptions for this operator
      */
    public ParameterDesc [] getOutput();

    /**
      * Returns the wait set variable descriptions for this operator
      */
    public VariableDesc [] getWaitSet();

    /**
      * Returns the any set variable descriptions for this operator
      */
    public VariableDesc [] getAnySet();

    /**
      * Returns the enable variable descriptions for this operator
      */
    public VariableDesc [] getEnable();

    /**
      * Returns the on-last variable descriptions for this operator
      */
    public VariableDesc [] getOnLast();

    /**
      * Returns the error variable descriptions for this operator
      */
    public VariableDesc [] getError();
}
