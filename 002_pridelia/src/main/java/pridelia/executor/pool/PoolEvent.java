package pridelia.executor.pool;

import pridelia.api.PrideliaEvent;

/**
 * A PoolEvent in this Executor is a PrideliaEvent.
 */
public interface PoolEvent extends PrideliaEvent
{
}
