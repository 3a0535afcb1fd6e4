/*
 * Keeps one Queue of streamed objects per Transaction. The queue is created under the object's
 * lock on the first put, get or peek. Reading an EOS object removes that transaction's queue, so a
 * later call starts a fresh one.
 */
package pridelia.executor.pool;

import pridelia.api.Queue;
import pridelia.api.StreamableDataObject;
import pridelia.api.Transaction;

/** 
 * This class is responsible for storing/retrieving the
 * <StreamableDataObjects> associated with a particular
 * Transaction.
 * 
 *
 *
 **/
public class PlanOutputQueue extends TransactionQueueMap
{
protected synchronized Queue getOrCreateQueue(Transaction t_tx)
{
	Queue tq = get(t_tx);
	if (tq == null)
	{
		tq = new Queue();
		add(t_tx,tq);
	}
	return(tq);
}

public void putObject(Transaction t_tx, StreamableDataObject t_sdo)
{
	Queue tq = getOrCreateQueue(t_tx);
	tq.putObject(t_sdo);
}

public void putEOS(Transaction t_tx)
{
	Queue tq = getOrCreateQueue(t_tx);
	// EOS markers come from Allocator so that getObject can recognize them by type as EosObject.
	tq.putObject(Allocator.createEosObject());
}

public StreamableDataObject getObject(Transaction t_tx)
{
	Queue tq = getOrCreateQueue(t_tx);
	StreamableDataObject ret = (StreamableDataObject) tq.getObject();
	if (ret instanceof EosObject)
		remove(t_tx);
	// A null read only prints the queue's read position to stdout. The null is still returned to
	// the caller.
	if (ret == null)
		System.out.println("Queue stats "+tq.getCurrentReadPos());
	return(ret);
}

public StreamableDataObject peekObject(Transaction t_tx)
{
	Queue tq = getOrCreateQueue(t_tx);
	StreamableDataObject ret = (StreamableDataObject) tq.peekObject();
	return(ret);
}

public Queue removeQueue(Transaction t_tx)
{ return(remove(t_tx)); }
}
