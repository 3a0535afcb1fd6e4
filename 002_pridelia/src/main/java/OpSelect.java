/*
 * Filters tuples from in_data by a boolean expression read from the criteria input and writes the
 * matches to out_data. Tuples that arrive before the criteria stream ends are held in a buffer.
 * The buffer is flushed when a criteria value arrives and again when criteria ends; after that,
 * each tuple is tested as soon as it arrives. Each test parses the criteria text with QueryLexer
 * and QueryParser, then evaluates the tree against the tuple through Evaluator and SelectEnv.
 * Every handler takes the state lock before touching State and releases it afterwards, and
 * on_final closes the output.
 */
import antlr.collections.AST;

import java.io.StringReader;
import java.util.ArrayList;

import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.LoadedPlan;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class OpSelect extends Operator {
	
	//-----------------------------------------------
	//Local types/members
	//-----------------------------------------------
	
	
	private class State implements OperatorState {
		public OutputArg outData;
		/**
		 * Holds tuples that arrived before criteria input ended; processBuffer empties it.
		 */
		public ArrayList buffer;
		public boolean done;
		public String criteria;
		/**
		 * Only on_criteria_EOS sets this; from then on, on_in_data tests each tuple at once
		 * instead of buffering it.
		 */
		public boolean criteriaDone;
		public int putCount;
	}

	//-----------------------------------------------
	//Operator overrides
	//-----------------------------------------------
	
	
	public QueueDesc[] getInputs() {
		return new QueueDesc[] { new QueueDesc("in_data",1), new QueueDesc("criteria",1)  };
	}

	public QueueDesc[] getOutputs() {
		return new QueueDesc[] { new QueueDesc("out_data",1) };
	}

	public void on_creation(LoadedPlan plan) { }
	
	public void on_init(Transaction context, InputArgSet inArgs, OutputArgSet outArgs)
			throws OperatorException {
		State state = new State();
		state.outData = outArgs.getArg("out_data");
		state.criteriaDone = false;
		state.buffer = new ArrayList();
		state.putCount = 0;
		Lock lock = this.lockState(context);
		this.setState(context, lock, state);
		unlockState(context, lock);
	}

	public void on_in_data(Transaction context, InputArg inArg) throws OperatorException {
		Tuple data = (Tuple)inArg.getObject();
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context, lock);
		if (state.criteriaDone) { 
			processTuple(context, state, data);
		} else {
			state.buffer.add(data);
		}
		unlockState(context, lock);
	}
	
	public void on_in_data_EOS(Transaction context)	throws OperatorException {
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context, lock);
		if (state.criteriaDone) { 
			processBuffer(context,state);
		} 
		unlockState(context, lock);
	}

	public void on_criteria(Transaction context, InputArg inArg) throws OperatorException {
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context, lock);
		String data = ((Tuple)inArg.getObject()).getValueAtPosition(0).toString();
		// Only one criteria value is allowed; a second one throws, and the message names both
		// texts.
		if( state.criteria != null ) {
			throw new OperatorException("Multiple SELECT criteria: old=[" + state.criteria + "], new=[" + data + "].");
		}
		state.criteria = data;
		// Buffered tuples are tested against the new criteria here, but criteriaDone stays false,
		// so later tuples keep buffering until criteria ends.
		if( state.buffer.size() > 0 ) {
			this.processBuffer(context,state);
		}
		unlockState(context, lock);
	}
	
	public void on_criteria_EOS(Transaction context)	throws OperatorException {
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context, lock);
		state.criteriaDone = true;
		// If criteria ended without any value, criteria is still null and tupleMeetsCriteria
		// passes every buffered tuple.
		if( state.buffer.size() > 0 ) {
			this.processBuffer(context,state);
		}
		unlockState(context, lock);
	}
	
	private void processBuffer(Transaction context, State state)
	throws OperatorException {
		// Iterates over an array copy and then clears the list, so each buffered tuple is tested
		// once per flush.
		Object[] bufferData = state.buffer.toArray();
		for( int i = 0; i < bufferData.length; i++ ) {
			this.processTuple(context,state,(Tuple)bufferData[i]);
		}
		state.buffer.clear();
	}
	
	private void processTuple(Transaction context, State state, Tuple data) 
	throws OperatorException {
		if( this.tupleMeetsCriteria(state,data) ) {
			state.outData.putObject(context,data);
			state.putCount++;
		}
	}
	
	
	private boolean tupleMeetsCriteria(State state, Tuple data)
	throws OperatorException {
		if( state.criteria == null ) {
			//no criteria given yet
			return true;
		}
		// The criteria text is parsed again for every tuple; a parse failure is printed and
		// rethrown as OperatorException.
		StringReader criteriaReader = new StringReader(state.criteria);
	    QueryLexer lexer = new QueryLexer(criteriaReader );
	    QueryParser parser = new QueryParser(lexer);
	    try {
	    	parser.boolexpr();
	    } catch( Exception e ) {
	    	e.printStackTrace();
	    	throw new OperatorException("Processing select expression failed: " + e.toString());
	    }
	    AST parseTree = parser.getAST();
	    Evaluator evaluator = new Evaluator(new SelectEnv(data));
	    return evaluator.evaluateToBoolean(parseTree);
	}
	
	public void on_final(Transaction context) throws OperatorException {
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context,lock);
		state.outData.putEOS(context);
		unlockState(context, lock);
	}

}
