package pridelia.executor.pool;

import java.util.HashMap;

import pridelia.api.AllocationException;
import pridelia.api.OperatorException;
import pridelia.api.OutputArg;
import pridelia.api.StreamableDataObject;
import pridelia.api.Transaction;

/**
 * Denotes another terminal connection corresponding to an output data argument 
 * on an operator.  This class manages how streams (i.e., sequences of 
 * arbitrary length) map into arguments, and ultimately into packets.
 */
public class PoolOutputArg
   implements OutputArg
{
   protected RoutingMapEntryList m_rLst;
   protected PlanOutputQueueList m_oLst;
   protected HashMap m_bufMap;
   protected Mutex m_mtx;
   /**
    * Shared by every instance; -1 means not yet read from the registry, so the lookup happens once
    * per process.
    */
   protected static int m_srate;

   static {
      m_srate = -1;
   } // static

   /**
    * Creates an OutputArg.
    * @param rml the RoutingMapEntryList to notify when putObject(Tx,Sdo)is 
    * called or null if none.
    * @param polist the PlanOutputQueues to notify when putObject(Tx,Sdo) is 
    * called or null if none.
    */
   public PoolOutputArg(RoutingMapEntryList rml, PlanOutputQueueList polist) {
      init();
      setRoutingList(rml);
      setPlanOutList(polist);
   } // constructor


   /**
    * Creates an OutputArg.        
    * @param rml the RoutingMapEntryList to notify when putObject(Tx,Sdo) is 
    * called or null if none.
    */
   public PoolOutputArg(RoutingMapEntryList rml) {
      init();
      setRoutingList(rml);
      setPlanOutList(null);
   } // constructor


   /**
    * Finishes construction of the object.
    */
   private void init() {
      // The rate defaults to 1, which sends every object immediately; above 1, objects are batched
      // per transaction into groups of that size.
      if (getStreamingRate() == -1) {
         setStreamingRate(PSysUtil.getRegistry().getValueAsInt(
                          "/system/executor/streaming_rate", PConst.rdStreamingRate));
      } 
      if (getStreamingRate() > 1) {
         setStreamBufferMap(new HashMap());
      } // if
      // Guards the shared buffer map, which producers may touch concurrently for different
      // transactions.
      setMutex(new Mutex());
   } // init


   /**
    * Gets the RoutingMapEntryList.
    * @return a RoutingMapEntryList holding RoutingMapEntry objects
    * corresponding to a single out Param
    */
   protected RoutingMapEntryList getRoutingList() {
      return m_rLst;
   } // getRoutingList


   /**
    * Sets the RoutingMapEntryList.
    * @param rl the RoutingMapEntryList 
    */
   protected void setRoutingList(RoutingMapEntryList rl) {
      m_rLst = rl;
   } // setRoutingList


   /**
    * Gets the PlanOutputQueueList.
    * @return a PlanOutputQueueList holding PlanOutputQueue objects
    * corresponding to a single out Param
    */
   protected PlanOutputQueueList getPlanOutList() {
      return m_oLst;
   } // getPlanOutList


   /**
    * Sets the PlanOutputQueueList.
    * @param oq the PlanOutputQueueList 
    */
   protected void setPlanOutList(PlanOutputQueueList oq) {
      m_oLst = oq;
   } // setPlanOutList


   /**
    * Gets the global streaming rate.
    * @return the global streaming rate
    */
   protected int getStreamingRate() {
      return m_srate;
   } // getStreamingRate


   /**
    * Sets the global streaming rate.
    * @param sr the global streaming rate
    */
   protected void setStreamingRate(int sr) {
      m_srate = sr;
   } // setStreamingRate


   /**
    * Gets the stream buffer map.
    * @return the stream buffer map
    */
   protected HashMap getStreamBufferMap() {
      return m_bufMap;
   } // getStreamBufferMap


   /**
    * Sets the stream buffer map.
    * @param bm the stream buffer map
    */
   protected void setStreamBufferMap(HashMap bm) {
      m_bufMap = bm;
   } // setStreamBufferMap


   /**
    * Gets the mutex.
    * @return the mutex
    */
   protected Mutex getMutex() {
      return m_mtx;
   } // getMutex


   /**
    * Sets the mutex.
    * @param m the mutex
    */
   protected void setMutex(Mutex m) {
      m_mtx = m;
   } // setMutex


   /**
    * Puts an object onto the WorkerGroup for an operator.
    */
   private void putEvent(PoolOpManager opmgr, StreamEvent se) {
      opmgr.getWorkerGroup().assignWork(se);
   } // putEvent


   /**
    * Puts an object onto the WorkerGroup for an operator.
    */
   private void putEvent(RoutingMapEntry e, InputMethodDesc imd, 
      Transaction tx, StreamableDataObject sd, boolean dataPending)
      throws AllocationException {
      ((PoolTransaction)tx).incrWork();
      PoolOpManager opmgr = e.getOpManager();
      opmgr.incrTxWork(tx, imd.getDataArgPos(), imd.getVarArgPos());
      putEvent(opmgr, 
         Allocator.createStreamElementEvent(
            tx, sd, opmgr, imd));
   } // putEvent


   /**
    * Puts an EOS event onto the WorkerGroup for an operator.
    */
   private void putEosEvent(RoutingMapEntry e, InputMethodDesc imd, 
      Transaction tx) throws AllocationException {
      ((PoolTransaction)tx).incrWork();
      PoolOpManager opmgr = e.getOpManager();
      opmgr.incrTxWork(tx, imd.getDataArgPos(), imd.getVarArgPos());
      putEvent(opmgr, 
              Allocator.createEosStreamEvent(tx, opmgr, imd));
   } // putEosEvent


   /**
    * Places an object on the consumer's queues if it is consumed.
    * @param tx the Trasaction originating the object.
    * @param sdo the StreamableDataObject being put out
    */
   public void putObject(Transaction tx, StreamableDataObject sdo)
      throws OperatorException {
      try {
         // Set to nonzero after the first dispatch, and passed as the dataPending flag to later
         // events.
         int eventNum = 0;
         StreamableGroup sg = null;
         int rate = getStreamingRate();
         // With batching, objects accumulate in a per-transaction group; for example at rate 3 the
         // first two calls only buffer and the third dispatches.
         if (rate > 1) {
            getMutex().acquire();
            try {
               sg = (StreamableGroup)getStreamBufferMap().get(tx);
               if (sg == null) {
                  sg = Allocator.createStreamableGroup(rate);
                  getStreamBufferMap().put(tx, sg);
               } // if
               sg.addStreamable(sdo);
               // A full group leaves the buffer map, so the next object for this transaction starts
               // a new group and consumers keep the dispatched one intact.
               if (sg.size() == rate) getStreamBufferMap().remove(tx);
            } finally {
               getMutex().release();
            } // try/finally
         } // if
         // When the rate is above 1, sg is never null here, so the size check is reached only with
         // a group.
         if ((rate == 1) || (sg.size() == rate)) {
            RoutingMapEntryList rlst = getRoutingList();
            if (rlst != null) {
               RoutingMapEntry[] rEntries = rlst.getEntries();
               for (int rem = 0; rem < rEntries.length; rem++) {
                  InputMethodDesc[] imds = rEntries[rem].getInputMethodDescs();
                  if (imds == null) {
                     throw new OperatorException("Unexpected finding: input "+
                        "method desc list is null for routing map entry ["+
                        rEntries[rem] +"]");
                  } // if
                  for (int ide = 0; ide < imds.length; ide++) {
                      if (sg != null) {
                         putEvent(rEntries[rem], imds[ide], tx, sg, 
                                  (eventNum > 0));
                      } else {
                         putEvent(rEntries[rem], imds[ide], tx, sdo, 
                                  (eventNum > 0));
                      } // if
                      eventNum++;
                  } // for
               } // for
            } // if
         }
         PlanOutputQueueList polist = getPlanOutList();
         if (polist != null) {
            PlanOutputQueue[] pa = polist.getArray();
            for (int pe = 0; pe < pa.length; pe++) {
               if (sg != null) {
                  // Plan output queues receive a group only when it is full; partial groups wait
                  // for putEOS().
                  if (sg.size() == rate) pa[pe].putObject(tx, sg);
               } else {
                  pa[pe].putObject(tx, sdo);
               } // if
            } // for
         } // if
      } catch (AllocationException ae) {
         throw new OperatorException("Unable to allocate resources.");
      } // try/catch
   } // putObject


   /**
    * Places an object on the queue list.
    */
   public void putEOS(Transaction tx) throws OperatorException {
      try {
         StreamableGroup sg = null;
         int rate = getStreamingRate();
         if (rate > 1) {
            // Removing the buffer ends batching for this transaction; a missing buffer is replaced
            // by an empty group.
            getMutex().acquire();
            try {
               sg = (StreamableGroup)getStreamBufferMap().remove(tx);
            } finally {
               getMutex().release();
            } // try/finally
            if (sg == null) {
               sg = Allocator.createStreamableGroup(rate);
            } // if
         } // if
         if (getRoutingList() != null) {
            RoutingMapEntry[] rEntries = getRoutingList().getEntries();
            for (int rem = 0; rem < rEntries.length; rem++) {
               InputMethodDesc[] imds = rEntries[rem].getInputMethodDescs();
               if (imds == null) {
                  throw new OperatorException("Unexpected finding: input "+
                     "method desc list is null for routing map entry ["+
                     rEntries[rem] +"]");
               } // if
               for (int ide = 0; ide < imds.length; ide++) {
                  if (rate > 1) {
                     // The pending partial group is sent before EOS so consumers see all data
                     // ahead of the end marker, even when the group is empty.
                     putEvent(rEntries[rem], imds[ide], tx, sg, 
                              ((rem + ide) > 0));
                     putEosEvent(rEntries[rem], imds[ide], tx);
                  } else {
                     putEosEvent(rEntries[rem], imds[ide], tx);
                  } // if
               } // for
            } // for
         } // if
         int polsiz = 0;
         PlanOutputQueueList polist = getPlanOutList();
         if (polist != null) {
            PlanOutputQueue[] pa = polist.getArray();         
            for (int pe = 0; pe < pa.length; pe++) {
               // Each plan output queue after the first gets its own clone of the leftover group.
               if ((sg != null) && (sg.size() > 0)) {
                  pa[pe].putObject(tx, (pe == 0) ? sg : 
                                             (StreamableGroup)sg.clone());
                  polsiz++;
               } // if
               pa[pe].putEOS(tx);
            } // for
         } // if
      } catch (AllocationException ae) {
         throw new OperatorException("Unable to allocate resources.");
      } // try/catch
   } // putEOS


} // class PoolOutputArg
