/*
 * Static factory through which the pool executor obtains its runtime objects. init must run first:
 * it seeds the transaction-id counter with 1, builds the shared end-of-stream object, the dummy
 * tuple and the tag generator, and sizes the object pools from the registry. Create methods either
 * borrow an instance from a pool and reinitialize it with initContents, build a new object, or
 * hand out a shared one. Borrowed instances go back through the matching return method, while the
 * return methods for newly built types do nothing.
 */
package pridelia.executor.pool;

import java.lang.reflect.Method;
import java.util.HashSet;

import pridelia.api.AllocationException;
import pridelia.api.AttrList;
import pridelia.api.ConfirmTag;
import pridelia.api.ConfirmTagGenerator;
import pridelia.api.InputArgSet;
import pridelia.api.InvalidTupleValuesException;
import pridelia.api.Lock;
import pridelia.api.ObjectPool;
import pridelia.api.Operator;
import pridelia.api.OutputArgSet;
import pridelia.api.PlanStateManager;
import pridelia.api.Registry;
import pridelia.api.Relation;
import pridelia.api.StreamableDataObject;
import pridelia.api.PrideliaException;
import pridelia.api.PrideliaUtil;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public final class Allocator
{
    private Allocator() {/* empty */ }

    /**
     * Source of transaction major numbers; init sets it to 1.
     */
    private static SyncInt m_ptid
        = null;

    private static EosObject m_staticEosObject
        = null;

    private static Tuple m_staticDummyTuple
        = null;

    private static ConfirmTagGenerator m_ctg 
        = null;

    /**
     * Pool sizes after init scales them; m_ntups becomes a total across all operators rather than
     * a per-operator count.
     */
    private static int m_nops;
    private static int m_ntups;

    // primitive object pools:
    private static ObjectPool p_ms      = null;
    private static ObjectPool p_posm    = null;
    private static ObjectPool p_ida     = null;
    private static ObjectPool p_pia     = null;
    private static ObjectPool p_see     = null;
    private static ObjectPool p_pt      = null;
    private static ObjectPool p_ptid    = null;
    private static ObjectPool p_seb     = null;
    private static ObjectPool p_mutex   = null;
    private static ObjectPool p_frs     = null;
    private static ObjectPool p_wc      = null;

    public static void init() throws AllocationException
    {
        m_ptid = new SyncInt(1);
        m_staticEosObject = new EosObject();
        m_ctg = new ConfirmTagGenerator();

        // Any failure building the dummy tuple is reported as AllocationException, and the
        // original exception is not kept.
        try {
            m_staticDummyTuple = new Tuple("x char", "_DUMMY_");
        } catch (Exception e) {
            throw new AllocationException(
                "Error initializing static dummy tuple.");
        }

        // determine the number of ops and tuples from the registry,
        // and pre-allocate the object pools for those objects

        Registry reg = PSysUtil.getRegistry();
        m_nops = reg.getValueAsInt(
            "/system/executor/pool/memory/pool_sizes/num_ops", PConst.rdMemNumOps);
        m_ntups = reg.getValueAsInt(
            "/system/executor/pool/memory/pool_sizes/num_tuples", PConst.rdMemNumTuples);

        if (PrideliaUtil.logLevelEq(4)) {
            PrideliaUtil.log(4,
                "Object pre-allocations: ops=[" + m_nops + "], tuples=[" + m_ntups + "].");
        }

        // Ops get a quarter more headroom, truncated, and tuple pools are sized per op. For
        // example, num_ops 10 and num_tuples 3 give m_nops 12 (12.5 truncated) and m_ntups 36. The
        // product uses int arithmetic, so very large settings wrap around.
        m_nops = (int)((m_nops) * 1.25);
        m_ntups = (m_nops * m_ntups * 1);

        // Per-tuple classes (InvokeDataArgs, PoolInputArg, StreamElementEvent) get m_ntups slots;
        // the per-transaction classes below get m_nops.
        p_ida   = ObjectPool.createObjectPool
            ("pridelia.executor.pool.InvokeDataArgs", m_ntups);
        p_pia   = ObjectPool.createObjectPool
            ("pridelia.executor.pool.PoolInputArg", m_ntups);
        p_see   = ObjectPool.createObjectPool
            ("pridelia.executor.pool.StreamElementEvent", m_ntups);
        p_pt    = ObjectPool.createObjectPool
            ("pridelia.executor.pool.PoolTransaction", m_nops);
        p_ptid  = ObjectPool.createObjectPool
            ("pridelia.executor.pool.PoolTransactionId", m_nops);
        p_mutex = ObjectPool.createObjectPool
            ("pridelia.executor.pool.Mutex", m_nops);
        p_frs   = ObjectPool.createObjectPool
            ("pridelia.executor.pool.FiringRuleStatus", m_nops);
        p_wc   = ObjectPool.createObjectPool
            ("pridelia.executor.pool.WorkCounter", m_nops);
    }


    // ------------------------------------------------------------
    // ( simple allocations )

    public static ManagerStateMap createManagerStateMap()
    {
        return new ManagerStateMap();
    }

    public static HashSet createHashSet()
    {
        return new HashSet();
    }

    // ------------------------------------------------------------
    // ( object pooling code )

    public static StreamElementEvent createStreamElementEvent
        (Transaction tx, StreamableDataObject data, PoolOpManager mgr,
         InputMethodDesc imd)
    {
        // An InputMethodDesc without an InvokeMethodDesc yields a null data method; the positions
        // and the wait-any mask are copied from imd.
        InvokeMethodDesc imdesc = imd.getInvokeMethodDesc();
        return createStreamElementEvent
            (tx, data, mgr, 
             (imdesc != null) ? imdesc.getDataMethod() : null,
             imd.getDataArgPos(), imd.getVarArgPos(), imd.getWaitAnyMask());
    }


    public static StreamElementEvent createStreamElementEvent
        (Transaction tx, StreamableDataObject data, PoolOpManager mgr,
         Method invokeMethod, int argPos, int varArgPos, int waitAnyMask)
    {
        // Built fresh rather than borrowed, so returnStreamElementEvent has nothing to hand back.
        StreamElementEvent ret = new StreamElementEvent();

        ret.initContents
            (tx, data, mgr, invokeMethod, argPos, varArgPos, waitAnyMask);
        return ret;
    }

    public static void returnStreamElementEvent(StreamElementEvent obj)
    {
    }


    public static EosStreamEvent createEosStreamEvent
        (Transaction tx, PoolOpManager mgr, InputMethodDesc imd)
    {
        // As for data events, a missing InvokeMethodDesc passes a null end-of-stream method.
        InvokeMethodDesc imdesc = imd.getInvokeMethodDesc();
        return createEosStreamEvent
            (tx, mgr,
             (imdesc != null) ? imdesc.getEosMethod() : null,
             imd.getDataArgPos(), imd.getVarArgPos(), imd.getWaitAnyMask());
    }

    public static EosStreamEvent createEosStreamEvent
        (Transaction tx, PoolOpManager mgr, Method invokeEosMethod,
         int argPos, int varArgPos, int waitAnyMask)
    {
        return new EosStreamEvent
            (tx, mgr, invokeEosMethod, argPos, varArgPos, waitAnyMask);
    }


    public static ManagerState createManagerState
        (FiringRuleDesc frData, Param[] paramStates)
        throws AllocationException
    {
        // A new instance each time, which is why returnManagerState does nothing.
        ManagerState ret = new ManagerState();

        ret.initContents(frData, paramStates);
        return ret;
    }

    public static void returnManagerState(ManagerState obj)
    {
        //nothing
    }


    public static Mutex createMutex()
        throws AllocationException
    {
        // Depends on init having created p_mutex. initContents runs on every borrow because the
        // instance may have been used before; callers hand it back with returnMutex.
        Mutex ret = (Mutex)p_mutex.borrowObj();
        ret.initContents();
        return ret;
    }

    public static void returnMutex(Mutex obj)
    {
        p_mutex.returnObj(obj);
    }


    public static POpStat createPOpStat()
    {
        return new POpStat();
    }


    public static InvokeDesc createInvokeDesc
        (GraphNode node, Operator err, FiringRuleDesc frd)
        throws PrideliaException
    {
        return new InvokeDesc(node, err, frd);
    }


    public static FiringRuleDesc createFiringRuleDesc(GraphNode node)
        throws PrideliaException
    {
        return new FiringRuleDesc(node);
    }


    public static FiringRuleStatus createFiringRuleStatus(FiringRuleDesc desc)
        throws AllocationException
    {
        // Pooled like Mutex: borrowed, reinitialized from desc, and given back through
        // returnFiringRuleStatus.
        FiringRuleStatus ret = (FiringRuleStatus)p_frs.borrowObj();
        ret.initContents(desc);
        return ret;
    }

    public static void returnFiringRuleStatus(FiringRuleStatus obj)
    {
        p_frs.returnObj(obj);
    }


    public static StreamEventBuffer createStreamEventBuffer(int size)
        throws AllocationException
    {
        StreamEventBuffer ret = new StreamEventBuffer();

        ret.initContents(size);
        return ret;
    }

    public static void returnStreamEventBuffer(StreamEventBuffer obj)
    {
        // nothing
    }


    public static StreamEvent[] createStreamEventArray(int size)
    {
        return new StreamEvent[size];
    }


    // ------------------------------------------------------------
    // ( new PoolTransaction & co creation ... )

    public static PoolTransaction createPoolTransaction(PoolLoadedPlan lPlan)
        throws AllocationException
    {
        PoolTransactionId ptid = createPoolTransactionId();
        return createPoolTransaction(lPlan, ptid);
    }

    public static PoolTransaction createPoolTransaction
        (PoolLoadedPlan lPlan, PoolTransactionId ptid)
        throws AllocationException
    {
        PoolTransaction ptx = new PoolTransaction();
        // The time-to-live is read from the registry on every call, defaulting to PConst.rdTxTtl.
        long ttlMillis = PSysUtil.getRegistry().getValueAsLong
            ("/system/executor/tx_ttl", PConst.rdTxTtl);
        ptx.initContents(lPlan, ptid, ttlMillis);
        // Links the id back to the transaction, so the transaction and its id can each reach the
        // other.
        ptid.setTransaction(ptx);
        return ptx;
    }

    public static void returnPoolTransaction(PoolTransaction ptx)
    {
        // only the transaction id goes back to its pool
        p_ptid.returnObj((PoolTransactionId)ptx.getTransactionId());
    }


    public static PoolTransactionId createPoolTransactionId()
        throws AllocationException
    {
        // The major number comes from the shared counter, and the minor number is 0 for a new
        // transaction.
        int ptid = m_ptid.incrAfter();
        return createPoolTransactionId(ptid, 0);
    }

    public static PoolTransactionId createPoolTransactionId
        (int major, int minor)
        throws AllocationException
    {
        // The id object is pooled and reused, so its old numbers are overwritten by initContents.
        PoolTransactionId ret = (PoolTransactionId)p_ptid.borrowObj();

        ret.initContents(major, minor);
        return ret;
    }

    public static void returnPoolTransactionId(PoolTransactionId obj)
    {
        p_ptid.returnObj(obj);
    }

    public static EosObject createEosObject()
    {
        // the same shared instance is handed out every time
        return m_staticEosObject;
    }

    public static Tuple createDummyTuple()
    {
        // The same tuple, built once in init, is returned on every call.
        return m_staticDummyTuple;
    }



    public static WorkCounter createWorkCounter(Param[] paramArray)
        throws AllocationException
    {
        // Borrowed from p_wc, filled from paramArray, and given back through returnWorkCounter.
        WorkCounter wc = (WorkCounter)p_wc.borrowObj();

        wc.initContents(paramArray);
        return wc;
    }

    public static void returnWorkCounter(WorkCounter wc)
    {
        p_wc.returnObj(wc);
    }

    public static Object[] createInvokeInitArgs
        (Transaction tx, InputArgSet 
         opIa, OutputArgSet opOa)
    {
        // Fixed positional array: transaction, then input set, then output set.
        Object[] ret = new Object[3];
        ret[0] = tx;
        ret[1] = opIa;
        ret[2] = opOa;
        return ret;
    }

    public static Object[] createInvokeFinalArgs(Transaction tx)
    {
        Object[] ret = new Object[1];
        ret[0] = tx;
        return ret;
    }



    public static InvokeDataArgs createInvokeDataArgs
        (Transaction tx, StreamableDataObject data)
        throws AllocationException
    {
        InvokeDataArgs ret = (InvokeDataArgs)p_ida.borrowObj();

        ret.initContents(tx, data);
        return ret;
    }

    public static void returnInvokeDataArgs(InvokeDataArgs ida)
    {
        p_ida.returnObj(ida);
    }



    public static Object[] createInvokeDataVarArgs
        (Transaction tx, StreamableDataObject data, int pos)
        throws AllocationException
    {
        Object[] ret = new Object[2];
        ret[0] = tx;
        // The second slot holds a PoolVarInputArg that wraps a pooled PoolInputArg together with
        // the vararg position.
        ret[1] = createPoolVarInputArg(data, pos);
        return ret;
    }

    public static Object[] createInvokeEosArgs(Transaction tx)
    {
        Object[] ret = new Object[1];
        ret[0] = tx;
        return ret;
    }

    public static Object[] createInvokeEosVarArgs(Transaction tx, int pos)
        throws AllocationException
    {
        Object[] ret = new Object[2];
        ret[0] = tx;
        // Same shape as the data vararg array, but the wrapped input carries null data.
        ret[1] = createPoolVarInputArg(null, pos);
        return ret;
    }


    public static PoolInputArg createPoolInputArg
        (StreamableDataObject data)
        throws AllocationException
    {
        PoolInputArg ret = (PoolInputArg)p_pia.borrowObj();

        ret.initContents(data);
        return ret;
    }

    public static void returnPoolInputArg(PoolInputArg pia)
    {
        p_pia.returnObj(pia);
    }


    public static PoolVarInputArg createPoolVarInputArg
        (StreamableDataObject data, int pos)
        throws AllocationException
    {
        // Only the inner PoolInputArg comes from a pool; the wrapper is created anew each time.
        return new PoolVarInputArg(createPoolInputArg(data), pos);
    }



    public static PoolOperatorStateManager createPoolOperatorStateManager()
        throws AllocationException
    {
        PoolOperatorStateManager ret = new PoolOperatorStateManager();

        ret.initContents();
        return ret;
    }

    public static void returnPoolOperatorStateManager(PoolOperatorStateManager obj)
    {
        // nothing
    }


    public static Lock createLock()
    {
        return new Lock();
    }


    // ------

    public static Relation createRelation(String name, String attrs)
        throws PrideliaException
    {
        Relation ret = null;

        try {
            ret = new Relation(name, attrs);
        } catch (Exception e) {
            // Any exception from the Relation constructor is wrapped, with the name and attribute
            // string in the message.
            throw new PrideliaException(e, "Cannot create relation [" + name +
                "] with [" + attrs + "]");
        }

        return ret;
    }

    public static Tuple createTuple(AttrList al, String values)
        throws InvalidTupleValuesException
    {
        return new Tuple(al, values);
    }


    public static MultipleElementEvent createMultipleElementEvent(int pos)
    {
        return new MultipleElementEvent(pos);
    }


    public static StreamableGroup createStreamableGroup(int size)
    {
        return new StreamableGroup(size);
    }


    public static ConfirmTag createConfirmTag()
    {
        // Tags come from the single generator that init creates.
        return m_ctg.nextTag();
    }

    public static PlanStateManager createPlanStateManager()
    {
        return new PlanStateManager();
    }
}
