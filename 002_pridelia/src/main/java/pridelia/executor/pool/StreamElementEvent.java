package pridelia.executor.pool;

import java.lang.reflect.Method;

import pridelia.api.Poolable;
import pridelia.api.StreamableDataObject;
import pridelia.api.Transaction;

/**
 * A data arrival on an operator input: the event carries the object to hand to the
 * operator's data method.
 */
public class StreamElementEvent extends StreamEvent implements Poolable
{
    protected StreamableDataObject m_obj;

    public StreamElementEvent()
    {
    }

    public void initContents
        (Transaction tx, StreamableDataObject data, PoolOpManager mgr,
         Method invokeMethod, int argPos, int varArgPos, int waitAnyMask)
    {
        initStreamEvent(tx, mgr, invokeMethod, argPos, varArgPos, waitAnyMask);
        m_obj = data;
    }

    public void clearContents()
    {
        // Clearing every field drops the references a pooled event would otherwise keep to its
        // transaction, manager, method and data object until it is next initialised.
        initStreamEvent(null, null, null, 0, 0, 0);
        m_obj = null;
    }

    public StreamableDataObject getObject()
    {
        return m_obj;
    }

    public String toString()
    {
        return eventString("StreamElementEvent");
    }
}
