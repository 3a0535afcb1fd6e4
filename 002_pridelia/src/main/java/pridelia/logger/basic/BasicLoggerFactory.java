/*
 * Creates a BasicLogger from the given arguments; a period of 1 or more also starts that logger's
 * drain thread.
 */
package pridelia.logger.basic;

import pridelia.api.Logger;
import pridelia.api.LoggerFactory;
import pridelia.api.PrideliaSystem;

/**
 * allocates basic loggers
 */

public class BasicLoggerFactory implements LoggerFactory {

    public Logger createLogger( PrideliaSystem ts, String logFile, int period, 
				int level, boolean append ) {
	return new BasicLogger( ts, logFile, period, level, append );
    }

}
