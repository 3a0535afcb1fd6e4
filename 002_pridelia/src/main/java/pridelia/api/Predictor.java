package pridelia.api;

import java.io.Serializable;

/** 
  * This class is used to represent a source predictor 
  * used to support Pridelia Hints.
  */
public interface Predictor extends Serializable{
	/**
	  * Returns possible values for the given request.  Note that
	  * the predictor should append each object directly to the
	  * argument tuple, as it may desire.
	  * This method should reject redundant requests in order to 
	  * minimize redundant internal bookkeeping.
	  * <b>Note:</b> If possible, the underlying
	  * Pridelia engine will attempt to provide answers to the
	  * given predicted hints.  Unfortunately, this request is
	  * likely to be batched.  As a result, the predictor might
	  * be artificially informed that its hint was incorrect.
	  * <b>Note:</b> This method should be synchronized.
	  * @param t the template of the request.
	  * @return the list of predicted tuples.
	  */
	public TupleList getPredictions(Tuple t);

	/**
	  * Used to update both correct and incorrect predictions to the
	  * predictor.  Note that this method will likely be invoked
	  * in batch mode.
	  * <b>Note:</b> This method should be synchronized.
	  * @param hintsRight the correct hints.
	  * @param hintsWrong the incorrect hints
	  */
	public void updateHintsAndAnswers(TupleList hintsRight, TupleList hintsWrong);
}
