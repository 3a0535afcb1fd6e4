/*
 * Base type for executor events; each subclass must supply its own toString.
 */
package pridelia.executor.pool;

public abstract class DispatchableEvent
{
    // methods:
    public abstract String toString();
}
