package pridelia.executor.pool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

import pridelia.api.AllocationException;
import pridelia.api.InputArgSet;
import pridelia.api.LoadedPlan;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorManager;
import pridelia.api.OperatorStateManager;
import pridelia.api.QueueDesc;
import pridelia.api.StreamableDataObject;
import pridelia.api.PrideliaException;
import pridelia.api.PrideliaUtil;
import pridelia.api.Transaction;

/**
 * Binds one operator instance to its graph node and drives it through creation, per-transaction
 * firing, data, EOS and final calls, and destruction. Per-transaction state lives in the manager
 * state map, keyed by transaction.
 */
public final class PoolOpManager implements OperatorManager {
    
    protected PoolOpManagerSet m_pms;

    protected GraphNode m_node;

    protected Operator m_op;

    protected InvokeDesc m_iDesc;
    
    protected FiringRuleDesc m_frDesc;
    
    protected PoolOutputArgSet m_poas;

    protected ManagerStateMap m_msMap;

    protected Mutex m_mtx;
    
    protected WorkQueue m_wq;
    
    protected WorkerGroup m_wg;
    
    protected WorkQueue m_swq;
    
    protected HashSet m_bts; // banned transaction set
    
    protected POpStat m_stat;

    public PoolOpManager(GraphNode node, PoolOpManagerSet pms)
            throws PrideliaException {
        super();

        //
        //  Set core variables
        //

        this.setPoolOpManagerSet(pms);
        this.setGraphNode(node);

        //
        //  Create the operator
        //

        Operator op = PSysUtil.createOperatorInstance(node);
        op.setManager(this);
        this.setOperator(op);

        //
        //  Create a mutex guarding the manager state
        //

        this.setMutex(Allocator.createMutex());

        //
        //  Create the transaction state map for this manager
        //

        this.setManagerStateMap(Allocator.createManagerStateMap());

        //
        //  Write the firing rule description
        //

        FiringRuleDesc frDesc = Allocator.createFiringRuleDesc(node);
        this.setFiringRuleDesc(frDesc);

        //
        //  Write the invoke metadata information
        //

        InvokeDesc id = Allocator.createInvokeDesc(node, op, frDesc);

        this.setInvokeDesc(id);

        //
        //  Invoke the on_creation method
        //

        try {

            if (PrideliaUtil.logLevelEq(PLog.DEBUG)) {
                PrideliaUtil.log(PLog.DEBUG, "Calling on_creation().");
            }

            Method m = this.getInvokeDesc().getCreationMethod();
            m.invoke(this.getOperator(), pms.getPoolLoadedPlan());

        } catch (Exception e) {

            Throwable core = this.getCoreThrowable(e);

            throw new PrideliaException(core,
                    "Unable to invoke on_creation() method for ["
                            + this.getOperatorName() + "]");

        }
        
        //
        // Create the banned transaction set
        //
        
        this.setBannedTransactionSet(Allocator.createHashSet());
        
        //
        // Create performance info
        //
        
        this.setOpStat(Allocator.createPOpStat());
        
        PoolExecutor pe = pms.getPoolLoadedPlan().getExecutor();
        
        //
        // Grab the worker group
        //
        
        WorkerGroup workerGroup = pe
        .getWorkerBin().getWorkerGroupList().getByName("default");
        
        if (workerGroup == null) {
            workerGroup = pe.getWorkerBin().getDefaultWorkerGroup();
        }
        
        this.setWorkerGroup(workerGroup);

    }

	/**
	 * Unwraps reflection and operator wrappers until neither applies. An InvocationTargetException
	 * yields its target, and an OperatorException yields its core throwable when it has one.
	 * Anything else, or an OperatorException with no core, is returned as is, so the result is
	 * never null for a non-null input.
	 */
	protected Throwable getCoreThrowable(Throwable e) {

        //
        //  Go through the exception stack to find the core exception
        //

        boolean tryAgain = true;
        Throwable tos = e;
        Throwable last = null;

        while (tryAgain) {

            last = tos;

            if (tos instanceof InvocationTargetException) {

                tos = ((InvocationTargetException) tos)
                        .getTargetException();

            } else if (tos instanceof OperatorException) {

                if (((OperatorException) tos).hasCoreThrowable()) {

                    tos = ((OperatorException) tos).getCoreThrowable();

                } else {

                    tryAgain = false;

                }

            } else {

                tryAgain = false;

            }

        }

        return tos;

    }

	protected void log(int level, String msg) {
		PrideliaUtil.log(level, new StringBuffer().append(this.getGraphNode().getInstanceName())
				.append(":").append(msg).toString());
	}

	public GraphNode getGraphNode() {
		return m_node;
	}

	protected void setGraphNode(GraphNode node) {
		m_node = node;
	}

	public Operator getOperator() {
		return m_op;
	}

	protected void setOperator(Operator op) {
		m_op = op;
	}

	public InvokeDesc getInvokeDesc() {
		return m_iDesc;
	}

	protected void setInvokeDesc(InvokeDesc iDesc) {
		m_iDesc = iDesc;
	}
	
	public FiringRuleDesc getFiringRuleDesc() {
		return m_frDesc;
	}

	protected void setFiringRuleDesc(FiringRuleDesc frDesc) {
		m_frDesc = frDesc;
	}

	protected PoolOpManagerSet getPoolOpManagerSet() {
		return m_pms;
	}

	protected void setPoolOpManagerSet(PoolOpManagerSet pms) {
		m_pms = pms;
	}

	protected PoolOutputArgSet getPoolOutputArgSet() {
		return m_poas;
	}

	protected void setPoolOutputArgSet(PoolOutputArgSet poas) {
		m_poas = poas;
	}

	protected Mutex getMutex() {
		return m_mtx;
	}

	protected void setMutex(Mutex mtx) {
		m_mtx = mtx;
	}

	public HashSet getBannedTransactionSet() {
		return m_bts;
	}

	protected void setBannedTransactionSet(HashSet bts) {
		m_bts = bts;
	}

	public WorkerGroup getWorkerGroup() {
		return m_wg;
	}

	protected void setWorkerGroup(WorkerGroup wg) {
		m_wg = wg;
	}

	public WorkQueue getWorkQueue() {
		return m_wq;
	}

	protected void setWorkQueue(WorkQueue wq) {
		m_wq = wq;
	}

	public WorkQueue getSpecWorkQueue() {
		return m_swq;
	}

	protected void setSpecWorkQueue(WorkQueue swq) {
		m_swq = swq;
	}
	
	public POpStat getOpStat() {
		return m_stat;
	}

	protected void setOpStat(POpStat stat) {
        this.m_stat = stat;
    }

	protected ManagerStateMap getManagerStateMap() {
        return m_msMap;
    }

    protected void setManagerStateMap(ManagerStateMap msMap) {
        m_msMap = msMap;
    }
    
    private Transaction m_lastTx = null;
    
    private ManagerState m_lastState = null;

    /**
     * Single-entry cache keyed by transaction identity (==). After removeManagerState the cached
     * state can still be returned for that same transaction until a different transaction is
     * looked up. This method does not take the mutex.
     */
    public ManagerState getManagerState(Transaction tx) {
    	if(tx == m_lastTx) {
    		return m_lastState;
    	}
        return m_lastState = this.getManagerStateMap().getState(tx);
    }
    
    /**
     * Creates the state under the mutex so two threads arriving for a new transaction share one
     * state object.
     */
    protected ManagerState getOrCreateManagerState(Transaction tx)
    	    throws AllocationException {

    	//
    	//  Wait for state to be created
    	//

    	ManagerState st;

    	this.getMutex().acquire();

    	try {
    	    st = this.getManagerState(tx);
    	    if (st == null) {
    	        st = Allocator.createManagerState(this.getFiringRuleDesc(), this
    	                .getGraphNode().getAllConsumedParams());
    	        this.getManagerStateMap().setState(tx, st);
    	    }
    	} finally {
    	    this.getMutex().release();
    	}

    	return st;

    }

    public OperatorStateManager getStateManager(Transaction tx) {
        // Throws NullPointerException when no state exists for tx.
        return getManagerState(tx).getPoolOperatorStateManager();
    }
    
    protected void removeManagerState(Transaction tx) {
        ManagerState st = this.getManagerStateMap().removeState(tx);
        Allocator.returnManagerState(st);
    }
    
	public String getOperatorName() {
        return this.getGraphNode().getName();
    }
	
	public String getInstanceName() {
		return this.getGraphNode().getName() + this.getGraphNode().getInstanceNumber();
	}

    public String getPlanName() {
        return this.getPoolOpManagerSet().getDataflowGraph().getOriginalPlanName();
    }

    public QueueDesc[] getInputQueues() {
        return this.getOperator().getInputs();
    }

    public QueueDesc[] getOutputQueues() {
        return this.getOperator().getOutputs();
    }
    
    //
    //  Dataflow management
    //

    public int incrTxWork(Transaction tx, int dataArgPos, int varArgPos) throws AllocationException {

        return this.getOrCreateManagerState(tx).getWorkCounter().incr(
                dataArgPos, varArgPos);

    }

    /**
     * Unlike incrTxWork, this does not create state, so it requires a prior incr or create for tx.
     */
    public int decrTxWork(Transaction tx, int dataArgPos, int varArgPos) {

        return this.getManagerState(tx).getWorkCounter().decr(dataArgPos, varArgPos);

    }

    /**
     * Blocks until the slot's remaining count equals 1, which is taken to be the EOS event's own
     * unit of work, so every earlier element on that slot has been handled first.
     */
    public void waitForTxWorkComplete(Transaction tx, int dataArgPos, int varArgPos)
            throws PrideliaException {

        //
        //  Wait for work to complete on the given transaction/dataArgPos/varArgPos/queue id
        //

        this.getOrCreateManagerState(tx)
                .getWorkCounter()
                .waitForRemainingWorkOnSlotEq(dataArgPos, varArgPos, 1);

    }

    //
    //  Dataflow management
    //

    public void buildOutputArgSet(RoutingMap rmap) throws PrideliaException {
        
        this.setPoolOutputArgSet(
                new PoolOutputArgSet(this.getGraphNode(), this.getOperator(),
                        rmap, this.getPoolOpManagerSet())
                );
      
    }

    public InputMethodDescList getInputMethodDescList(String inputName) {
        return this.getInvokeDesc().getMethodDescList(inputName);
    }

    /**
     * For each enablement output, writes one dummy tuple followed by EOS, which lets a downstream
     * operator waiting only on completion fire. Failures are reported per output, and the loop
     * continues with the rest.
     */
    protected void fireEnablements(Transaction tx) {

        //
        //  Get outputs
        //

        PoolOutputArg []  oal = this.getPoolOutputArgSet().getEnablements();

        if(oal == null) return;

        //
        //  For each entry, write an 'empty' tuple into the queue and
        //  an EOS
        //

        for(int i = 0; i < oal.length; i++) {
            try {
                oal[i].putObject(tx, Allocator.createDummyTuple());
                oal[i].putEOS(tx);
            } catch(PrideliaException te) {
                notifySystem(tx, te);
            }

        }
    }
    
    /**
     * Entry point for every event of a transaction. Events of a banned transaction are dropped
     * without touching the work counter. Otherwise the event is either buffered until the firing
     * rule allows firing, or processed live.
     */
    public void processEvent(StreamEvent event) throws PrideliaException {

        Transaction tx = event.getTransaction();

        //
        //  If the transaction is in the banned transaction set
        //  throw all other input on the floor and do not decrement
        //  the counter.
        //

        if(this.getBannedTransactionSet().contains(tx)) return;

        //
        //  Handle EOS messages by waiting until the outstanding
        //  work is complete.
        //

        if(event instanceof EosStreamEvent) {
            try {
                this.waitForTxWorkComplete(tx,
                                           event.getDataArgPos(),
                                           event.getVarArgPos());

            } catch(PrideliaException te) {
                notifySystem(tx, te);
            }
        }

        // State is looked up, not created, so the transaction must already have state from
        // incrTxWork or a wait call, or this throws NullPointerException.
        ManagerState mst = this.getManagerState(tx);
        
        FiringRuleStatus frs;

        frs = mst.getFiringRuleStatus();

        //
        //  Pick up the firing rule status. If the firing rule status
        //  is "is_live", start processing tuples. If the fring rule
        //  status is !"is_live", just accept the tuple and hope we
        //  get lucky with something else. If the operator is "not live",
        //  perform firing rule processing.
        //

        if(!frs.canFire()) {
            //
            //  This is one complicated line of code.
            //  Given an event, merge its firing mask with the
            //  firing mask in the firing rule status. This
            //  updated firing rule status will be used
            //  to compute whether or not we are now aware
            //  that the operator can fire.
            //
            frs.updateWaitAnyField(event.getWaitAnyMask());
        }

        if(frs.canFire()) {
        	// The mutex makes the first-fire sequence (init, replay the buffer, clear the flag)
        	// happen once. Other events for the transaction wait here until the buffered events
        	// have been replayed ahead of them.
        	this.getMutex().acquire();
        	try {
            //
            //  If this is the first time this operator can fire,
            //  mark it as "is_live" and then perform all firing
            //  rules on the tuples in the buffered queue.
            //

            if(frs.isFirstFire()) {
                // invoke the init method
                this.callInitMethod(tx);

                StreamEvent se[] = mst.getEventBuffer().clearBuffer();

                if(se != null) {
                    for(int i = 0; i < se.length; i++) {
                        // Buffered events already had their work decremented when buffered, so
                        // replay passes false to avoid decrementing twice.
                        this.processLiveEvent(tx, se[i], false);
                    }
                }

                // The wait-any flag is now moot
                frs.setFirstFireCompleted();
            }

        	} finally {
            // We're good to go!
            this.getMutex().release();
        	}
            // Runs outside the mutex so data methods for a live transaction can proceed
            // concurrently.
            this.processLiveEvent(tx, event, true);

        } else {

            //
            //  If this operator cannot fire, buffer the tuple.
            //

            mst.getEventBuffer().buffer(event);

            //
            //  Decrement the work count on this guy
            //

            this.decrTxWork(tx,
                            event.getDataArgPos(),
                            event.getVarArgPos());

        }

    }

    /**
     * Invokes the parameter method, optionally decrements work, and on the last EOS finishes the
     * transaction. Order of the finish matters: wait for zero work, fire enablements, call final,
     * then drop state, so final runs after all data calls and before the state is released.
     */
    protected void processLiveEvent(Transaction tx,
                                    StreamEvent event,
                                    boolean decrementCount) throws PrideliaException {

        //
        //  Process the parameter method call.
        //

        if(event.getMethod() != null) {
            processParamMethod(event);
        }

        //
        //  Decrement work count if necessary
        //

        if(decrementCount) {
            this.decrTxWork(tx,
                            event.getDataArgPos(),
                            event.getVarArgPos());
        }

        //
        //  Check for eos situation. If no more inputs are coming,
        //  then we should also wait for all work to be done.
        //

        if(event instanceof EosStreamEvent) {

            ManagerState st = this.getManagerState(tx);

            // The EOS counter reaches zero only when every input has delivered its EOS. Earlier
            // EOS events only run their per-input EOS method.
            if(st.decrEosCounter() == 0) {
                //
                //  Wait for all work to complete for tx
                //
                st.getWorkCounter()
                        .waitForRemainingWorkEq(0);

                //
                //  Fire completion waiters
                //

                this.fireEnablements(tx);

                //
                //  Invoke the final method.
                //

                this.callFinalMethod(tx);

                //
                //  Remove the state of this transaction
                //

                this.removeManagerState(tx);
            }

        }
    }

    /**
     * A StreamableGroup is unpacked so the data method is called once per element, in index order,
     * with the same slot positions. An empty group makes no call.
     */
    protected void processParamMethod(StreamEvent event) throws PrideliaException {

        //
        //  Split the event into two cases: stream element and eos
        //

        if(event instanceof StreamElementEvent) {

            //
            //  Cast the event
            //

            StreamElementEvent see = (StreamElementEvent) event;

            //
            //  Grab the object being put into the queue
            //

            StreamableDataObject sob = see.getObject();

            if(sob instanceof StreamableGroup) {
                StreamableGroup sg = (StreamableGroup) sob;

                for(int j = 0; j < sg.size(); j++) {
                    callDataMethod(see.getMethod(),
                                   see.getTransaction(),
                                   sg.get(j),
                                   see.getDataArgPos(),
                                   see.getVarArgPos());
                }
            } else {

                //
                //  Call the 'data' method on this guy
                //

                callDataMethod(see.getMethod(),
                               see.getTransaction(),
                               see.getObject(),
                               see.getDataArgPos(),
                               see.getVarArgPos());
            }

        } else if(event instanceof EosStreamEvent) {

            EosStreamEvent eos = (EosStreamEvent) event;

            callEosMethod(eos.getMethod(),
                          eos.getTransaction(),
                          eos.getVarArgPos());

        } else {

            throw new PrideliaException("Unknown type of stream event ["
                                            + event
                                            + "] passed to operator manager for ["
                                            + this.getOperatorName()
                                            + "]");

        }

    }
    
    /**
     * Times init, final and EOS calls into the meta counters. Data calls use the D counters
     * instead. If the call throws, nothing is recorded.
     */
    protected void callMetaMethodMeasured(
            Method m, Object obj, Object [] args
            ) throws Exception {
    	
    	long tStart = PSysUtil.getCurMs();
    	this.callMethod(m, obj, args);
    	long delta = PSysUtil.getCurMs() - tStart;
    	
    	this.getOpStat().incrMInvokes();
    	this.getOpStat().addMTime(delta);
    	
    }
    
    protected void callDataMethodMeasured(
            Method m, Object obj, Object [] args
            ) throws Exception {
    	
    	long tStart = PSysUtil.getCurMs();
    	this.callMethod(m, obj, args);
    	long delta = PSysUtil.getCurMs() - tStart;
    	
    	this.getOpStat().incrDInvokes();
    	this.getOpStat().addDTime(delta);
    	
    }
    
    protected void callMethod(Method m, Object obj, Object [] args) throws Exception {
        m.invoke(obj, args);
    }
    
    protected void logErrorDetails(Throwable t) {
        String s = "Operator exception information ["
            + t.getMessage()
            + "]";
        PrideliaUtil.log(0, s);

        s = "Operator exception stack trace ["
            + PErr.stacktraceAsString(t)
            + "]";
        PrideliaUtil.log(0, s);

        PErr.println("Operator exeception ["
            + t.getMessage()
            + "] during execution.  Check logfile for more detail.");

    }
    
    /**
     * Order: close every plan output for tx, interrupt waiters holding operator state locks, then
     * mark the transaction aborted.
     */
    protected void abortExecution(Transaction tx) {
        this.getPoolOpManagerSet().sendEOSToAllPlanOutputs(tx);
        this.getPoolOpManagerSet().releaseAllLocks(tx);
        ((PoolTransaction) tx).abort();
    }
    
    protected void notifySystem(Transaction tx, Throwable t) {
        PrideliaException te = (t instanceof PrideliaException) ? (PrideliaException) t
                : new PrideliaException(t, "Operator [" + this.getInstanceName() + "] failed: " + t.getMessage());
        this.getPoolOpManagerSet().getPoolLoadedPlan().addException(tx, te);
    }
    
    protected void opLog(int level, String msg) {

        PrideliaUtil.log(level, new StringBuffer().append(this.getOperator().getInstanceName())
        		.append(":").append(msg).toString());

    }
    
    /**
     * Init receives no input args, only the transaction and output arg set. On failure the
     * transaction is banned, logged, reported and aborted plan-wide.
     */
    protected void callInitMethod(Transaction tx) {

        //
        //  Invoke the init method
        //

        try {

            if(PrideliaUtil.logLevelEq(PLog.DEBUG))
                opLog(PLog.DEBUG, new StringBuffer().append("INIT ").append(tx).toString());

            Method m = this.getInvokeDesc().getInitMethod();

            this.callMetaMethodMeasured(m,
                    this.getOperator(),
                    Allocator.createInvokeInitArgs(tx, (InputArgSet) null,
                            this.getPoolOutputArgSet()));

            if(PrideliaUtil.logLevelEq(PLog.DEBUG))
                opLog(PLog.DEBUG, new StringBuffer().append("INIT done ").append(tx).toString());

        } catch(Throwable t) {

            t = getCoreThrowable(t);

            // Banning first makes later events for tx dropped in processEvent.
            abortTransaction(tx);

            opLog(0, "Failed to invoke INIT method.");
            logErrorDetails(t);

            notifySystem(tx, t);
            abortExecution(tx);

        }
    }

    protected void callFinalMethod(Transaction tx) {

        //
        //  Invoke the final method
        //

        try {

            if(PrideliaUtil.logLevelEq(PLog.DEBUG))
                opLog(PLog.DEBUG, "FINAL");

            this.callMetaMethodMeasured(this.getInvokeDesc().getFinalMethod(),
                                 this.getOperator(),
                                 Allocator.createInvokeFinalArgs(tx));

            if(PrideliaUtil.logLevelEq(PLog.DEBUG))
                opLog(PLog.DEBUG, "FINAL done.");

        } catch(Throwable t) {

            t = getCoreThrowable(t);

            abortTransaction(tx);

            opLog(0, "Failed to invoke FINAL method.");
            logErrorDetails(t);

            notifySystem(tx, t);
            abortExecution(tx);
        }
    }

    /**
     * A negative varArgPos means a plain data argument. Otherwise the variable-argument form is
     * used with that position. Only the plain args object is handed back to the allocator for
     * reuse.
     */
    protected void callDataMethod(Method m,
                                  Transaction tx,
                                  StreamableDataObject sdo,
                                  int dataArgPos,
                                  int varArgPos) {
        try {

            if(PrideliaUtil.logLevelEq(PLog.DEBUG))
                opLog(PLog.DEBUG, new StringBuffer().append("Invoking [").append(m.getName())
                		.append("] with [").append(sdo).append("]").toString());

            //
            //  Invoke arguments are reusable, so grab them from
            //  the allocator and then return them to the allocator
            //  once the invocation is complete.
            //


            if(varArgPos < 0) {
                InvokeDataArgs idas = Allocator.createInvokeDataArgs(tx, sdo);
                callDataMethodMeasured(m, this.getOperator(), idas.getArgs());
                Allocator.returnInvokeDataArgs(idas);

            } else {
            	
                callDataMethodMeasured(m,
                             this.getOperator(),
                             Allocator.createInvokeDataVarArgs(tx, sdo, varArgPos));

            }

            if(PrideliaUtil.logLevelEq(PLog.DEBUG))
                opLog(PLog.DEBUG, "Returned from invocation.");

        } catch(Throwable t) {

            //
            //  Roll back the transaction
            //

            t = getCoreThrowable(t);

            abortTransaction(tx);

            //
            //  Send text to associated system outputs
            //

            opLog(0, new StringBuffer().append("Failed to invoke DATA method [").append(m)
            		.append("] on [").append(this.getOperatorName()).append("] for [")
            		.append(sdo).append("]").toString());
            logErrorDetails(t);

            //
            //  Notify the executable environment
            //

            notifySystem(tx, t);

            abortExecution(tx);

        }
    }

    /**
     * EOS failures ban and report the transaction but, unlike data, init and final failures, do
     * not call abortExecution.
     */
    protected void callEosMethod(Method m,
                                 Transaction tx,
                                 int varArgPos) {
        try {

            if(PrideliaUtil.logLevelEq(PLog.DEBUG))
                opLog(PLog.DEBUG, "Invoking [" + m.getName() + "]");

            //
            //  Invoke arguments are reusable, so grab them from
            //  the allocator and then return them to the allocator
            //  once the invocation is complete.
            //

            if(varArgPos < 0) {

                //
                //  Create the invoke EOS arguments
                //

                Object [] oa = Allocator.createInvokeEosArgs(tx);

                this.callMetaMethodMeasured(m, this.getOperator(), oa);

            } else {

                //
                //  Create the EOS argument set
                //

                Object [] oa = Allocator.createInvokeEosVarArgs(tx, varArgPos);

                this.callMetaMethodMeasured(m, this.getOperator(), oa);

            }

            if(PrideliaUtil.logLevelEq(PLog.DEBUG))
                opLog(PLog.DEBUG, "Returned from invocation.");

        } catch(Throwable t) {

            t = getCoreThrowable(t);

            abortTransaction(tx);

            opLog(0, "Failed to invoke EOS method [" + m + "].");
            logErrorDetails(t);

            //
            //  Notify the executable environment
            //

            notifySystem(tx, t);

        }
    }

    /**
     * Returns null for null input and throws ClassCastException if any element is not a
     * PoolOpManager.
     */
    public static PoolOpManager [] castArray(Object [] o) {
        PoolOpManager [] pme = null;

        if(o != null) {
            pme = new PoolOpManager[o.length];

            for(int i = 0; i < o.length; i++) {
                pme[i] = (PoolOpManager) o[i];
            }

        }

        return pme;
    }
    
    /**
     * Banning is permanent for this manager: nothing removes tx from the set.
     */
    public void abortTransaction(Transaction tx) {
        this.getBannedTransactionSet().add(tx);
        opLog(1, new StringBuffer().append("Aborted transaction [").append(tx).append("]").toString());
    }
    
    /**
     * Propagates on_destruction failures as PrideliaException carrying the unwrapped cause.
     */
    public void cleanup() throws PrideliaException {

        //
        //  Invoke the on_destruction method
        //

        try {

            if(PrideliaUtil.logLevelEq(PLog.DEBUG))
                opLog(PLog.DEBUG, "Calling on_destruction().");

            this.getInvokeDesc().getDestructionMethod().invoke(
                    this.getOperator(),
                    this.getPoolOpManagerSet().getPoolLoadedPlan()
                    );


        } catch(Exception e) {

            Throwable core = this.getCoreThrowable(e);

            throw new PrideliaException(core,
                    "Unable to invoke on_destruction() method for ["
                            + this.getOperatorName() + "]");

        }



    }
    
    public LoadedPlan getLoadedPlan() {
        return this.getPoolOpManagerSet().getPoolLoadedPlan();
    }

}
