package pridelia.executor.pool;

import java.util.ArrayList;
import java.util.HashMap;

import pridelia.api.Operator;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.PrideliaException;
import pridelia.api.VarOutputArg;

/**
 * An OutputArgSet.
 */
public class PoolOutputArgSet
   implements OutputArgSet
{
   protected HashMap m_ovm;
   protected PoolOutputArg[] m_ena;
   protected PoolOutputArg[] m_onl;


   /**
    * Creates an OutputArgSet.
    * @param gn a GraphNode
    * @param op the Operator in question
    * @param rm the routing map (map of where tokens destined for this operator
    * are sent)
    * @param pom the PoolOpManagerSet in question
    * @throws PrideliaException if the OutputArgSet cannot be constructed.
    */
   public PoolOutputArgSet(GraphNode gn, Operator op, RoutingMap rm, 
      PoolOpManagerSet pom)
      throws PrideliaException {
      // The map must exist before addToMap() fills it below.
      createOutputVarMap();
      Param[] oppa = gn.getOutParams();
      QueueDesc[] opqda = op.getOutputs();
      // The plan's output params and the operator's declared outputs must match in count and are
      // paired by position.
      if ((opqda == null) && (oppa != null)) {
         throw new PrideliaException("Plan usage of ["+gn.getInstanceName()+
            "] specifies ["+ oppa.length +"] outputs; operator specifies zero.");
      } // if
      if (opqda != null) {
         if ((oppa == null) || (oppa.length != opqda.length)) {
            throw new PrideliaException("Operator ["+gn.getInstanceName()+
               "] requires ["+ opqda.length +"] output args, but plan "+
               "usage specifies ["+ ((oppa != null) ? oppa.length : 0  ) +
               "]");
         } // if
         for (int pos = 0; pos < oppa.length; pos++) {
            addToMap(oppa[pos], opqda[pos], rm, pom);
         } // for
      } // if
      createEnablements(rm, gn.getEnableParams());
   } // constructor


   /**
    * Returns the PoolOutputArg's corresponding to terminal EnableParams on a 
    * GraphNode.
    * @return the PoolOutputArg's corresponding to EnableParams or null if none.
    */
   public PoolOutputArg[] getEnablements(){
      return m_ena;
   } // getEnablements


   /**
    * Sets the PoolOutputArg's corresponding to terminal EnableParams on a 
    * GraphNode.
    * @param p the PoolOutputArg's corresponding to EnableParams or null if none.
    */
   protected void setEnablements(PoolOutputArg[] p) {
      m_ena = p;
   } // setEnablements


   /**
    * Creates and returns a PoolOutputArg corresponding to a terminal 
    * EnableParam.
    * @param rm the RoutingMap to traverse to find the RoutingMapEntryList 
    * for the EnabledParam.
    * @param p the EnabledParam in question
    * @return a PoolOutputArg corresponding to a terminal EnableParam
    */
   protected PoolOutputArg 
      convertParamToOutputArg(RoutingMap rm, Param p)
      throws PrideliaException {
      RoutingMapEntryList rmel = null;
      if (p instanceof VarParam) {
         String vpn = ((VarParam)p).getName();
         rmel = rm.getEntryListForVar(vpn);
         // An enable variable nobody consumes is a plan error, not ignored.
         if (rmel == null) {
            throw new PrideliaException(
               "Param ["+vpn+"] not consumed by any other operator");
         } else {
            return new PoolOutputArg(rmel);
         } // if
      } else {
         throw new PrideliaException("Only var params and vararg params " +
           "can be used as ENABLE or ON_LAST variables, not ["+ p +"]");
      } // if
   } // convertParamToOutputArg


   /**
    * Creates an array of PoolOutputArg's for terminal enablement 
    * dependencies.
    * @param rm the RoutingMap to use to find consumers of EnableParams
    * @param ep the EnableParams to convert
    */
   protected void createEnablements(RoutingMap rm, Param[] ep) 
      throws PrideliaException {
      PoolOutputArg[] poa = null;
      if (ep != null) {
         ArrayList<PoolOutputArg> l = new ArrayList<PoolOutputArg>();
         for (int pe = 0; pe < ep.length; pe++) {
            l.add(convertParamToOutputArg(rm, ep[pe]));
         } // for
         // Stays null when the node has no enable params.
         poa = PCastUtil.castPoolOutputArgArray(l.toArray());
      } // if
      setEnablements(poa);
   } // createEnablments


   /**
    * Adds an OutputArg to the internal map.
    * @param op the Param (from the GraphNode) corresponding to this OutputArg.
    * @param opqd the QueueDesc from the Operator (may be streaming QueueDesc 
    * or VarargQueueDesc) corresponding to this Param.
    * @param rm the RoutingMap object for this OutputArgSet.
    * @param pom the PoolOpManagerSet for this OutputArgSet.
    */
   protected void addToMap(Param op, QueueDesc opqd, RoutingMap rm, 
      PoolOpManagerSet pom) throws PrideliaException {
      Object oa = null;
      if (op instanceof VarargParam) {
         // type bit 2: vararg use supported
         if ((opqd.getType() & 2) == 0) {
            throw new PrideliaException("Param ["+op+"] is used as vararg "+
               "input, but operator definition does not support such use.");
         } else {
            VarargParam vap = (VarargParam)op;
            Param[] pa = vap.getVarArgs();
            oa = new PoolVarOutputArg(pa, rm);
         } // if
      // type bit 1: streaming use supported
      } else if ((opqd.getType() & 1) == 0) {
         throw new PrideliaException("Param ["+op+"] is used as streaming "+
            "input, but operator definition does not support such use.");
      } else {
          // A Param that is neither vararg nor VarParam fails here with ClassCastException.
          String vn = ((VarParam)op).getName();
          RoutingMapEntryList rmel = rm.getEntryListForVar(vn);
          PlanOutputQueueList polist = null;
          PlanOutputQueue poq = pom.getPlanOutputQueueMap().get(vn);
          // Only a variable that is also a plan output feeds a plan output queue; otherwise the
          // arg only routes to operators.
          if (poq != null) {
             ArrayList<PlanOutputQueue> l = 
                             new ArrayList<PlanOutputQueue>();
             l.add(poq);
             polist = new PlanOutputQueueList(l);
          } // if
          oa = new PoolOutputArg(rmel, polist);
      } // if
      // Keyed by the operator's queue name, not the plan variable name.
      getOutputVarMap().put(opqd.getValue(), oa);
   } // addToMap


   /**
    * Gets the OutputArg map.
    */
   protected HashMap getOutputVarMap() {
      return m_ovm;
   } // getOutputVarMap


   /**
    * Creates the OutputArg HashMap.
    */
   protected void createOutputVarMap() {
      m_ovm = new HashMap();
   } // createOutputVarMap


   /**
    * Gets an OutputArg.
    */
   public OutputArg getArg(String nm) {
      OutputArg oa = null;
      try {
         // A missing name gives null; an entry of the wrong type is also turned into null by the
         // catch.
         oa = (OutputArg)getOutputVarMap().get(nm);
      } catch (Exception e) {
         oa = null;
      } // try/catch
      return oa;
   } // getArg


   /**
    * Gets a VarOutputArg.
    */
   public VarOutputArg getVarArg(String nm) {
      VarOutputArg va = null;
      try {
         va = (VarOutputArg)getOutputVarMap().get(nm);
      } catch (Exception e) {
         va = null;
      } // try/catch
      return va;
   } // getVarArg


} // class PoolOutputArgSet
