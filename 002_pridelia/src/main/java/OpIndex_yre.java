/*
 * Copies each tuple from contrib, adds the attribute spec "income char" with the value "10000",
 * and passes the copy on to out_rel. The end of contrib's stream is forwarded as out_rel's end of
 * stream.
 */
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class OpIndex_yre extends Operator
{
   static char[] letters =
     { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
       'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

   private class State implements OperatorState
   {
      public OutputArg outArg;
   }

   public QueueDesc[] getInputs()
   {
      QueueDesc[] inputs = new QueueDesc[1];
      inputs[0]          = new QueueDesc("contrib",1);

      return inputs;
  }

   public QueueDesc[] getOutputs()
   {
      QueueDesc[] outputs = new QueueDesc[1];

      outputs[0] = new QueueDesc("out_rel",1);
      return outputs;
   }

   public void on_init(Transaction tx,
                       InputArgSet  inArgs,
                       OutputArgSet outArgs) throws OperatorException
   {
      State state    = new State();
      state.outArg   = outArgs.getArg("out_rel");

      Lock lock = lockState(tx);
      setState(tx,lock,state);
      unlockState(tx,lock);
   }

   public void on_contrib(Transaction tx, InputArg inArg) throws OperatorException
   {
      // The state is read without the lock; only outArg is used here, and it is set once in
      // on_init.
      State state = (State)getState(tx);

      // A copy: the input tuple and its attribute list are shared with the other consumers.
      Tuple t = (Tuple)((Tuple)inArg.getObject()).clone();
      // Every output tuple gets the same constant value for the added attribute.
      t.addAttrAndValue("income char","10000");
      
      state.outArg.putObject(tx,t);      
   }
   
   /**
    * End of stream is forwarded here, which leaves on_final with nothing to emit.
    */
   public void on_contrib_EOS(Transaction tx) throws OperatorException
   {            
      ((State)getState(tx)).outArg.putEOS(tx);      
   }

   public void on_final(Transaction tx) throws OperatorException
   {


   }

}
