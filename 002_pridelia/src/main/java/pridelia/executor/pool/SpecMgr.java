package pridelia.executor.pool;

/**
 * The speculation manager of a loaded plan (made when the registry's speculative execution switch
 * is on). It serves the plan image in use, the predictors that OpSpec operators draw on
 * (predictor i-1 for instance i, an AnswerPredictor each) and the operator timings gathered when
 * the plan shuts down. No plan rewriting exists here, so the current image is the plan's own.
 */
public class SpecMgr
{
    protected PoolPlanImage m_img;
    protected PredictorList m_preds;
    protected OpTimingMap   m_tmap;

    public SpecMgr(PoolPlanImage img)
    {
        m_img = img;
        m_preds = new PredictorList();
        m_tmap = new OpTimingMap();
        // One predictor per spec operator, at its instance number less one.
        java.util.ArrayList nodes = img.getDataflowGraph().getGraphNodes();
        for (int i = 0; i < nodes.size(); i++)
        {
            GraphNode node = (GraphNode)nodes.get(i);
            // Spec operators are recognised by the name of their node.
            if (node.getName().equals(PSpec.specOpLbl))
            {
                // The list grows up to the instance number, so instance n uses index n-1. For
                // example, instances 1 and 3 give three predictors, and the one at index 1 serves
                // neither.
                while (m_preds.size() < node.getInstanceNumber())
                    m_preds.addPredictor(new AnswerPredictor());
            }
        }
    }

    public PoolPlanImage getCurrentPlanImage()
    {
        return m_img;
    }

    public PredictorList getPredictorList()
    {
        return m_preds;
    }

    public OpTimingMap getTimingMap()
    {
        return m_tmap;
    }

    public void shutdown()
    {
        // nothing runs on its own, so nothing to stop
    }
}
