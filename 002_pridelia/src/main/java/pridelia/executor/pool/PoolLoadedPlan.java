package pridelia.executor.pool;

import java.util.ArrayList;

import pridelia.api.AdapterSet;
import pridelia.api.AllocationException;
import pridelia.api.ExecutionEventQueue;
import pridelia.api.LoadedPlan;
import pridelia.api.OperatorManager;
import pridelia.api.PlanImage;
import pridelia.api.PlanStateManager;
import pridelia.api.TConst;
import pridelia.api.PrideliaException;
import pridelia.api.PrideliaExceptionList;
import pridelia.api.PrideliaUtil;
import pridelia.api.Transaction;

/** 
 * This is the LoadedPlan wrapper class for the thread pool executor.
 */
public class PoolLoadedPlan implements LoadedPlan
{
   /** The executor running this plan's operators */
   protected PoolExecutor      m_exe;

   /** The plan image for this executor */
   protected PoolPlanImage     m_img; 

   /** The operators for this plan */
   protected PoolOpManagerSet  m_pms;

   /** An adapter set for each input (source) and output (sink) to this plan */
   protected PoolAdapterSet    m_as;

   /** A Mutex object used for per plan session synchronization */
   protected Mutex             m_mtx;

   /** The list of transactions being run in this execution of the plan */
   protected ArrayList         m_txl;

   /** The speculation manager for this particular executor */
   protected SpecMgr           m_spec;

   /** A map for exceptions thrown by plan operators */
   protected ExceptionMap      m_emap;

   /** Current state manager for plan */
   protected PlanStateManager  m_smgr;

   /** A sync counter that tracks active client transactions for this plan */
   protected SyncCounter       m_activeTx = new SyncCounter( 0 );

   /** 
    * Constructor for a PoolLoadedPlan. Sets up the speculation manager if
    * activated, and the operator managers and adapters for this plan.
    *
    * @param exe is the executor running this plan
    * @param poImg is the plan image for this plan
    *
    * @throws PrideliaException if there is error getting out of the Allocator
    */
   public PoolLoadedPlan( PoolExecutor exe, PoolPlanImage poImg ) throws PrideliaException
   {
      // Set plan's executor and mutex objects here      
      setExecutor( exe );
      // The mutex and the transaction list exist before any allocation below.
      setSessionMutex( new Mutex() );
      setTransactionList( new ArrayList() );

      PoolPlanImage poImg2 = poImg;
      // Whether speculation is on is read from the registry, with TConst.rdActive as the default.
      boolean specActive =
         PSysUtil.getRegistry().getValueAsBoolean( TConst.rActive,                                                          
                                                   TConst.rdActive );

      if ( specActive )
      {
         // Under speculation, the image used from here on is the one SpecMgr reports as current,
         // not necessarily poImg. Op managers, routing and the plan name all come from that image.
         setSpecMgr( new SpecMgr( poImg ) );
         poImg2 = getSpecMgr().getCurrentPlanImage();
         PrideliaUtil.log( 4, "Speculative execution is activated." );
      }
      else
      {
         // Left null on purpose, because shutdown checks m_spec for null to skip timing updates.
         setSpecMgr( null );
         PrideliaUtil.log( 4, "Speculative execution is not activated." );
      }
      
      // Set plan's plan image object here      
      setPlanImage( poImg2 );

      // Set plan's state manager here      
      setPlanStateManager( Allocator.createPlanStateManager() );

      // Allocate op managers and adapters for the plan here      
      PoolOpManagerSet pos  = new PoolOpManagerSet( this, 
                                                    getPoolPlanImage().getDataflowGraph() );
      // The op manager set must exist before the adapter set, whose input adapters take their
      // routing entries from it.
      setPoolOpManagerSet( pos );
      setAdapterSet( new PoolAdapterSet( this, pos ) );  

      // Now create an exception map for plan's errors
      setExceptionMap( new ExceptionMap() );

      return;
   }

   // --------------------------------------------------------------------------
   // Simple utility methods
   // --------------------------------------------------------------------------

   /** Get the executor running this plan */
   public PoolExecutor getExecutor()
   {
      return m_exe;
   }

   /** Set the executor running this plan */
   protected void setExecutor( PoolExecutor exe )
   {
      m_exe = exe;
   }

   /** Get the PlanImage for this plan */
   public PlanImage getPlanImage()
   {
      return m_img;
   }

   /** Set the PlanImage for this plan */
   protected void setPlanImage( PoolPlanImage img )
   {
      m_img = img;
   }

   /** Get the PlanImage for this plan */
   protected PoolPlanImage getPoolPlanImage()
   {
      return m_img;
   }

   /** Get the operators for this plan */
   public PoolOpManagerSet getPoolOpManagerSet()
   {
      return m_pms;
   }

   /** Set up the operators for this plan */
   protected void setPoolOpManagerSet( PoolOpManagerSet pms )
   {
      m_pms = pms;
   }

   /** Get the session mutex object for this plan */
   public Mutex  getSessionMutex()
   {
      return m_mtx;
   }

   /** Set the session mutex object for this plan */
   protected void setSessionMutex( Mutex  mtx )
   {
      m_mtx = mtx;
   }

   /** Get the adapter set for this plan */
   public AdapterSet getAdapterSet()
   {
      return m_as;
   }

   /** Set the adapter set for this plan */
   protected void setAdapterSet( PoolAdapterSet as )
   {
      m_as = as;
   }

   /** Get the list of transaction currently being used for this session */
   protected ArrayList  getTransactionList()
   {
      return m_txl;
   }

   /** Set the list of transaction currently being used for this session */
   protected void  setTransactionList( ArrayList txl )
   {
      m_txl = txl;
   }

   /** Get the speculative object for this plan */
   public SpecMgr  getSpecMgr()
   {
      return m_spec;
   }

   /** Set the speculative object for this plan */
   protected void  setSpecMgr( SpecMgr spec )
   {
      m_spec = spec;
   }

   /** Get the Exception Map associated with this plan */
   protected ExceptionMap  getExceptionMap()
   {
      return m_emap;
   }

   /** Set the Exception Map associated with this plan */
   protected void setExceptionMap( ExceptionMap emap )
   {
      m_emap = emap;
   }

   /** Get the state manager for this plan */
   public PlanStateManager  getPlanStateManager()
   {
      return m_smgr;
   }

   /** Set the state manager for this plan */
   protected void  setPlanStateManager( PlanStateManager smgr )
   {
      m_smgr = smgr;
   }

   // --------------------------------------------------------------------------
   // Simple methods for performing operations needed by plan adapters
   // --------------------------------------------------------------------------

   /**
    * Tells whether a session is currently started on this plan.
    */
   public boolean sessionStarted()
   {
      // If mutex is set, session is busy, otherwise free
      return getSessionMutex().isBusy();
   }

   /**
    * Starts a session - increments the count of active client
    * transactions for this plan.
    */
   public void startSession()
   {
      // Each startSession must be matched by one endSession, because shutdown blocks until this
      // count returns to zero.
      m_activeTx.incr();
      return;
   }

   public void endSession()
   {
      m_activeTx.decr();
      return;
   }

   /**
    * Create an ExecutionEventQueue object for tuple streaming.
    * Not implemented yet; always returns null.
    */
   public ExecutionEventQueue createEventQueue()
   {
      PErr.println( "ERROR: createEventQueue not implemented yet." );
      return null;
   }

   // --------------------------------------------------------------------------
   // Methods that are higher level plan transaction methods
   // --------------------------------------------------------------------------

   /**
    * Allocate a new transaction for this plan.
    */
    public Transaction createTransaction() throws PrideliaException
    {
       PoolTransaction tx = null;

       try
       {
          // Transactions come from the Allocator, and endTransaction hands them back there. An
          // AllocationException is reported as a PrideliaException.
          tx = Allocator.createPoolTransaction( this );

          if ( PrideliaUtil.logLevelEq( 4 ) )
          {
             PrideliaUtil.log( 4, 
                              "Created transaction [" + tx.getTransactionId() + "]." );
          }
       }

       catch ( AllocationException x )
       {
          throw new PrideliaException( "Unable to allocate resources for transaction." );
       }

       return tx;
    }

   /**
    * Wait until all the transactions associated with this plan
    * are done, guaranteeing that all of their worker work has completed
    */
   public void waitUntilDone()
   {
      PoolTransaction tx = null;

      ArrayList txl = getTransactionList();

      // Each transaction is removed before it is waited on, so the list is empty on return.
      while ( !txl.isEmpty() )
      {
         tx = ( PoolTransaction )  txl.remove( 0 );
         waitUntilDone( tx );
      }

      return;
   }

   /** Wait for a transaction to finish all worker work */
   public void  waitUntilDone( Transaction tx )
   {
      PoolTransaction ptx = ( PoolTransaction ) tx;
      ptx.waitUntilDone();
      return;
   }

   /** Return transaction to pool */
   public void  endTransaction( Transaction tx )
   {
      PoolTransaction ptx = ( PoolTransaction ) tx;
      // The caller must not use tx after this, since it goes back to the Allocator.
      Allocator.returnPoolTransaction( ptx );
      return;
   }

   /**
    * Get the operator managers for this plan.
    */
    public OperatorManager[] getManagers()
    {
      // Returns the PoolOpManager array held by the op manager set.
      return getPoolOpManagerSet().getAllManagers();
    }

    /**
     * Instantiate any defined but non-instantiated operators in the plan.
     */
    public void instantiate()
    {
       // nothing yet
       return;
    }

    public void shutdown() throws PrideliaException
    {
       PoolOpManager [] vManagers = null;

       // Wait until there are no transactions active
       try
       {
          // Blocks until every started session has ended. Any failure while waiting, an interrupt
          // for example, is wrapped with its cause.
          m_activeTx.waitUntilZero();
       }

       catch ( Exception x )
       {
          throw new PrideliaException( x,
              "Error waiting for plan transactions to finish." );
       }

       // Get list of managers for this plan
       vManagers = getPoolOpManagerSet().getAllManagers();

       // Update timing info if needed
       if ( m_spec != null )
       {
          // Timing totals are recorded for every operator before the speculation manager shuts
          // down, so they reach its timing map.
          for ( int i = 0; i < vManagers.length; i++ )
          {
             m_spec.getTimingMap().addTimingInfo( 
                   vManagers[i].getOperatorName(),
                   vManagers[i].getOpStat().getTotalTime(),
                   vManagers[i].getOpStat().getTotalInvokes() );
          }

          // Shut down the speculation manager
          m_spec.shutdown();
       }

       // Now call the operator's cleanup method for each operator
       for ( int i = 0; i < vManagers.length; i++ )
       {
          // Each cleanup is tried on its own. A PrideliaException is logged at level 1 and stored
          // under a null transaction, and the remaining operators are still cleaned up.
          try
          {
             if ( PrideliaUtil.logLevelEq( 4 ) )
             {
                String msg = null;

                msg = 
                 "Cleaning up operator [" + vManagers[i].getOperatorName() + "]";

                PrideliaUtil.log( 4, msg );
             }

             vManagers[i].cleanup();
          }

          catch ( PrideliaException x )
          {
             // Add exception to list of run-time operator errors
             PrideliaUtil.log( 1, 
                              "Exception during cleanup of operator [" 
                              + vManagers[i].getOperatorName() + "]" );
             addException( null, x );
          }
       }

       return;
    }

    /** Add a transaction to the transaction list */
    public void  txAdd( Transaction tx )
    {
       // Not synchronized
       getTransactionList().add( tx );
    }

    /** Remove a transaction from the transaction list */
    public void  txRemove( Transaction tx )
    {
       // Not synchronized either
       int idx = getTransactionList().indexOf( tx );
       // Removes only the first matching entry, and a transaction not in the list is ignored.
       if ( idx != -1 )
       {
          getTransactionList().remove( idx );
       }

       return;
    }

   /** Get name of this plan */
   public String getPlanName()
   {
       // The name comes from the image in use, which under speculation is SpecMgr's current image.
       return getPoolPlanImage().getDataflowGraph().getPlanName();
   }

   /** Add the work for this transaction so that workers can process it */
   public void  sendInitialWaits( PoolTransaction tx ) throws AllocationException
   {
      RoutingMapEntryList          entryList;
      String [] initialWaitVars = null;
      PoolOpManager                poMgr = null;
      InputMethodDescList          imdl = null;
      InputMethodDesc              imd = null;

      // Find initial wait vars list of plan
      initialWaitVars = getPoolPlanImage().getInitialWaitVars();

      // With no initial wait variables, no work is scheduled for tx.
      if ( initialWaitVars == null )
      {
         // No initial wait list
         return;
      }

      // For each elem in initial_wait_vars list do
      // send eos to each op that has an input method assigned
      // to a variable that is in this set.
      for ( int i = 0; i < initialWaitVars.length; i++ )
      {
         // Variables with no routing entries are skipped.
         entryList = getPoolOpManagerSet().getRoutingMap().getEntryListForVar( initialWaitVars[i] );
         if ( entryList == null )
         {
            continue;
         }

         for ( int j = 0; j < entryList.size(); j++ )
         {
            // Get the next routing info entry 
            poMgr = entryList.get( j ).getOpManager();

            // Find input method used by this variable on this op
            imdl = poMgr.getInputMethodDescList( initialWaitVars[i] );
            // An op with no input method for this variable gets no EOS for it.
            if ( imdl == null )
            {
               // This op does not have an input method for this variable
               continue;
            }

            // One EOS event goes out per input method. The work counts are raised before the event
            // is handed to the worker group, so they already include it when a worker picks it up.
            for ( int k = 0; k < imdl.size(); k++ )
            {
               imd = imdl.get( k );

               // Send one desired input per input method
               tx.incrWork();
               // Per-op work for tx is counted by the method's data and variable argument
               // positions.
               poMgr.incrTxWork( tx, imd.getDataArgPos(), imd.getVarArgPos() ); 
               poMgr.getWorkerGroup().
                     assignWork( Allocator.createEosStreamEvent( tx, poMgr, imd ) );
            }
         }

      }

      return;
   }

   // --------------------------------------------------------------------------
   // Exception handling methods for run-time errors 
   // --------------------------------------------------------------------------

   /** Get run-time exception list for a transaction */
   public PrideliaExceptionList  getRuntimeExceptions( Transaction tx )
   {
      // Errors from operator cleanup during shutdown are stored under a null transaction, not
      // under any tx.
      return getExceptionMap().getExceptionList( tx );
   }

   /** Add an exception to the run-time exception list for a transaction */
   public void addException( Transaction tx, PrideliaException xPtr )
   {
      getExceptionMap().addException( tx, xPtr );
      return;
   }
}
