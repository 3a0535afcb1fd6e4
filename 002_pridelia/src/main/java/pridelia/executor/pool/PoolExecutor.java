package pridelia.executor.pool;

import pridelia.api.Executor;
import pridelia.api.LoadedPlan;
import pridelia.api.PlanDesc;
import pridelia.api.PlanImage;
import pridelia.api.PrideliaException;
import pridelia.api.PrideliaSystem;
import pridelia.api.PrideliaUtil;

/**
 * A thread pool implementation of the Pridelia Executor.
 */
public class PoolExecutor implements Executor
{
	protected PrideliaSystem m_sys;
	protected LoadedPlanMap m_lpm;
	protected WorkerProfileDescList m_wpdl;
	protected WorkerBin m_wb;
	protected AdminThread m_at;

	/**
	 * The system is handed to PSysUtil before any of the registry reads below, which go through
	 * PSysUtil.
	 */
	public PoolExecutor( PrideliaSystem sys ) throws PrideliaException
	{
		String s = null;
		String s2 = null;

		// Set PrideliaSystem object into the system we are building
		setPrideliaSystem( sys );

		// Initialize Resource Allocator (meta-object factory) for system
		Allocator.init();

		// Set LoadedPlanMap
		setLoadedPlanMap( new LoadedPlanMap() );

		// Read worker profiles from registry
		s  = PSysUtil.getRegistry().getValueAsString( "/system/executor/pool/worker_profiles",
		                           "default=10:0" );
		// Both profile strings fall back to defaults when the registry has no value, and WorkerBin
		// receives them as read.
		s2 = PSysUtil.getRegistry().getValueAsString( "/system/executor/pool/spec_worker_profiles",
		                           PConst.rdSpecWorkerProfileStr );
		// Worker groups start only after the bin exists, and the admin thread starts last, once
		// the workers are running.
		setWorkerBin( new WorkerBin( s, s2 ) );

		// Start worker thread groups (i.e. launch worker threads).
		getWorkerBin().startWorkerGroups();

		// Start AdminThread to handle periodic administration tasks.
		AdminThread at = new AdminThread( this );
		// The thread is started before it is stored, and shutdown stops it through the stored
		// reference.
		at.start();
		setAdminThread( at );

		return;
	}

	/** Get this Executor's PrideliaSystem object */
	public PrideliaSystem getPrideliaSystem()
	{
		return m_sys;
	}

	/** Set this Executor's PrideliaSystem object */
	public void setPrideliaSystem( PrideliaSystem sys )
	{
		m_sys = sys;
		PSysUtil.setPrideliaSystem( sys );
	}

	public LoadedPlanMap getLoadedPlanMap()
	{
		return m_lpm;
	}

	protected void setLoadedPlanMap( LoadedPlanMap lpm )
	{
		m_lpm = lpm;
	}

	public WorkerBin getWorkerBin()
	{
		return m_wb;
	}

	protected void setWorkerBin( WorkerBin wb )
	{
		m_wb = wb;
	}

	public WorkerProfileDescList getWorkerProfileDescList()
	{
		return m_wpdl;
	}

	protected void setWorkerProfileDescList( WorkerProfileDescList wpdl )
	{
		m_wpdl = wpdl;
	}

	public AdminThread getAdminThread()
	{
		return m_at;
	}

	protected void setAdminThread( AdminThread at )
	{
		m_at = at;
	}

	/**
	 *  Method used to determine whether the given plan image can be run
	 *  on this executor.
	 *
	 *  @param pi is the plan image in question
	 *  @return true if it is runnable, and false if it is not
	 */
	public boolean canRun( PlanImage pi )
	{
		return ( pi instanceof PoolPlanImage );
	}

	/**
	 *  Make a PlanImage object for this particular type of Executor.
	 *
	 *  @param pd is description of the plan in question
	 *  @return PlanImage object for use with this Executor
	 *
	 *  @throws PrideliaException if there is an error making this object
	 */
	public PlanImage makeImage( PlanDesc pd ) throws PrideliaException
	{
		return new PoolPlanImage( pd );
	}

	/**
	 *  Make a PlanImage object for this particular type of Executor with
	 *  the specialized inputs supplied by the user.
	 *
	 *  @param pd is description of the plan in question
	 *  @param specInp specialized plans inputs used by this Executor to
	 *  build a 'specialized' plan image
	 *
	 *  @return PlanImage object for use with this Executor
	 *
	 *  @throws PrideliaException if there is an error making this object
	 */
	public PlanImage makeImage( PlanDesc pd, PlanDesc[] specInp )
	      throws PrideliaException
	{
		return new PoolPlanImage( pd, specInp );
	}

	/** Prepare to run the plan in a loaded plan image. */
	public LoadedPlan loadPlan( PlanImage img ) throws PrideliaException
	{
		PoolLoadedPlan lp = null;

		// instanceof is false for null, so a null image is also rejected here.
		if ( !canRun( img ) )
		{
			String msg;
			msg = "Plan image incompatible with PoolExecutor - cannot load plan.";
			throw new PrideliaException( msg );
		}

		PoolPlanImage pImg = ( PoolPlanImage ) img;
		// Building the loaded plan creates its op managers and adapters before it is registered by
		// plan name.
		lp = new PoolLoadedPlan( this, pImg );
		loadPlan( lp );

		// The message string is built only when logLevelEq(4) holds.
		if ( PrideliaUtil.logLevelEq( 4 ) )
		{
			String msg = "Loaded plan [" + lp.getPlanName() + "].";
			PrideliaUtil.log( 4, msg );
		}

		return lp;
	}

	/**
	 * Prepare to run the plan in a loaded plan
	 * This method can be called by the loadPlan( PlanImage ) of this class.
	 *
	 * @param lp - LoadedPlan object
	 *
	 * @throws PrideliaException
	 */
	public void loadPlan( LoadedPlan lp ) throws PrideliaException
	{
		String  nm;
		PoolPlanImage poImg;

		// A null plan is ignored without error.
		if ( lp == null )
		{
			return;
		}

		// Precondition: the plan's image must be a PoolPlanImage, or this cast throws
		// ClassCastException.
		poImg = ( PoolPlanImage ) lp.getPlanImage();
		nm = poImg.getDataflowGraph().getPlanName();
		getLoadedPlanMap().addPlan( nm, lp );

		return;
	}




	public boolean unloadPlan( LoadedPlan plan )
	{
		// Returns true only when the map held this plan and removePlan returned it.
		return getLoadedPlanMap().removePlan( plan ) != null;
	}

	public LoadedPlan[] getLoadedPlans()
	{
		LoadedPlanMap lpl = getLoadedPlanMap();
		// Returns null, not an empty array, when no map is set.
		return (lpl!=null)?(lpl.getLoadedPlans()):null;
	}

	public void setSystem( PrideliaSystem sys )
	{
		return;
	}

	/** Return a short string describing this Executor */
	public String getDescription()
	{
		return "thread pool model";
	}

	/**
	 * Does nothing, because the worker groups and the admin thread are already started by the
	 * constructor.
	 */
	public void run()
	{
		return;
	}

	/** Shutdown Executor and everything under it */
	public void shutdown()
	{
		// Stop AdminThread
		getAdminThread().shutdown();

		// Stop WorkerThreadGroups
		getWorkerBin().stopWorkerGroups();

		return;
	}
}
