package pridelia.api;

import java.io.Serializable;

/** 
  * This is the base-class for all operator definitions.  It serves
  * as a common denominator that can be used by pipeline code, such
  * as scheduling and optimization code, as well as any operator 
  * descriptions created through the XML/Plan interface.
  */
public abstract class Operator implements Serializable
{
	////////////////////
	//
	// Private Elements
	//
	////////////////////

	private OperatorManager m_mgr = null;

	/**
	 * A single static profile is shared by every operator, so changing it through a setter affects
	 * all operators that do not override getOperatorProfile().
	 */
	private static OperatorProfile m_defOpProf = new OperatorProfile();

	// the registry node that contains all operator information, 
	// for the purpose of retrieving configuration information
	private static final String OPERATORS_STR = "operators";

	////////////////////
	//
	// Public Methods
	//
	////////////////////

	/**
	  * Returns this operator's default operator profile.
	  * @returns this operator's default operator profile.
	  */
	public OperatorProfile getDefaultOperatorProfile(){
		return m_defOpProf;
	}

	/**
	  * Used to set the mgr that will be used by this
	  * operator during runtime.
	  */
	public void setManager(OperatorManager mgr){
		m_mgr = mgr;
	}

	/**
	  * Returns the Manager object associated with this
	  * operator.  This object can be cast to the specific
	  * type associated with the appropriate base class
	  * so that all appropriate methods are directly callable.
	  */
	public OperatorManager getManager(){
		return m_mgr;
	}

	/**
	  * Returns the current Pridelia system registry.
	  * @return the current Pridelia system registry.
	  */
	public Registry getRegistry()
	{
		return PrideliaSystem.getRegistry();
	}

	/**
	  * 
	  * Returns the registry value, if one matches the key 
	  * specified.  Note the following ordering of attempts 
	  * on behalf of this method to resolve the argument key:<br/>
	  * String val = null;<br/>
	  * val = getRegistry().getValue("//$plan/operators/$instance/"+key);<br/>
	  * if ( val == null)<br/>
	  * val = getRegistry().getValue("//$plan/operators/" + key);<br/>
	  * if ( val == null)<br/>
	  * val = getRegistry().getValue("//operators/$op/" + key);<br/>
	  * if ( val == null)<br/>
	  * val = getRegistry().getValue("/operators/" + key);<br/>
	  * return val;<br/>
	  * @param key the attribute to search for
	  * @return the resolved value, based on the instance
	  * name and operator name.
	  */
	private Serializable getRegistryValue(String key)
	{
		// Resolution runs from most specific to most general: plan plus instance, then plan-wide,
		// then operator name, then global. The first non-null value wins.
		Serializable oReturn = null;

		// try instance + operator name first
		oReturn = getRegistry().getValue
			( "//"
			+ getPlanName()
			+ "/"
			+ OPERATORS_STR
			+ "/"
			+ getInstanceName()
			+ "/"
			+ key );
		
		// if it doesn't exist, try only the plan's operators node
		if ( oReturn == null)
			oReturn = getRegistry().getValue
				( "//"
				+ getPlanName()
				+ "/"
				+ OPERATORS_STR
				+ "/"
				+ key );

		// if it still doesn't exist, look for / // 
		// notation
		if ( oReturn == null)
			oReturn = getRegistry().getValue
				( "//"
				+ OPERATORS_STR
				+ "/"
				+ getName()
				+ "/"
				+ key );

		// if it still doesn't exist, return the most general value
		if ( oReturn == null)
			oReturn = getRegistry().getValue
				( "/"
				+ OPERATORS_STR
				+ "/"
				+ key );

		return oReturn;
	}

	/**
	  * Returns the integer value of the specific registry
	  * attribute, if a node exists that matches that given name.
	  * Otherwise, that value is returned.
	  * @return the integer value of the specific registry
	  * attribute, if a node exists that matches that given name.
	  * Otherwise, the value defValue is returned.
	  */
	public int getRegistryValueAsInt(String key, int defValue)
	{
		return PrideliaUtil.toInt(getRegistryValue(key), defValue);
	}

	/**
	  * Returns the double value of the specific registry
	  * attribute, if a node exists that matches that given name.
	  * Otherwise, that value is returned.
	  * @return the double value of the specific registry
	  * attribute, if a node exists that matches that given name.
	  * Otherwise, the value defValue is returned.
	  */
	public double getRegistryValueAsDouble(String key, double defValue)
	{
		return PrideliaUtil.toDouble(getRegistryValue(key), defValue);
	}

	/**
	  * Returns the boolean value of the specific registry
	  * attribute, if a node exists that matches that given name.
	  * Otherwise, that value is returned.
	  * @return the boolean value of the specific registry
	  * attribute, if a node exists that matches that given name.
	  * Otherwise, the value defValue is returned.
	  */
	public boolean getRegistryValueAsBoolean(String key, boolean defValue)
	{
		// Only "true" or "false" (case-insensitive) is a value; anything else yields defValue.
		return PrideliaUtil.toBoolean(getRegistryValue(key), defValue);
	}

	/**
	  * Returns the string value of the specific registry
	  * attribute, if a node exists that matches that given name.
	  * Otherwise, that value is returned.
	  * @return the string value of the specific registry
	  * attribute, if a node exists that matches that given name.
	  * Otherwise, the value defValue is returned.
	  */
	public String getRegistryValueAsString(String key, String defValue)
	{
		Serializable oValue = getRegistryValue(key);
		return (oValue == null)
			? defValue
			: oValue.toString();
	}

	/**
	  * Returns the operator state for the given tx.
	  * @return the operator state for the given tx.
	  */
	public OperatorState getState(Transaction tx){
		// Every state accessor requires setManager() to have been called first; otherwise
		// getManager() is null and the call throws.
		return getManager().getStateManager(tx).getState();
	}

	/**
	  * Returns the locked operator state for the given tx.
	  * @return the locked operator state for the given tx.
	  */
	public OperatorState getLockedState(Transaction tx,Lock lock){
		return getManager().getStateManager(tx).getLockedState(lock);
	}

	/**
	  * Returns a granted lock.
	  * @return a granted lock.
	  */
	public Lock lockState(Transaction tx){
		return getManager().getStateManager(tx).lockState();
	}

	/**
	  * Unlocks the lock
	  */
	public void unlockState(Transaction tx,Lock lock){
		getManager().getStateManager(tx).unlockState(lock);
	}

	/**
	  * Sets the operator state for the given tx.
	  */
	public void setState(Transaction tx, Lock lock, OperatorState s){
		getManager().getStateManager(tx).setState(lock,s);
	}		

	/**
	  * Creates state that was previously uninitialized during
	  * a prior call to {@link #on_init}.
	  * @param tx the current transaction object.
	  * @param s the state object to associate with this operator
	  * and transaction.
	  */
	public void createState(Transaction tx,OperatorState s){
		// Lock, set and unlock make the update atomic; the lock is released even if setState
		// throws.
		Lock lock = lockState(tx);
		try {
			setState(tx,lock,s);
		} finally {
			unlockState(tx,lock);
		}
	}

	/**
	  * Returns the name of the current plan using this operator.
	  * @return the name of the current plan using this operator.
	  */
	public String getPlanName(){
		return getManager().getPlanName();
	}

	/**
	  * Returns the name of the current operator instance.
	  * @return the name of the current operator instance.
	  */
	public String getInstanceName(){
		return getManager().getInstanceName();
	}

    	/**
    	  * Returns the name of this operator.
    	  * @return the name of this operator.
    	  */
    	public String getName(){
		return getManager().getOperatorName();
    	}

	/**
	  * Returns the descriptions for this object's inputs.
	  * @return the descriptions for this object's inputs.
	  */
	public abstract QueueDesc [] getInputs();

	/** 
	  * Returns the names for this object's outputs.
	  * @return the names for this object's outputs.
	  */
	public abstract QueueDesc [] getOutputs();

	/**
	  * Logs an information string to the default system log file, 
	  * if the debugging level assigned is at least the level 
	  * assigned in the system configuration file.
	  * @param debugLevel value that must be equal to or greater 
	  * than the debugging level specified in the system configuration
	  * file in order to log the information.
	  * @param msg the information string to log to disk.
	  * @see TConst for the various log levels that can be used.
	  */
	public void log(int debugLevel, String msg)
	{
		// The instance name prefixes every line so that output from several instances can be told
		// apart.
		String instName = getInstanceName() + ":";
		PrideliaUtil.log(debugLevel, instName + msg);
	}

	/**
	  * Returns TRUE if the input log level is at least as 
	  * verbose as the system log level; FALSE, otherwise.
	  * @param debugLevel the log level to compare against 
	  * the system log level.
	  * @return TRUE if the input log level is at least as 
	  * verbose as the system log level; FALSE, otherwise.
	  * @see TConst for the various log levels that can be used.
	  */
	public boolean logLevelEq(int debugLevel)
	{
		return PrideliaUtil.logLevelEq(debugLevel);
	}

	/**
	  * Requests for the current transaction to be aborted by 
	  * the executor.
	  */
	public void abortTransaction(Transaction tx)
	{
		getManager().abortTransaction(tx);
	}

	/**
	  * Called at the time a transaction is aborted.
	  * @param   tx the current transaction object.
	  * @param   originator the throwable originator of the init, if it exists; NULL,
	  * otherwise.
	  * @exception OperatorException thrown if the operator encounters problems
	  * in processing the transaction.
	  */
	public void on_tx_abort(Transaction tx, Throwable originator)
		throws OperatorException
	{
		///////////
		// Note that this method is intentionally empty; not all operators
		// will need this method.
		///////////
	}

	/**
	  * This method is invoked immediately after an operator
	  * has been created for execution.  It can be used to initialize
	  * global static resources that will be held for the duration of
	  * a session.
	  * @param p the plan that is being instantiated.
	  */
	public void on_creation(LoadedPlan p)
		throws OperatorException
	{
		///////////
		// Note that this method is intentionally empty; not all operators
		// will need this method.
		///////////
	}

	/**
	  * Used to end all static global resources that were
	  * requested during the session start for this operator.
	  */
	public void on_destruction(LoadedPlan p)
		throws OperatorException
	{
		///////////
		// Note that this method is intentionally empty; not all operators
		// will need this method.
		///////////
	}

	/**
	  * Initializes the operator state for the given transaction.  The
	  * on_init() and on_final() methods together allow the developer to
	  * perform tasks at the beginning and end of each transaction.  
	  * Keep-alive connections and the like can be handled here.
	  * @param   tx the Transaction object associated with this request.
	  * @param   inArgs the input set of arguments used to initialize the operator
	  * @param   outArgs the output set of arguments used to 
	  * initialize the operator
	  */
	public abstract void on_init(Transaction tx, InputArgSet inArgs, OutputArgSet outArgs)
		throws OperatorException;

	/**
	  * Clean up resources held for the argument transaction.
	  */
	public abstract void on_final(Transaction tx)
		throws OperatorException;

	/**
	  * Returns a profile specific to this instance of this operator.
	  * @returns a profile specific to this instance of this operator.
	  */
	public OperatorProfile getOperatorProfile()
	{
		// Subclasses override this to describe themselves; otherwise the shared default is
		// returned.
		return getDefaultOperatorProfile();
	}

	/**
	  * Returns the plan state associated with this plan.
	  * @return the plan state associated with this plan.
	  */
	public PlanState getPlanState()
	{
		// Plan state is shared by every operator and transaction in the plan, unlike the
		// per-transaction operator state above.
		return getManager().getLoadedPlan().getPlanStateManager().getState();
	}

	/**
	  * Returns the locked plan state associated with this plan.
	  * @return the locked plan state associated with this plan.
	  */
	public PlanState getLockedPlanState(Lock l)
	{
		return getManager().getLoadedPlan().getPlanStateManager().getLockedState(l);
	}

	/**
	  * Returns a granted lock.
	  * @return a granted lock.
	  */
	public Lock lockPlanState()
	{
		// The plan lock blocks until it is free and must be released with unlockPlanState.
		return getManager().getLoadedPlan().getPlanStateManager().lockState();
	}

	/**
	  * Unlocks the lock
	  */
	public void unlockPlanState(Lock l)
	{
		getManager().getLoadedPlan().getPlanStateManager().unlockState(l);
	}
}
