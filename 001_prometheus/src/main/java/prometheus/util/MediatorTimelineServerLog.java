package prometheus.util;

import java.util.ArrayList;
import java.util.HashMap;

import com.sri.calo.timeline.wrapper.learning.ApplyEvent;
import com.sri.calo.timeline.wrapper.learning.LearningTimelineServer;

import prometheus.graph.DataAccessNode;
import prometheus.graph.Graph;

/**
 * The Mediator's connection to the timeline server. One connection serves the whole process
 * (OpTimeline reuses it); each query gets an id that its events share.
 */
public class MediatorTimelineServerLog
{
    private static LearningTimelineServer connection = null;
    private static String id = null;
    private static int queryctr = 0;

    public static synchronized LearningTimelineServer getTimelineConnection()
    {
        // The connection is created on first use and then shared. The method is synchronized, so
        // concurrent first calls still make only one.
        if (connection == null)
            connection = new LearningTimelineServer("CALOMediator", true);
        return connection;
    }

    /**
     * The id of the query being run.
     */
    public static synchronized String getID()
    {
        // Before any logLoadSource, the first call starts an id. Later calls return that same id
        // until logLoadSource starts the next one.
        if (id == null)
            id = "prometheus_query_" + (++queryctr);
        return id;
    }

    /**
     * Starts a new query id and logs one event for each source the query graph loads.
     */
    public static synchronized void logLoadSource(Graph graph)
    {
        // This always starts a fresh id, even if getID already made one. For example, getID and
        // then logLoadSource give ids 1 and then 2.
        id = "prometheus_query_" + (++queryctr);
        ArrayList nodes = new ArrayList();
        graph.getDataAccessNodes(nodes);
        // All events of one load share this timestamp.
        long now = System.currentTimeMillis();
        for (int i = 0; i < nodes.size(); i++)
        {
            DataAccessNode node = (DataAccessNode)nodes.get(i);
            HashMap queryAttr = new HashMap();
            queryAttr.put("source_type", node.sourceType);
            queryAttr.put("query_attr", "(" + node.attrList + ")");
            HashMap resultAttr = new HashMap();
            resultAttr.put("result_attr", "(" + node.outputattrs + ")");
            getTimelineConnection().indexEvent(new ApplyEvent(id, "Prometheus Mediator", now, 0,
                node.sourceName, queryAttr, "load source", resultAttr), true);
        }
    }
}
