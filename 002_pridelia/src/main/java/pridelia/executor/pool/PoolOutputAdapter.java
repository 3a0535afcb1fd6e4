package pridelia.executor.pool;

import pridelia.api.OutputAdapter;
import pridelia.api.StreamableDataObject;
import pridelia.api.Transaction;

/**
 * Adapts a Queue as the output of an Operator/Plan.
 */
public class PoolOutputAdapter
   implements OutputAdapter
{
   protected String m_nm;
   protected PlanOutputQueue m_q;

   public PoolOutputAdapter(String nm, PlanOutputQueue q) {
      setName(nm);
      setQueue(q);
   } // constructor


   /**
    * Gets the name.
    * @return the name of this output adapter
    */
   public String getName() {
      return m_nm;
   } // getName


   /**
    * Sets the name.
    * @param nm the name of this output adapter
    */
   protected void setName(String nm) {
      m_nm = nm;
   } // setName


   /**
    * Gets the queue.
    */
   protected PlanOutputQueue getQueue() {
      return m_q;
   } // getQueue


   /**
    * Sets the queue.
    */
   protected void setQueue(PlanOutputQueue q) {
      m_q = q;
   } // setQueue


   /**
    * Returns whether the stream for this transaction is at EOS.
    */
   public boolean atEOS(Transaction tx) {
      // Only peeks, so the EOS marker stays queued until getEOS() removes it.
      return (getQueue().peekObject(tx) instanceof EosObject);
   } // atEOS


   /**
    * Returns (and consumes) EOS from stream.
    */
   public void getEOS(Transaction tx) {
      // Drops the transaction's whole queue, not just the EOS marker, so call it only after
      // draining the data with getObject().
      getQueue().removeQueue(tx);
   } // getEOS


   /**
    * Returns the next StreamableDataObject for the transaction from the 
    * adapted queue.
    */
   public StreamableDataObject getObject(Transaction tx) {
      return getQueue().getObject(tx);
   } // getObject


   /**
    * Casts an array of Object to an array of PoolOutputAdapter objects
    */
   public static PoolOutputAdapter[] castArray(Object[] oa) {
      // A null input yields null rather than an empty array; any element that is not a
      // PoolOutputAdapter throws ClassCastException.
      PoolOutputAdapter[] poa = null;
      if (oa != null) {
         poa = new PoolOutputAdapter[oa.length];
         for (int pos = 0; pos < oa.length; pos++) {
            poa[pos] = (PoolOutputAdapter)oa[pos];
         } // for
         return poa;
      } else return poa;
   } // castArray


} // class PoolOutputAdapter
