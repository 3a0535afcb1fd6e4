/*
 * Poolable holder for one StreamableDataObject. initContents sets the object and clearContents
 * drops it.
 */
package pridelia.executor.pool;

import pridelia.api.InputArg;
import pridelia.api.Poolable;
import pridelia.api.StreamableDataObject;

public class PoolInputArg implements InputArg, Poolable
{
	protected StreamableDataObject   m_sdo;

	public PoolInputArg()
	{
		// A new instance holds nothing, so getObject returns null until initContents is called.
		clearContents();

		return;
	}

	public void initContents( StreamableDataObject sdo )
	{
		m_sdo = sdo;

		return;
	}

	public void clearContents()
	{
		m_sdo = null;

		return;
	}

	public StreamableDataObject  getObject()
	{
		return m_sdo;
	}
}
