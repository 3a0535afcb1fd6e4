package pridelia.executor.pool;

import pridelia.api.Executor;
import pridelia.api.ExecutorFactory;
import pridelia.api.PrideliaException;
import pridelia.api.PrideliaSystem;

public class PoolExecutorFactory implements ExecutorFactory
{
	public PoolExecutorFactory()
	{
		// no-args constructor
	}

	public Executor createExecutor( PrideliaSystem lhs ) throws PrideliaException
	{
		PoolExecutor pe = null;

		// Any exception from construction, checked or unchecked, is wrapped in a PrideliaException
		// that keeps the cause.
		try
		{
			pe = new PoolExecutor( lhs );
		}

		catch ( Exception x )
		{
			throw new PrideliaException( x, "Error during creation of pool executor." );
		}

		return pe;
	}
}
