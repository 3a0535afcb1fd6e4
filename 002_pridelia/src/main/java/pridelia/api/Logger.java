package pridelia.api;

/**
  * This interface declares all the methods that are
  * allowable for Pridelia loggers.
  */
public interface Logger extends Component, Runnable {

	/**
	  * Sets the current log file to the one specified.
	  * @param filename the log filename to use
	  * @param clobber true if the file should be clobbered;
	  * false, otherwise.
	  */
	public void setLogfile(String filename, boolean clobber);
	
	/**
	  * Sets the period of time between flushes.
	  * @param period the period of time between flushes.
	  */
	public void setPeriod(int period);

	/**
	  * Sets the new system debugging level.  As a result, all
	  * subsequent attempts to log data will reflect the new
	  * default level, not the existing one.  This method takes
	  * effect immediately.
	  * @param newLevel the debugging level to use.
	  * @see TConst for relevant debug levels.
	  */
	public void setLevel(int newLevel);
	
	/**
	  * Returns the current version of the system debugging level.
	  * @return the current version of the system debugging level. 
	  * @see TConst for relevant debug levels.
	  */
    public int getLevel();

	/**
	  * Logs the given string to the log file if the argument
	  * level is not less than the current default debugging
	  * level.  If it is, it suppresses the string.  The debug
	  * output level helps developers fine-tune debugging levels
	  * for certain classes during development.<br/>
	  * logLevelEq() can be used to ensure that expensive toString()
	  * invocations are not wasted.
	  * <p>
	  * Note that there is no corresponding method that takes only an
	  * exception.  This is because a caller might want to encapsulate
	  * an exception with additional information; in that case, he
	  * must open the buffer that will be used by the logger.  As a
	  * result, he might as well print the exception directly.
	  * @param debugLevel the specific debugging level for this string.
	  * @param msg the message to log to the debug output stream.
	  * @see TConst for relevant debug levels.
	  */
	public void log(int debugLevel, String msg);

	/**
	  * Used to flush all buffers and files associated with
	  * log files used by this Logger.  This method is typically
	  * invoked on a log shutdown.
	  */
	public void flush();
}
