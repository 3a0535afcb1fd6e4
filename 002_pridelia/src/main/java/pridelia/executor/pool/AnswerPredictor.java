package pridelia.executor.pool;

import java.util.HashMap;

import pridelia.api.Predictor;
import pridelia.api.Tuple;
import pridelia.api.TupleList;

/**
 * The predictor behind a spec operator: for a hint it guesses the answers that came with the same
 * hint (same values) in an earlier run of the plan.
 */
public class AnswerPredictor implements Predictor
{
    protected HashMap m_answers = new HashMap();   // hint text -> TupleList of answers

    public synchronized TupleList getPredictions(Tuple t)
    {
        // Hints are keyed by their text, so tuples with the same toString share their answers. An
        // unknown hint gives null, not an empty list.
        TupleList known = (TupleList)m_answers.get(t.toString());
        if (known == null)
            return null;
        TupleList ret = new TupleList();
        for (int i = 0; i < known.size(); i++)
            ret.add(known.getTuple(i).clone());
        return ret;
    }

    /**
     * Learns the answers of a run for each hint of that run.
     */
    public synchronized void updateHintsAndAnswers(TupleList hints, TupleList answers)
    {
        // Every hint of the run maps to all of the run's answers. A later run with the same hint
        // replaces them.
        for (int i = 0; i < hints.size(); i++)
            m_answers.put(hints.getTuple(i).toString(), new TupleList(answers));
    }
}
