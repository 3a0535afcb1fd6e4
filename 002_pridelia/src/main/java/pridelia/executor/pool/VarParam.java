package pridelia.executor.pool;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

/**
 * VarParam stores an arbitrary string.
 * The string is the name of the variable that will
 * be used to hold the result.
 *
 */
@SuppressWarnings("unchecked")
public class VarParam extends Param implements Serializable {

  /** variable name **/
  protected String m_name;
  
  /** output variable-level TO routing list; key is Consumer **/
  protected HashMap m_proTo;

  /** input variable names are unique, can fan-in at par attach point **/
  protected HashSet m_conFrom;
  
  /**
   * VarParam constructor which uses the variable name
   * for initialization
   *
   * @param name the variable name
   *
   */
  public VarParam(String name) {
    // Routing maps start null and are created lazily by the add methods.
    setName(name);
    setProducedTo(null);
    setConsumedBy(null);
  }
  
  /**
   * get the variable name
   *
   * @return String the variable name
   *
   */
  public String getName() {
    return m_name;
  }

  /**
   * set the variable name
   *
   * @param name the variable name
   *
   */
  public void setName(String name) {
    m_name=name;
  }

  /**
   * get the output of this variable to its consumers info
   *
   * @return HashMap of GraphNode to ParamRoutingDescSetS;
   */
  public HashMap getProducedTo() {
    return m_proTo;
  }

  /**
   * set the map of consumers to which this variable is routed
   *
   * @param varName map of GraphNode to ParamRoutingDescSet
   *
   */
  public void setProducedTo(HashMap varName) {
    m_proTo=varName;
  }

  /**
   * clears the map of the destinations to which this VarParam is
   * routed.  This is most useful as a sort of reset method when
   * as a thread in the routing algorithm enters a vargraph specifically
   * and sets itself as the producer of some VarParms therein.
   */
  public void clearProductions() {
    // Clears in place, so holders of the map returned by getProducedTo see it emptied.
    if (m_proTo!=null) {
      m_proTo.clear();
    }
  }
  
  /**
   * associate this VarParm with some consumer.  This implies that a single
   * argument position is consumed from its producer (the other end of this
   * VarParam item).  Use in conjunction with clearProductions() when needing
   * to reset and rebuild a VarParam set.
   *
   * @param consumer the Consumer node that this VarParam is designated to
   *        forward its'/these output(s) to as defined by the routing
   *        algorithm.
   */
  public void addProducedTo(GraphNode consumer) {
    // Without known positions the route is recorded at parameter 0, argument 0.
    addProducedTo(consumer,0,0);
  }
  
  /**
   * associate this VarParm with some consumer.  This denote the destination
   * parameter/argument/argposition when known.  Use in conjunction with 
   * clearProductions() when needing to reset and rebuild a VarParam set.
   *
   * @param consumer the Consumer node that this VarParam is designated to
   *        forward its'/these output(s) to as defined by the routing
   *        algorithm.
   * @param paramPos is the slotPosParam ranging from 0 - n-1
   * @param argPos is the slotVargPos ranging from 0 - m-1
   */
  public void addProducedTo(GraphNode consumer, int paramPos, int argPos) {
    // One ParamRoutingDescSet per consumer; repeated calls for the same consumer add routes to
    // that set.
    ParamRoutingDescSet paramPosSet = null;
    if (m_proTo==null) {
      m_proTo=new HashMap();
    } else {
      // then try to look for an existing paramPosSet at this consumer
      paramPosSet = (ParamRoutingDescSet)m_proTo.get(consumer);
    }
    // if there is no paramPosSet for this consumer
    if (paramPosSet==null) {
      // then add one
      paramPosSet = new ParamRoutingDescSet();
      // Consumer keys follow GraphNode equals and hashCode.
      m_proTo.put(consumer,paramPosSet);
    }
    // and then add the routing item
    paramPosSet.addRoute(paramPos,argPos);
  }
  
  ///////////////////////////////////////////////////
  // INPUT METHODS
  
  /**
   * get the set of input connections from this variable's
   * producers.  This is a set of GraphNodeS, where each
   * node represents the path to the referenced VarParam item.
   *
   * @return HashSet of GraphNodeS where each one is the end point
   * of a backwards trail to the file.
   */
  public HashSet getConsumedBy() {
    return m_conFrom;
  }

  /**
   * set the set of input connections for this variable
   *
   * @param consumedBys HashSet of GraphNodeS which have this named VarParm as output.
   *
   */
  public void setConsumedBy(HashSet consumedBys) {
    m_conFrom=consumedBys;
  }

  /**
   * clears the set of this VarParam's producers.  This is most
   * useful as a sort of reset method when as a thread in the
   * routing algorithm enters a vargraph specifically and sets
   * itself as the producer of some VarParms therein.
   */
  public void clearConsumptions() {
    // Clears in place; the set object stays, so getConsumedBy returns an empty set, not null.
    if (m_conFrom!=null) {
      m_conFrom.clear();
    }
  }

  /**
   * associate this VarParm with some producer node.
   *
   * @param producer the producer node from which this VarParam
   *        receives its input.
   */
  public void addConsumedBy(GraphNode producer) {
    if (m_conFrom==null) {
      m_conFrom=new HashSet();
    }
    // A HashSet, so adding the same producer twice keeps one entry.
    m_conFrom.add(producer);
  }
  
  /**
   * Returns a string representation of this variable parameter
   * being the name along with an optional list of outputs if
   * at least one output exists
   *
   * @return string representation of this variable parameter
   *
   */
  public String toString() {
    // Example output: x <TO: a, b> <FROM: c>; sections appear only when their collection is
    // non-null, even if empty.
    String sb=getName();
    if (m_proTo!=null) {
      sb=new StringBuffer().append(sb).append(" <TO: ").toString();
      // Key order follows HashMap iteration and is not stable across runs.
      GraphNode[] to=PCastUtil.castGraphNodeArray(m_proTo.keySet().toArray());
      for (int i=0;i<to.length;i++) {
        sb=new StringBuffer().append(sb).append((i==0? "": ", ")).append(to[i].getInstanceName()).toString();
      }
      sb=new StringBuffer().append(sb).append(">").toString();
    }
    if (m_conFrom!=null) {
      sb=new StringBuffer().append(sb).append(" <FROM: ").toString();
      Object[] oarr=m_conFrom.toArray();
      GraphNode[] from=PCastUtil.castGraphNodeArray(oarr);
      for (int i=0;i<from.length;i++) {
        sb=new StringBuffer().append(sb).append((i==0? "": ", ")).append(from[i].getInstanceName()).toString();
      }
      sb=new StringBuffer().append(sb).append(">").toString();
    }
    return sb;
  }
  
}
