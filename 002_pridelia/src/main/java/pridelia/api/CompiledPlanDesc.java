/*
 * Names a compiled plan graph as arrays of node and edge descriptions. The arrays are stored and
 * returned as given, so callers share them.
 */
package pridelia.api;

import java.io.Serializable;

/**
 * Representation of plan
 *
 */
public class CompiledPlanDesc implements Serializable {

    protected String m_name;
    protected GraphNodeDesc m_nodes[];
    protected GraphEdgeDesc m_edges[];

    public CompiledPlanDesc(String name, GraphNodeDesc nodes[], GraphEdgeDesc edges[]) {
	m_name = name;
	m_nodes = nodes;
	m_edges = edges;
    }

    public String getName() { return m_name; }

    public GraphNodeDesc[] getNodes() { return m_nodes; }
    public GraphEdgeDesc[] getEdges() { return m_edges; }

}
