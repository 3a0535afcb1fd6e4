package pridelia.api;

/**
  * This class is used to represent an operator's profile.  This
  * profile is used by internal Pridelia components in
  * order to customize the optimization and execution of plans.
  */
public class OperatorProfile{
	/**
	  * Is TRUE if this operator has CPU-bound processing
	  * associated with it; FALSE, otherwise.  Defaults to TRUE.
	  */
	protected boolean m_cpuBound;
	/**
          * Will be TRUE if this operator has any observable side
	  * effects to the external system; FALSE, otherwise.  Defaults
	  * to FALSE.
	  */
	protected boolean m_sideEffects;

	/**
	  * Initialized the fields for this object to their defaults:
	  * the object's processing is CPU-bound (because that is the
	  * most restrictive assumption) and does not have observable
	  * side effects.
	  */
	public OperatorProfile()
	{
		// CPU-bound is the default because it is the most restrictive assumption when the
		// optimizer decides how to schedule an operator.
		setCpuBound(true);
		// Operators are assumed to have no side effects unless they declare them, so any operator
		// that does have them must call setHasSideEffects(true).
		setHasSideEffects(false);
	}

	/**
	  * Returns TRUE if this operator has CPU-bound processing
	  * associated with it; FALSE, otherwise.
	  * @return TRUE if this operator has CPU-bound processing
	  * associated with it; FALSE, otherwise.
	  */
	public boolean isCpuBound(){
		return m_cpuBound;
	}

	/**
	  * Sets whether or not this operator has CPU-bound work to 
	  * be performed.
	  * @param cpuBound TRUE if this operator has CPU-bound processing
	  * associated with it; FALSE, otherwise.
	  */
	public void setCpuBound(boolean cpuBound){
		m_cpuBound = cpuBound;
	}

	/**
	  * Returns TRUE if this operator has observable side
	  * effects associated with it; FALSE, otherwise.
	  * @return TRUE if this operator has observable side
	  * effects associated with it; FALSE, otherwise.
	  */
	public boolean hasSideEffects(){
		return m_sideEffects;
	}

	/**
	  * Sets the whether or not this operator has side effects.
          * @param sideEffects TRUE if this operator has side
	  * effects associated with it; FALSE, otherwise.
	  */
	public void setHasSideEffects(boolean sideEffects){
		m_sideEffects=sideEffects;
	}
}
