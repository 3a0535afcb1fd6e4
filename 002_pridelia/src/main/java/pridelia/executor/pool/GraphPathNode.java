package pridelia.executor.pool;

import pridelia.api.Operator;
import pridelia.api.PrideliaException;

/**
 * This class represents a node in a workflow path.
 */

public class GraphPathNode
{
  //
  // Instance Members
  protected String        m_var;
  protected GraphNode     m_node;
  protected Operator      m_op;
  protected OpTimingInfo  m_timing;

  /**
   * Constructor
   *
   * @param var a <code>String</code>
   * @param node a <code>GraphNode</code>
   * @param ti an <code>OpTimingInfo</code>
   * @exception PrideliaException
   */
  public GraphPathNode( String       var,
                        GraphNode    node,
                        OpTimingInfo ti
                      ) throws PrideliaException
  {
    m_var    = var;
    m_node   = node;
    m_timing = ti;
    // A fresh operator instance is created for every path node, and none is created when node is
    // null.
    m_op     = (node!=null) ? PSysUtil.createOperatorInstance(node) : null;
  }

  /**
   * Gets the variable string associated with this node.
   * @return a <code>String</code>
   */
  public String getVarName()
  {
    return(m_var);
  }

  /**
   * Gets the <code>GraphNode</code> associated with this
   * variable.
   * @return a <code>GraphNode</code>
   */
  public GraphNode getGraphNode()
  {
    return(m_node);
  }

  /**
   * Gets the actual <code>Operator</code> instance associated
   * with this node.
   * @return a <code>Operator</code>
   */
  public Operator getOperator()
  {
    return(m_op);
  }

  /**
   * Gets the timing information for the operator.
   * @return an <code>OpTimingInfo</code>
   */
  public OpTimingInfo getTimingInfo()
  {
    return(m_timing);
  }

  /**
   * Creates a <code>String</code> representation of this
   * path node 
   * @return a <code>String</code>
   */
  public String toString()
  {
    GraphNode node = getGraphNode();
    // A node without a graph node prints as "null" followed by its variable in angle brackets.
    String s = (node != null) ? node.getInstanceName() : "null";

    return(s+"<"+getVarName()+">");
  }
}
