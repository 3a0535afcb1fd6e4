/*
 * Buffers every tuple from in_data, sorts the buffer with a TupleSortComparator built from the
 * criteria text, and writes each tuple to out_data with one appended numeric attribute holding its
 * sorted position. Sorting needs three things, in any order: the end of in_data, a criteria value
 * and a new_attr name. Each of the three handlers checks for the other two, and the last one to
 * arrive calls processBuffer. processBuffer sends end of stream on out_data itself, so on_final
 * does nothing. A second criteria or new_attr value throws OperatorException.
 */
import java.util.ArrayList;
import java.util.Collections;

import pridelia.api.AttrList;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.StreamableDataObject;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class OpSort extends Operator {
	
	private class State implements OperatorState {
		public OutputArg outData;
		public ArrayList buffer;
		public String criteria;
		public String newAttr;
		/**
		 * on_in_data_EOS sets this; without it, a criteria value or name arriving early would sort
		 * a partial buffer.
		 */
		public boolean inDone;
	}

	public QueueDesc[] getInputs() {
		return new QueueDesc[] { new QueueDesc("in_data",1), new QueueDesc("criteria",1), new QueueDesc("new_attr",1) };
	}
	public QueueDesc[] getOutputs() {
		return new QueueDesc[] { new QueueDesc("out_data",1) };
	}
	public void on_init(Transaction context, InputArgSet inArgs, OutputArgSet outArgs)
	    throws OperatorException {
		State state = new State();
		state.criteria = null;
		state.newAttr = null;
		state.outData = outArgs.getArg("out_data");
		state.buffer = new ArrayList();
		state.inDone = false;
		Lock lock = this.lockState(context);
		this.setState(context, lock, state);
		unlockState(context, lock);
	}
	public void on_in_data(Transaction context, InputArg inArg) throws OperatorException {
		StreamableDataObject sdo = inArg.getObject();
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context, lock);
		state.buffer.add(sdo);
		unlockState(context, lock);
	}


	public void on_in_data_EOS(Transaction context) throws OperatorException {
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context, lock);
		state.inDone = true;
		if( state.criteria != null && state.newAttr != null ) {
			processBuffer(context,state);
		}
		unlockState(context, lock);
	}

	public void on_criteria(Transaction context, InputArg inArg) throws OperatorException {
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context, lock);
		if( state.criteria != null ) throw new OperatorException("Multiple sort criteria recieved");
		// Uses the string form of the whole received object as the criteria, not one field of it.
		state.criteria = inArg.getObject().toString();
		if( state.inDone && state.newAttr != null ) {
			processBuffer(context,state);
		}
		unlockState(context, lock);
	}

	public void on_criteria_EOS(Transaction context)
	{
	}
	public void on_new_attr(Transaction context, InputArg inArg) throws OperatorException {
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context, lock);
		if( state.newAttr != null ) throw new OperatorException("Multiple new attr names recieved");
		state.newAttr = inArg.getObject().toString();
		if( state.inDone && state.criteria != null ) {
			processBuffer(context,state);
		}
		unlockState(context, lock);
	}
	public void on_new_attr_EOS(Transaction context)
	{
	}

	private void processBuffer(Transaction context, State state) {
		Collections.sort(state.buffer,new TupleSortComparator(state.criteria));
		try {
			Object[] inData = state.buffer.toArray();
			// The appended attribute is the new_attr name, a number.
			AttrList sortAttrList = new AttrList(state.newAttr+" number");
			
			for( int i = 0; i < inData.length; i++ ) {
				// i is the tuple's index after sorting; for three tuples and newAttr "rank", the
				// appended rank values are 0, 1 and 2.
				Tuple sortTuple = new Tuple(sortAttrList,""+i);
				Tuple oldTuple = (Tuple)inData[i];
				Tuple newTuple = (Tuple)oldTuple.clone();
				newTuple.join(sortTuple);
				state.outData.putObject(context,newTuple);
			}
			state.outData.putEOS(context);
		} catch( Exception e ) {
			e.printStackTrace();
			// On any failure while sending, the stack trace is printed and end of stream is still
			// attempted; the exception does not propagate to the caller.
			try { state.outData.putEOS(context); } catch( Exception e2 ) { e2.printStackTrace(); }
		}
	}

	public void on_final(Transaction context) throws OperatorException { }


}
