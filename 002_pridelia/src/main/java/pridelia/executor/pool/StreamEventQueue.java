package pridelia.executor.pool;

import java.util.ArrayList;

import pridelia.api.Queue;

/**
 * A FIFO of stream events holding up to a given number of them (the WorkQueue's wait list).
 */
public class StreamEventQueue extends Queue
{
    public StreamEventQueue(int waitListSize)
    {
        super(waitListSize);
    }

    /** Returns the oldest event, waiting until there is one. */
    public Object getNextEvent()
    {
        return getObject();
    }

    /** Removes and returns every event pending now, oldest first; an empty array if none. */
    public synchronized Object[] getAllEvents()
    {
        ArrayList ret = new ArrayList();
        // Drains until getObjectOrNull reports nothing pending. Holding this object's lock keeps
        // two drains from interleaving.
        for (Object o = getObjectOrNull(); o != null; o = getObjectOrNull())
        {
            ret.add(o);
        }
        return ret.toArray();
    }
}
