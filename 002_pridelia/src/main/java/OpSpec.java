/*
 * Makes speculative guesses from hint tuples and later confirms them against answer tuples. Until
 * the first answer arrives, each hint goes to this instance's Predictor. Each prediction is tagged
 * with a new ConfirmTag on top of the hint's tags and is sent on guesses once per distinct string
 * form, and the tags are kept in guessedTupleMap under that string. An answer whose string matches
 * a stored key sends those tags on confirmations; an unmatched answer is itself sent on guesses.
 * on_final closes both outputs and passes the kept hints and answers to the predictor.
 */
import java.util.ArrayList;
import java.util.HashMap;

import pridelia.api.CastUtil;
import pridelia.api.ConfirmTag;
import pridelia.api.ConfirmTagList;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.LoadedPlan;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.Predictor;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;
import pridelia.api.TupleList;
import pridelia.executor.pool.Allocator;
import pridelia.executor.pool.PoolLoadedPlan;
import pridelia.executor.pool.PoolOpManager;
import pridelia.executor.pool.PredictorList;

public class OpSpec extends Operator {
	private class State implements OperatorState {
		OutputArg outGuesses;
		OutputArg outConfirmations;

		TupleList hintList;
		TupleList answerList;
		HashMap guessedTupleMap;
		ConfirmTagList confirmTagList;
		Predictor pred;
		boolean answersStarted;
		
		/**
		 * Read from the registry; a value of 0 or less turns off the deliberately wrong guesses.
		 */
		int wrongEvery;
		int answerCount;
		/**
		 * Counts the distinct predictions sent; wrongEvery is applied to this count.
		 */
		int pCount;
		int hCount;
	}
	LoadedPlan lp = null;

	
	public OpSpec() {}
	
	/**
	 * Stores the plan; on_init casts it to PoolLoadedPlan to reach the predictor list, so this
	 * must run before on_init.
	 */
	public void on_creation(LoadedPlan plan) throws OperatorException {
		lp = plan;		
	}
	
	public QueueDesc[] getInputs() {
		return new QueueDesc[]{new QueueDesc("hint",5),new QueueDesc("answer",1)};
	}
	public QueueDesc[] getOutputs() {
		return new QueueDesc[]{new QueueDesc("guesses",1),new QueueDesc("confirmations",1)};	
	}
	public void on_init(Transaction context, InputArgSet inArgs, OutputArgSet outArgs) 
	throws OperatorException {
		Lock lock = this.lockState(context);
		State state = new State();
		int mInstNum = ((PoolOpManager)getManager()).getGraphNode().getInstanceNumber();
	    PoolLoadedPlan pLP = (PoolLoadedPlan)lp;
		PredictorList preds = pLP.getSpecMgr().getPredictorList();
		state.wrongEvery = this.getRegistryValueAsInt("spec/wrong_every"+mInstNum,0);
		state.answerCount = 0;
		state.pCount = 0;
		state.hCount = 0;
		// Instance numbers are used one-based here, so instance 1 takes predictor 0 and reads the
		// registry key spec/wrong_every1.
		state.pred = preds.getPredictor(mInstNum-1);
		state.answersStarted = false;
		state.outGuesses = outArgs.getArg("guesses");
		state.outConfirmations = outArgs.getArg("confirmations");
		state.hintList = new TupleList();
		state.answerList = new TupleList();
		state.guessedTupleMap = new HashMap();
		state.confirmTagList = new ConfirmTagList();
		this.setState(context, lock, state);
		unlockState(context, lock);
	}
	public void on_hint(Transaction context, InputArg inArg) throws OperatorException {
		Tuple hint = (Tuple)inArg.getObject();
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context, lock);
		
		state.hCount++;
		log(-1,"Hint ["+state.hCount+"]="+hint);
		// Once answers have started arriving, hints make no more predictions.
		if( !state.answersStarted ) {
			TupleList predictedList = state.pred.getPredictions(hint);
			if( predictedList != null ) {
				Tuple[] predictedArray = CastUtil.castTupleArray(predictedList.toArray());
				for( int i = 0; i < predictedArray.length; i++ ) {
					ConfirmTag guessTag = Allocator.createConfirmTag();
					ConfirmTagList powerPackTagList = hint.getConfirmTagList();
					ConfirmTagList guessConfirmTags = null;
					if( powerPackTagList == null ) guessConfirmTags = new ConfirmTagList();
					else guessConfirmTags = (ConfirmTagList)powerPackTagList.clone();
					guessConfirmTags.add(guessTag);
					predictedArray[i].setConfirmTagList(guessConfirmTags);
					log(-1,"Making prediction: ["+predictedArray[i]+"]");
					String predictedKey = predictedArray[i].toString();
					ArrayList foundTupleList = (ArrayList)state.guessedTupleMap.get(predictedKey);
					// A prediction already guessed is not sent again; only its new tag is added to
					// the existing list, so one matching answer confirms every hint that predicted
					// it.
					if( foundTupleList == null ) {
						foundTupleList = new ArrayList();
						state.pCount++;
						boolean xfactor = false;
						if( state.wrongEvery > 0 ) {
							// For example, with wrongEvery 3 the 3rd, 6th and 9th distinct
							// predictions are altered.
							if( (state.pCount % state.wrongEvery) == 0 ) xfactor = true;
						}
						if( xfactor ) {
							// The first value gets an x prefix so this guess is wrong on purpose;
							// predictedKey was taken before the change.
							predictedArray[i].setValueAtPosition(0,"x"+predictedArray[i].getValueAtPosition(0).toString());
							state.outGuesses.putObject(context,(Tuple)predictedArray[i].clone());
							state.guessedTupleMap.put(predictedArray[i],foundTupleList);
						} else {
							state.outGuesses.putObject(context,(Tuple)predictedArray[i].clone());
							state.guessedTupleMap.put(predictedKey,foundTupleList);
						}
					}
					foundTupleList.add(guessTag);	
				}
			}
		}
		state.hintList.add(hint.clone());
		unlockState(context, lock);
	}
	public void on_hint_EOS(Transaction context)
	throws OperatorException {
	}

	public void on_answer(Transaction context, InputArg inArg) throws OperatorException {
		Tuple answer = (Tuple)inArg.getObject();
		String answerText = answer.toString();
		log(-1,"Got answer: ["+answerText+"]");
	    
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context, lock);
		if( !state.answersStarted ) { state.answersStarted = true; }
		int confirmCount = 0;
		// Looks up by the answer's string form, which is how on_hint stores its keys.
		ArrayList foundTags = (ArrayList)state.guessedTupleMap.get(answerText);
		if( foundTags != null ) {
			for( int i = 0; i < foundTags.size(); i++ ) {
				ConfirmTag tag = (ConfirmTag)foundTags.get(i);
				log(-1,"CONFIRMING -- "+tag);
				state.outConfirmations.putObject(context,tag);
				confirmCount++;
			}
		} else {
			// With no matching guess, the answer itself is sent on guesses.
			state.outGuesses.putObject(context,answer);
		}
		state.answerList.add(answer.clone());
		unlockState(context, lock);
	}

	public void on_answer_EOS(Transaction context) throws OperatorException {
	}

	
	public void on_final(Transaction context) throws OperatorException {
		// Reads the state without the lock, and closes both outputs before updating the predictor.
		State state = (State)this.getState(context);
		state.outGuesses.putEOS(context);
		state.outConfirmations.putEOS(context);
		state.pred.updateHintsAndAnswers(state.hintList,state.answerList);
	}	
}
