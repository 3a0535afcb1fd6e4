package pridelia.executor.pool;

import java.util.ArrayList;

import pridelia.api.Predictor;

/**
 * Simple extension of ArrayList
 */
public class PredictorList extends ArrayList {


  /**
   * Returns the ith predictor in the list
   * of predictors
   */
  public Predictor getPredictor(int i) {
    // An index past the end yields null instead of throwing; a negative index still throws from
    // get.
    return super.size() > i ? (Predictor)super.get(i) : null;
  }


  /**
   * Adds a new predictor to the list
   */
  public boolean addPredictor(Predictor pred) {
    return super.add(pred);
  }


  /**
   * return string representation
   */
  public String toString() {

    String str = "[";

    for (int i = 0; i < super.size(); i++) {
      // Each element is labelled with its index, e.g. two elements give "[Predictor #0=(a),
      // Predictor #1=(b)]".
      str += (i > 0 ? ", " : "") + "Predictor #" + i + "=(" + getPredictor(i) + ")";      
    }

    return (  str + "]" );

  }


}   // End: class PredictorList
