/*
 * For each in_rel tuple, reads the attribute named by the first value of the attr tuple, casts it
 * to an embedded Relation and sends every tuple of that relation to out_rel. Until the name
 * arrives, input tuples wait in the state buffer. on_attr stores the name and flushes the buffer
 * through unpack, and later tuples are unpacked as they arrive. The output end marker is sent only
 * in on_final.
 */
import java.util.ArrayList;
import java.util.Iterator;

import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Relation;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

/**
 * Unpacks the relation embedded in an attribute of each input tuple.
 */
public class OpUnpack
extends Operator
{
	private class State
		implements OperatorState
	{
		public OutputArg				outArg;
		/**
		 * Null until on_attr runs; on_in_rel checks it to choose between buffering and unpacking.
		 */
		public String					attrName;
		public ArrayList				buffer;
		public boolean					done;
	}

	public QueueDesc[] getInputs ()
	{
		return(new QueueDesc[]
		{
			new QueueDesc("in_rel", 1),
			new QueueDesc("attr", 1)
		});
	}

	public QueueDesc[] getOutputs ()
	{
		return(new QueueDesc[]
		{
			new QueueDesc("out_rel", 1)
		});
	}

	public void on_init(Transaction t, 
											InputArgSet inArgs, OutputArgSet outArgs)
		throws OperatorException
	{
		State local = new State();

		local.outArg = outArgs.getArg("out_rel");
		local.buffer = new ArrayList();

		Lock lock = lockState(t);
		setState(t, lock, local);
		unlockState(t, lock);
	}

	public void on_in_rel(Transaction trans, InputArg input)
		throws OperatorException
	{
		Lock lock = lockState(trans);
		State local = (State)getLockedState(trans, lock);

		Tuple t = (Tuple) input.getObject();

		if (local.attrName == null)
			local.buffer.add(t);
		else
			unpack(trans, t, local.attrName, local.outArg);

		unlockState(trans, lock);
	}

	public void on_in_rel_EOS(Transaction trans)
		throws OperatorException
	{
	}

	public void on_attr(Transaction trans, InputArg input)
		throws OperatorException
	{
		Lock lock = lockState(trans);
		State local = (State)getLockedState(trans, lock);

		Tuple t = (Tuple) input.getObject();
		// The first value of the tuple is the attribute name.
		local.attrName = t.getValueAtPosition(0).toString();
		// Tuples buffered before the name arrived are sent now, ahead of any later in_rel tuple.
		processBuffer(local, trans);

		unlockState(trans, lock);
	}

	public void on_attr_EOS(Transaction trans)
		throws OperatorException
	{}

  /**
   * A missing attribute, or a value that is not a Relation, is rethrown as OperatorException. The
   * embedded tuples are sent in the iteration order of the relation's tuple set, and an empty
   * relation sends nothing.
   */
  void unpack(Transaction trans, Tuple t, String attrName, OutputArg outArg)
    throws OperatorException
  {
		Relation r = null;
		try
		{
			t.getValue(attrName);
			r = (Relation) t.getValue(attrName);
		}
		catch (Exception e)
		{
			throw new OperatorException(e, "Getting embedded relation failed.");
		}

		Iterator it = r.getTupleSet().iterator();
		while(it.hasNext())
		{
			Tuple tempT = (Tuple)it.next();
			outArg.putObject(trans, tempT);
		}
  }

	void processBuffer(State local,
										 Transaction trans)
		throws OperatorException
	{
		Object[] buffer = local.buffer.toArray();
		for (int i=0; i<buffer.length; i++)
			unpack(trans, (Tuple)buffer[i], local.attrName, local.outArg);
		// Clearing the buffer stops tuples that were already unpacked from being sent again by a
		// later flush.
		local.buffer.clear();
	}

	public void on_final(Transaction t)
		throws OperatorException
	{
		Lock lock = lockState(t);
		State local = (State)getLockedState(t, lock);

		local.outArg.putEOS(t);
		unlockState(t, lock);
	}
}
