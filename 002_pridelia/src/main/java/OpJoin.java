/*
 * Runs as a dataflow operator with three input queues and one output. The input handlers only
 * record what arrives in a State object that the runtime holds under a lock; all the joining
 * happens in on_final. join compiles the criteria text once and maps each prefixed attribute name
 * to its position and type for the Evaluator. It then builds the output schema and tests every
 * left–right pair in a nested loop.
 */
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import antlr.collections.AST;

import pridelia.api.Attr;
import pridelia.api.AttrList;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.InvalidAttrListException;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

/**
 * Joins lhs_rel and rhs_rel on the boolean expression from the criteria input, in which "l.x"
 * names attribute x of the left tuple and "r.x" that of the right one ("1=1" gives the cross
 * product). Both inputs are buffered until they end. Each output tuple holds the left tuple's
 * attributes, then those of the right tuple whose names the left one does not have.
 */
public class OpJoin extends Operator {

	/**
	 * Stored with setState and fetched again in each handler; fields change only between lockState
	 * and unlockState.
	 */
	private class State implements OperatorState {
		public OutputArg outData;
		public ArrayList lhsBuffer;
		public ArrayList rhsBuffer;
		/**
		 * Null until the criteria input delivers a tuple; a second tuple is rejected by
		 * on_criteria.
		 */
		public String criteria;
	}

	/**
	 * Handler names follow these queue names: on_lhs_rel, on_rhs_rel, on_criteria, and their _EOS
	 * forms.
	 */
	public QueueDesc[] getInputs() {
		return new QueueDesc[] { new QueueDesc("lhs_rel", 1), new QueueDesc("rhs_rel", 1),
				new QueueDesc("criteria", 1) };
	}

	public QueueDesc[] getOutputs() {
		return new QueueDesc[] { new QueueDesc("out_rel", 1) };
	}

	public void on_init(Transaction context, InputArgSet inArgs, OutputArgSet outArgs)
			throws OperatorException {
		State state = new State();
		state.outData = outArgs.getArg("out_rel");
		state.lhsBuffer = new ArrayList();
		state.rhsBuffer = new ArrayList();
		Lock lock = lockState(context);
		setState(context, lock, state);
		unlockState(context, lock);
	}

	public void on_lhs_rel(Transaction context, InputArg inArg) throws OperatorException {
		Lock lock = lockState(context);
		State state = (State) getLockedState(context, lock);
		// Tuples are kept in arrival order, and the output order follows the left buffer, then the
		// right.
		state.lhsBuffer.add(inArg.getObject());
		unlockState(context, lock);
	}

	/**
	 * Nothing happens at the end of one input; the work waits for on_final.
	 */
	public void on_lhs_rel_EOS(Transaction context) throws OperatorException {
	}

	public void on_rhs_rel(Transaction context, InputArg inArg) throws OperatorException {
		Lock lock = lockState(context);
		State state = (State) getLockedState(context, lock);
		state.rhsBuffer.add(inArg.getObject());
		unlockState(context, lock);
	}

	public void on_rhs_rel_EOS(Transaction context) throws OperatorException {
	}

	public void on_criteria(Transaction context, InputArg inArg) throws OperatorException {
		Lock lock = lockState(context);
		State state = (State) getLockedState(context, lock);
		// Only the first value of the criteria tuple is read, as text.
		String data = ((Tuple) inArg.getObject()).getValueAtPosition(0).toString();
		if (state.criteria != null) {
			// The lock is released before throwing so the state is not left locked.
			unlockState(context, lock);
			throw new OperatorException("Multiple JOIN criteria: old=[" + state.criteria + "], new=[" + data + "].");
		}
		state.criteria = data;
		unlockState(context, lock);
	}

	public void on_criteria_EOS(Transaction context) throws OperatorException {
	}

	/**
	 * All inputs have ended: every pair of buffered tuples that meets the criteria goes out, then
	 * EOS.
	 */
	public void on_final(Transaction context) throws OperatorException {
		Lock lock = lockState(context);
		State state = (State) getLockedState(context, lock);
		try {
			join(context, state);
		} finally {
			// putEOS sits in finally, so downstream always sees end of stream, even when parsing
			// or evaluating the criteria throws.
			state.outData.putEOS(context);
			unlockState(context, lock);
		}
	}

	private void join(Transaction context, State state) throws OperatorException {
		// With either side empty no tuple goes out and the criteria are never parsed, so malformed
		// criteria raise no error in that case.
		if (state.lhsBuffer.isEmpty() || state.rhsBuffer.isEmpty())
			return;
		AST criteria = null;
		// Null or blank criteria leave criteria null, which the pair loop treats as a match for
		// every pair, giving the cross product.
		if (state.criteria != null && state.criteria.trim().length() > 0) {
			QueryParser parser = new QueryParser(new QueryLexer(new StringReader(state.criteria)));
			try {
				parser.boolexpr();
			} catch (Exception e) {
				throw new OperatorException("Processing join expression failed: " + e.toString());
			}
			criteria = parser.getAST();
		}
		// The schemas come from the first tuple of each buffer; every tuple in a buffer is taken
		// to share them.
		AttrList lhsAttrs = ((Tuple) state.lhsBuffer.get(0)).getAttrList();
		AttrList rhsAttrs = ((Tuple) state.rhsBuffer.get(0)).getAttrList();
		HashMap pos = new HashMap();
		HashMap type = new HashMap();
		// Example: left (id, name) and right (id, dept) give l.id→0, l.name→1, r.id→0, r.dept→1.
		addCriteriaAttrs("l.", lhsAttrs, pos, type);
		addCriteriaAttrs("r.", rhsAttrs, pos, type);

		// The right tuple's attributes that the left one lacks, with their positions.
		Vector outAttrs = new Vector();
		ArrayList rhsKept = new ArrayList();
		for (int i = 0; i < lhsAttrs.size(); i++)
			outAttrs.add(lhsAttrs.get(i));
		for (int i = 0; i < rhsAttrs.size(); i++) {
			// Continuing the example: the right id is dropped because the left has it, dept is
			// kept with rhsKept=[1], and the output is id, name, dept.
			if (!lhsAttrs.contains(rhsAttrs.get(i).getName())) {
				outAttrs.add(rhsAttrs.get(i));
				rhsKept.add(Integer.valueOf(i));
			}
		}
		AttrList outAttrList;
		try {
			outAttrList = new AttrList(outAttrs);
		} catch (InvalidAttrListException e) {
			throw new OperatorException("Join output schema: " + e.getMessage());
		}

		for (int i = 0; i < state.lhsBuffer.size(); i++) {
			Tuple lhs = (Tuple) state.lhsBuffer.get(i);
			for (int j = 0; j < state.rhsBuffer.size(); j++) {
				Tuple rhs = (Tuple) state.rhsBuffer.get(j);
				// A fresh JoinEnv per pair binds the l. and r. names to this pair's tuples.
				if (criteria != null
						&& !new Evaluator(new JoinEnv(pos, type, lhs, rhs)).evaluateToBoolean(criteria))
					continue;
				Object[] values = new Object[outAttrList.size()];
				Object[] lhsValues = lhs.getValues();
				// Left values fill the first slots and kept right values follow from
				// lhsValues.length on, matching the order of outAttrs.
				System.arraycopy(lhsValues, 0, values, 0, lhsValues.length);
				for (int k = 0; k < rhsKept.size(); k++)
					values[lhsValues.length + k] = rhs.getValueAtPosition(((Integer) rhsKept.get(k)).intValue());
				state.outData.putObject(context, new Tuple(outAttrList, values));
			}
		}
	}

	/**
	 * Records, for each attribute, its position and type under the prefixed name the criteria use.
	 */
	private static void addCriteriaAttrs(String prefix, AttrList attrs, HashMap pos, HashMap type) {
		// Positions are indexes into the attribute list, the form getValueAtPosition takes.
		for (int i = 0; i < attrs.size(); i++) {
			Attr attr = attrs.get(i);
			pos.put(prefix + attr.getName(), Integer.valueOf(i));
			type.put(prefix + attr.getName(), Integer.valueOf(attr.getType()));
		}
	}
}
