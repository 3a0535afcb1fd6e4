package pridelia.api;

/**
  * This interface creates loggers for the system.  
  */
public interface LoggerFactory {
	/**
	  * Creates a Logger object for the system.
	  * @param   sys the system to use for this logger.
	  * @param   logfile the file to use for storing information
	  * @param   period the period of time between flushes
	  * @param   debugLevel the debug level to use for this logger.
	  * @param   fThrows true if this method should report errors
	  * when the logfile cannot be used; false otherwise.
	  * @return  a Logger object for the system.
	  * @see TConst for relevant debug levels.
	  */
	public Logger createLogger(PrideliaSystem sys, String logfile, int period, int debugLevel, boolean fThrows);
}
