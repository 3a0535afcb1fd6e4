package pridelia.api;

/**
  * This class is used to represent all exceptions generated
  * by a particular operator.  A core exception can be wrapped
  * by this exception, if necessary, for debugging purposes.
  */
public class OperatorException extends PrideliaException
{
	protected Throwable m_cThrowable;

	/**
	  * Used to create an OperatorException without a core
	  * throwable associated with it.  This constructor should
	  * be used only when the current context naturally is not
	  * associated with an exception.
	  * @param msg this exception's message.
	  */
	public OperatorException(String msg)
	{
		super(msg);
		// A null core throwable marks the exception as having no cause, which hasCoreThrowable()
		// reports.
		setCoreThrowable(null);
	}
	
	/**
	  * Used to create an OperatorException with a core
	  * throwable associated with it.  This constructor
	  * should be used whenever possible, since the core
	  * exception can be returned by the user.
	  * @param e the underlying core exception.
	  * @param msg this exception's message.
	  */
	public OperatorException(Throwable e, String msg)
	{
		super(e, msg);
		// e may be null, which leaves this exception in the same state as the message-only
		// constructor.
		setCoreThrowable(e);
	}

	/**
	  * Sets the core exception for this exception.
	  * @param e the underlying core exception.
	  */
	protected void setCoreThrowable(Throwable e)
	{
		m_cThrowable = e;
	}

	/**
	  * Returns the core exception that triggered this
	  * exception to be thrown.
	  * @return the core exception that triggered this
	  * exception to be thrown.
	  */
	public Throwable getCoreThrowable()
	{
		return m_cThrowable;
	}

	/**
	  * Returns true if this OperatorException was created with
	  * a core throwable association.
	  * @return true if this OperatorException was created with
	  * a core throwable association.
	  */
	public boolean hasCoreThrowable(){
		// This returns false both for the message-only constructor and for an explicit null cause.
		return m_cThrowable!=null;
	}
}
