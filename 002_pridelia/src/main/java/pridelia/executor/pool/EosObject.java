/*
 * Stream data object with no payload: clone makes a new instance, and it is never speculative.
 */
package pridelia.executor.pool;

import pridelia.api.StreamableDataObject;

public class EosObject implements StreamableDataObject
{
    // constructors:
    public EosObject()
    {}

    // methods:
    public Object clone()
    {
        return new EosObject();
    }

    public boolean isSpeculative()
    {
        return false;
    }
}
