package pridelia.api;

import java.io.Serializable;

/** 
  * This interface is used to encapsulate the data
  * associated with a plan image.
  */
public interface PlanImage extends Serializable
{
    /**
      * Accessor that returns the description for this plan
      */
    public PlanDesc getPlanDesc();
}
