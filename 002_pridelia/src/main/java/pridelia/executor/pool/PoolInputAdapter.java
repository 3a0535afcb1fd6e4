package pridelia.executor.pool;

import pridelia.api.InputAdapter;
import pridelia.api.StreamableDataObject;
import pridelia.api.PrideliaException;
import pridelia.api.Transaction;

/**
 * PoolInputAdapter is the implementation of the InputAdapter
 * interface for a thread pool executor in a Pridelia system.
 * <p>
 * Basically this just moves the data out of the StreamableDataObjects
 * passed to it into a PoolOutputArg that is used inside the executor
 * to move data into an op from some external source.
 * <p>
 * In this implementation there will be a PoolInputAdapter object that
 * is associated with each incoming variable in the plan.
 */
public class PoolInputAdapter implements InputAdapter
{
	/**
	 * There is one adapter per incoming plan variable, and its PoolOutputArg is built from that
	 * variable's routing entries.
	 */
	protected PoolOutputArg m_arg;
	protected String m_nm;

	public PoolInputAdapter( String varName, RoutingMapEntryList opmgrs )
	{
		setName( varName );
		setArg( new PoolOutputArg( opmgrs ) );

		return;
	}

	public String getName()
	{
		return m_nm;
	}

	protected void setName( String nm )
	{
		m_nm = nm;
	}

	protected PoolOutputArg getArg()
	{
		return m_arg;
	}

	protected void setArg( PoolOutputArg arg )
	{
		m_arg = arg;
	}

	/**
	 * Put a StreamableDataObject object into this PoolInputAdapter for
	 * later use by an operator. Convert to internal PoolOutputArg for
	 * use inside Executor.
	 *
	 * @param tx is the transaction that is using this adapter
	 * @param arg is the arg with the streamable data to put in the adapter
	 */
	public void putObject( Transaction tx, StreamableDataObject arg ) throws PrideliaException
	{
		// Any exception here, unchecked ones included, is rethrown as a PrideliaException whose
		// message names the transaction.
		try
		{
			getArg().putObject( tx, arg );
		}

		catch ( Exception x )
		{
			String msg = "Could not put Object for tx=[" + tx + "]";
			throw new PrideliaException( msg );
		}

		return;
	}

	/**
	 * Put an end of stream token on this PoolInputAdapter, indicating
	 * that no more data is available on this stream.
	 *
	 * @param tx is the transaction the executor is running for this invocation
	 */
	public void putEOS( Transaction tx ) throws PrideliaException
	{
		try
		{
			// The EOS marks the end of this variable's stream for tx, and marshalInputData sends
			// it once, after the last tuple.
			getArg().putEOS( tx );
		}

		catch ( Exception x )
		{
			String msg = "Could not put EOS for tx=[" + tx + "]";
			throw new PrideliaException( msg );
		}

		return;
	}

	/**
	 * A null array gives null back. Every non-null element must be a PoolInputAdapter or the cast
	 * throws ClassCastException, and null elements are copied as null.
	 */
	public static PoolInputAdapter[] castArray( Object [] oa )
	{
		PoolInputAdapter [] piA = null;

		if ( oa == null )
		{
			return null;
		}

		piA = new PoolInputAdapter[oa.length];

		for ( int i = 0; i < oa.length; i++ )
		{
			piA[i] = ( PoolInputAdapter ) oa[i];
		}

		return piA;
	}
}
