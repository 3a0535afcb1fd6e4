package pridelia.executor.pool;

import java.util.ArrayList;

/**
 * This class represents a workflow graph path.
 */

public class GraphPath extends ArrayList
{
  /**
   * Constructor
   */
  public GraphPath()
  {
  }

  /**
   * Adds a node to the end of this path.
   * @param tarNode a <code>GraphPathNode</code>
   */
  public void addNode(GraphPathNode tarNode)
  {
    add(tarNode);
  }

  /**
   * Adds a node after the specified node (that currently is in the
   * path).
   *
   * @param newNode a <code>GraphPathNode</code>
   * @param afterNode a <code>GraphPathNode</code>
   * @return a <code>boolean</code>
   */
  public boolean insertNodeAfter( GraphPathNode newNode,
                                  GraphPathNode afterNode
                                )
  {
    // The lookup compares references, so an equal but distinct node is not found.
    int pos = findNode(afterNode);

    if (pos == (-1))
    {
      return(false);
    }

    // Insertion shifts every later node one place to the right.
    add(pos+1,newNode);

    return(true);
  }

  /**
   * Gets the <code>GraphPathNode</code> at position i.
   * @param i an <code>int</code>
   * @return a <code>GraphPathNode</code>
   */
  public GraphPathNode getNode(int i)
  {
    return((GraphPathNode)get(i));
  }

  /**
   * Searches the path for the specified <code>GraphPathNode</code>
   * and returns its position (-1 on failure).
   *
   * @param tarNode a <code>GraphPathNode</code>
   * @return an <code>int</code>
   */
  public int findNode(GraphPathNode tarNode)
  {
    GraphPathNode[] nodes = getAllNodes();

    if (nodes != null)
    {
      for (int i=0; i<nodes.length; i++)
      {
        if (nodes[i] == tarNode)
        {
          return(i);
        }
      }
     
      return(-1);
    }

    return(-1);
  }

  /**
   * Returns all of the nodes in the path as an array.
   * @return an array of <code>GraphPathNode</code>s
   */
  public GraphPathNode[] getAllNodes()
  {
    return(PCastUtil.castGraphPathNodeArray(toArray()));
  }

  /**
   * Returns the cost of traversing this path.
   * @return an <code>int</code>
   */
  public int getCost()
  {
    // An empty path gives a range of 0 to -1, so its cost is 0.
    return(getCost(0,getAllNodes().length-1));
  }

  /**
   * Returns the cost for the subpath from start to end.
   *
   * @param start an <code>int</code>
   * @param end an <code>int</code>
   * @return an <code>int</code>
   */
  public int getCost(int start, int end)
  {
    int cost=0;
    GraphPathNode[] pnodes = getAllNodes();

    for (int i=start; i<=end; i++)
    {
      GraphNode nextNode;

      // A node's time is skipped when the next node is the specOp node. The check stops at end,
      // so the last node of the range is always counted. For example, with nodes A, B and
      // specOp over 0 to 2, only A and specOp are counted.
      if ((i >= end) ||
          ((nextNode=pnodes[i+1].getGraphNode()) == null) ||
          (!nextNode.getName().equals(PSpec.specOpLbl))
         )
      // A node followed by the specOp operator adds no cost.
      {
        OpTimingInfo ti = pnodes[i].getTimingInfo();
     
        // Average times are truncated to int, and nodes without timing info add 0.
        cost += (ti != null) ? (int)ti.getAverageTime() : 0;
      }
    }

    return(cost);
  }

  /**
   * Creates a <code>String</code> representation of the
   * <code>GraphPath</code>.
   *
   * @return a <code>String</code>
   */
  public String toString()
  {
    String s="[";
    GraphPathNode[] nodes = getAllNodes();

    if (nodes != null)
    {
      for (int i=0; i<nodes.length; i++)
      {
        s+=( ((i>0) ? ", " : "") + nodes[i] );
      }
    }

    return(s+"]");
  }
}
