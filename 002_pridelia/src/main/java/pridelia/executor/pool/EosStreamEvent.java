/*
 * Stream event with no data element, set up entirely by initStreamEvent from the transaction,
 * manager, method, positions and wait-any mask; toString labels it EosStreamEvent.
 */
package pridelia.executor.pool;

import java.lang.reflect.Method;

import pridelia.api.Transaction;

public class EosStreamEvent extends StreamEvent
{
    // constructors
    public EosStreamEvent
        (Transaction tx, PoolOpManager mgr, Method invokeEosMethod,
         int argPos, int varArgPos, int waitAnyMask)
    {
        initStreamEvent
            (tx, mgr, invokeEosMethod, argPos, varArgPos, waitAnyMask);
    }

    public String toString()
    {
        return eventString("EosStreamEvent");
    }
}
