package pridelia.executor.pool;

import java.util.ArrayList;

import pridelia.api.Poolable;

/**
 * Holds the events that reach an operator, for one transaction, before its firing rule lets it
 * fire; they are replayed in arrival order when it first fires.
 */
public class StreamEventBuffer implements Poolable
{
    protected ArrayList m_evs;

    public StreamEventBuffer()
    {
        m_evs = new ArrayList();
    }

    /** The size is the initial capacity; the buffer grows past it. */
    public synchronized void initContents(int size)
    {
        // The preallocation is capped at 64, so a large size does not reserve a large array up
        // front. A negative size makes the ArrayList constructor throw.
        m_evs = new ArrayList(Math.min(size, 64));
    }

    public synchronized void clearContents()
    {
        m_evs.clear();
    }

    public synchronized void buffer(StreamEvent se)
    {
        m_evs.add(se);
    }

    /**
     * Empties the buffer.
     * @return the buffered events in arrival order, or null when none were buffered
     */
    public synchronized StreamEvent[] clearBuffer()
    {
        if (m_evs.isEmpty())
        {
            return null;
        }
        StreamEvent[] ret = (StreamEvent[]) m_evs.toArray(Allocator.createStreamEventArray(m_evs.size()));
        // Copying and clearing happen under one lock, so an event buffered concurrently lands in
        // this array or the next one and is never lost.
        m_evs.clear();
        return ret;
    }
}
