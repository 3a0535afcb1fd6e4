package pridelia.api;

import java.util.Hashtable;

/** 
  * Interface for outside to represent a plan's plan description.
  */
public interface PlanDesc 
{
    /**
      * Accessor method that returns the name of this plan
      */
    public String getName();

    /**
      * Returns the input parameter descriptions for this plan
      */
    public ParameterDesc [] getInput();

    /**
      * Returns the output parameter descriptions for this plan
      */
    public ParameterDesc [] getOutput();

    /**
      * Returns the operator descriptions for this plan
      */
    public OperatorDesc [] getOperators();

    /**
      * Returns the root operator descriptions for this plan
      */
    public OperatorDesc [] getRootOps();

    /**
      * Returns the plan parameter descriptions for this plan
      */
    public ParameterDesc [] getParameters();

    /** 
      * Returns the metadata associated with this plan.
      */
     public Hashtable getMetadata();
}
