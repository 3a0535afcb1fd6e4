package pridelia.api;

import java.io.Serializable;

/**
 * Represents one edge in a graph of operations connected by output dependencies.
 *
 */
public class GraphEdgeDesc implements Serializable {

    /**
     * The edge runs from m_src to m_dst and carries the value named by m_var.
     */
    protected GraphNodeDesc m_src;
    protected GraphNodeDesc m_dst;
    protected GraphNodeParam m_var;

    public GraphEdgeDesc(GraphNodeDesc src, GraphNodeDesc dst, GraphNodeParam var) {
	m_src = src;
	m_dst = dst;
	m_var = var;
    }

    public GraphNodeDesc getSource() { return m_src; }

    public GraphNodeDesc getDest() { return m_dst; }

    /**
     * Returns the parameter this edge carries between the two nodes.
     */
    public GraphNodeParam getVar() { return m_var; }

}
