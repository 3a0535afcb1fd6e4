/*
 * Pauses the handling thread for the number of milliseconds read from the first value of each
 * tuple on the rel input, and declares no outputs. For example, a tuple whose first value is "250"
 * blocks the handler for 250 ms.
 */
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class OpSleep extends Operator
{
	//-----------------------------------------------
	//Local types/members
	//-----------------------------------------------

	//-----------------------------------------------
	//Operator overrides
	//-----------------------------------------------

	public QueueDesc[] getInputs() {
		return new QueueDesc[] { new QueueDesc("rel",1) };
	}

	public QueueDesc[] getOutputs() {
		return null;
	}

	public void on_init(Transaction context, InputArgSet inArgs, OutputArgSet outArgs)
	throws OperatorException { }

	public void on_rel(Transaction context, InputArg inArg) throws OperatorException {
		Tuple rel = (Tuple)inArg.getObject();
		// A first value that is not an integer throws NumberFormatException out of the handler; an
		// interrupted sleep is only printed.
		int delay = Integer.parseInt(rel.getValueAtPosition(0).toString());
	    try {
	    	Thread.sleep(delay);
	    } catch( Exception e ) { e.printStackTrace(); }

	}

	public void on_rel_EOS(Transaction context) throws OperatorException { }

	public void on_final(Transaction context) throws OperatorException { }

}
