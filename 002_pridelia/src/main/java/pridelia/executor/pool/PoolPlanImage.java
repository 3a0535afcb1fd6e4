package pridelia.executor.pool;

import java.io.Serializable;

import pridelia.api.PlanDesc;
import pridelia.api.PlanImage;
import pridelia.api.PrideliaException;
import pridelia.api.PrideliaUtil;

/**
 * Manages an image of a Plan for execution.
 */
public class PoolPlanImage 
   implements PlanImage, Serializable
{
   protected DataflowGraph m_dfg;

   /**
    * Creates a new PoolPlanImage.
    * @param pd the PlanDesc of interest.
    * @throws PrideliaException if the PlanDesc object cannot be processed 
    * into executable form by this operator executor.
    */
   public PoolPlanImage(PlanDesc pd) throws PrideliaException {
      setDataflowGraph(new DataflowGraph(pd));
      // The PlanDesc is dropped from the graph, so getPlanDesc() then returns null and clone() on
      // such an image fails.
      getDataflowGraph().setPlanDesc(null);
      init();
   } // constructor


   /**
    * Creates a new PoolPlanImage.
    * @param pd the PlanDesc of interest.
    * @param opds the array of PlanDesc's for this plan
    * @throws PrideliaException if the PlanDesc object cannot be processed 
    * into executable form by this operator executor.
    */
   public PoolPlanImage(PlanDesc pd, PlanDesc[] opds) throws PrideliaException {
      setDataflowGraph(new DataflowGraph(pd, opds));
      init();
   } // constructor


   /**
    * Initializes the plan image.
    */
   private void init() {
      if (PSysUtil.getRegistry().getValueAsBoolean(
          "/system/debug/show_dfg", false)) {
         PrideliaUtil.log(0, 
                         getDataflowGraph().getPrettyPrintString());
      } // if
   } // init


   // Accessors follow
   /**
    * Gets the DataflowGraph object.
    * @return the DataflowGraph
    */
   public DataflowGraph getDataflowGraph() {
      return m_dfg;
   } // getDataflowGraph


   /**
    * Sets the DataflowGraph object.
    * @param dfg the DataflowGraph
    */
   public void setDataflowGraph(DataflowGraph dfg) {
      m_dfg = dfg;
   } // setDataflowGraph


   /**
    * Gets the PlanDesc of interest.
    */
   public PlanDesc getPlanDesc() {
      return getDataflowGraph().getPlanDesc();
   } // getPlanDesc


   /**
    * Gets the initial wait vars.
    * @return a one-element array holding the first wait param of the 
    * assign node, else null.
    */
   public String[] getInitialWaitVars() {
      GraphNode gn;
      String[] s = null;
      if ((gn = getDataflowGraph().getAssignNode()) != null) {
         try {
            // Any failure, such as no wait params, yields null instead of an exception.
            s = new String[] { gn.getWaitParams()[0].toString() };
         } catch (Exception e) {
            s = null;
         } // try/catch
      } // if
      return s;
   } // getInitialWaitVars


   /**
    * Clones this object.
    * @return a clone of this object
    */
   public Object clone() {
      PoolPlanImage plm;
      try {
         // Rebuilt from the PlanDesc rather than copied; returns null if the graph cannot be
         // rebuilt.
         plm = new PoolPlanImage(getPlanDesc());
      } catch (PrideliaException te) {
         plm = null;
      } // try/catch
      return plm;
   } // clone


} // class PoolPlanImage
