package pridelia.executor.pool;

import java.util.HashMap;

import pridelia.api.AdapterSet;
import pridelia.api.InvalidOutputDataException;
import pridelia.api.OutputAdapter;
import pridelia.api.OutputAdapterSet;
import pridelia.api.Relation;
import pridelia.api.RelationList;
import pridelia.api.StreamableDataObject;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

/**
 * Defines the output adapters for a plan.  Each OutputAdapter corresponds to 
 * the data stream on an output Param of the plan.
 */
public class PoolOutputAdapterSet
   implements OutputAdapterSet
{
   protected AdapterSet m_as;
   /**
    * Keyed by plan output variable name; null when the graph declares no output variables.
    */
   protected HashMap m_omap;

   /**
    * Creates an OutputAdapterSet for this transaction.
    * @param as the AdapterSet for this plan.
    * @param opmgrSet the OpManagerSet for this plan.
    */
   public PoolOutputAdapterSet(PoolAdapterSet as, PoolOpManagerSet opmgrSet) {
      setAdapterSet(as);
      buildMap(opmgrSet);
   } // constructor


   /**
    * Builds up the map of output adapters.
    * @param opmgrSet the OpManagerSet for this plan.
    */
   protected void buildMap(PoolOpManagerSet opmgrSet) {
      HashMap m = null;
      String[] sa = opmgrSet.getDataflowGraph().getOutVars();
      if (sa != null) {
         m = new HashMap();
         for (int pos = 0; pos < sa.length; pos++) {
            // An output variable with no plan output queue still gets an adapter, holding a null
            // queue, which fails on first use.
            m.put(sa[pos], 
                  new PoolOutputAdapter(sa[pos], 
                        opmgrSet.getPlanOutputQueueMap().get(sa[pos])));
         } // for
      } // if
      setMap(m);
   } // buildMap


   /**
    * Gets the adapter set.
    * @return the AdapterSet
    */
   public AdapterSet getAdapterSet() {
      return m_as;
   } // getAdapterSet


   /**
    * Sets the adapter set.
    * @param as the AdapterSet
    */
   protected void setAdapterSet(AdapterSet as) {
      m_as = as;
   } // setAdapterSet


   /**
    * Gets the map.
    * @return the map or null
    */
   protected HashMap getMap() {
      return m_omap;
   } // getMap


   /**
    * Sets the map.
    * @param m the map
    */
   protected void setMap(HashMap m) {
      m_omap = m;
   } // setMap


   /**
    * Returns the OutputAdapter with the given name.
    */
   public OutputAdapter getOutputAdapter(String nm) {
      // Throws NullPointerException when the plan has no outputs, because the map is then null.
      return (OutputAdapter)getMap().get(nm);
   } // getOutputAdapter


   /**
    * Returns the set of OutputAdapters for this OutputAdapterSet.
    */
   public OutputAdapter[] getOutputAdapters() {
      HashMap m = getMap();
      // Order follows the HashMap's iteration order, not the declaration order of the outputs.
      return (m != null) ? 
               (PoolOutputAdapter.castArray(m.values().toArray())) : null;
   } // getOutputAdapters


   /**
    * Marshals and returns plan output data for this transaction.
    */
   public RelationList marshalOutputData(Transaction tx)
      throws InvalidOutputDataException {
      // Stays null when the plan has no outputs, so callers must handle null as well as an empty
      // list.
      RelationList rels = null;
      OutputAdapter[] oas = getOutputAdapters();
      if (oas != null) {
         rels = new RelationList();
         for (int pos = 0; pos < oas.length; pos++) {
            Relation rel = new Relation(oas[pos].getName());
            int tix = 0;
            // Blocks or drains per transaction until the EOS marker reaches the head of this
            // output's queue.
            while (!oas[pos].atEOS(tx)) {
               StreamableDataObject sdo = oas[pos].getObject(tx);
               if (sdo instanceof StreamableGroup) {
                  StreamableGroup sg = (StreamableGroup)sdo;
                  int gix;
                  for (gix = 0; gix < sg.size(); gix++) {
                     Tuple t = (Tuple)sg.get(gix);
                     // The attribute list is taken from the very first tuple of the stream only,
                     // whether it came alone or in a group.
                     if ((tix == 0) && (gix == 0)) {
                         rel.setAttrList(t.getAttrList());
                     } // if
                     rel.addTuple(t);
                  } // loop
               } else if (sdo instanceof Tuple) {
                  Tuple t = (Tuple)sdo;
                  if (tix == 0) {
                      rel.setAttrList(t.getAttrList());
                  } // if
                  rel.addTuple(t);
               } else {
                  throw new InvalidOutputDataException("Output data [" + 
                     sdo.toString() + "] is not a legitimate type.");
               } // if
               tix++;
            } // while
            rels.add(rel);
            // EOS is consumed only after the whole stream is drained, so atEOS() keeps being true
            // until then.
            oas[pos].getEOS(tx);
         } // for
      } // if
      return rels;
   } // marshalOutputData


} // class PoolOutputAdapterSet
