package pridelia.executor.pool;

import java.util.ArrayList;
import java.util.StringTokenizer;

import pridelia.api.PrideliaException;

/**
 * A list into which you can add worker groups.  Entries are
 * checked to make sure that each worker group has a unique name.
 *
 */
@SuppressWarnings("unchecked")
public class WorkerGroupList extends ArrayList {
  
  /**
   * create a worker group list from the description supplied.
   * This will only do so if the list format is valid.  The
   * list is a comma-delimited list of entries where each entry
   * is of the form:
   *
   *  <worker-type>=<worker-quantity-int>:<thread-priority-int>
   *
   * @param desc the description of the worker groups
   * @param prefix the name prefix (null is none, "spec" for speculative groups)
   *
   * @exception PrideliaException thrown if desc couldn't be parsed
   */
  private static WorkerGroupList createWorkerGroupListFromString( String desc, String prefix ) throws PrideliaException {
    // Entries are parsed in order; the first bad entry stops parsing.
    WorkerGroupList wgl = new WorkerGroupList();
    try {
      StringTokenizer stWorkerGroups = new StringTokenizer(desc,",");
      // loop and add worker groups for each worker group description
      while (stWorkerGroups.hasMoreTokens()) {
        String wgName = stWorkerGroups.nextToken().trim();
        // Entry form name=count:level, such as default=4:2. The = must come before the :, or
        // substring throws and this is reported as a parse failure.
        int eqIdx=wgName.indexOf("=");
        int coIdx=wgName.indexOf(":");
        if ((eqIdx>=0)&&(coIdx>=0)) {
          String wgn = WorkerGroup.resolveName(wgName.substring(0,eqIdx),prefix);
          int quantity=Integer.parseInt(wgName.substring(eqIdx+1,coIdx));
          int level=Integer.parseInt(wgName.substring(coIdx+1,wgName.length()));
          // Only the exact prefix spec marks groups speculative; other prefixes only rename them.
          if ((prefix!=null)&&(prefix.equals("spec"))) {
            wgl.addGroup(new WorkerGroup(wgn,quantity,level,true));
          } else {
            wgl.addGroup(new WorkerGroup(wgn,quantity,level,false));
          }
        } else {
          // then there is a format problem
          throw new PrideliaException(new StringBuffer().append("Worker group list entry [").append(desc).append("] invalid.").toString());
        }
      }
    } catch (Exception e) {
      // Wraps format errors, number errors and duplicate-name errors in one PrideliaException.
      throw new PrideliaException(e,new StringBuffer().append("Unable to parse worker group list desc [").append(desc).append("]").toString());
    }
    // An empty description yields null rather than an empty list; callers must check.
    return (wgl.size()>0? wgl: null);
  }

  /**
   * create a worker group list from the description supplied.
   * This will only do so if the list format is valid.  The
   * list is a comma-delimited list of entries where each entry
   * is of the form:
   *
   *  <worker-type>=<worker-quantity-int>:<thread-priority-int>
   *
   * @param desc the description of the worker groups
   *
   * @exception PrideliaException thrown if desc couldn't be parsed
   *
   */
  public static WorkerGroupList createWorkerGroupList( String desc ) throws PrideliaException {
    return createWorkerGroupListFromString(desc,null);
  }
  
  /**
   * create a worker group list from the description supplied.
   * This will only do so if the list format is valid.  The
   * list is a comma-delimited list of entries where each entry
   * is of the form:
   *
   *  <worker-type>=<worker-quantity-int>:<thread-priority-int>
   *
   * @param desc the description of the worker groups
   * @param prefix the name prefix (null is none, "spec" for speculative groups)
   *
   * @exception PrideliaException thrown if desc couldn't be parsed
   *
   */
  public static WorkerGroupList createWorkerGroupList( String desc, String prefix ) throws PrideliaException {
    return createWorkerGroupListFromString(desc,prefix);
  }
  
   /**
    * return the worker group at the given index.
    *
    * @return WorkerGroup at position i
    *
    */
  public WorkerGroup getGroup(int i) {
    return (WorkerGroup)get(i);
  }
  
  /**
   * add a worker group and name check it for correctness
   *
   * @param wg add a worker group
   *
   * @exception PrideliaException thrown if
   *            two worker groups exist with the same name
   *
   */
  public void addGroup(WorkerGroup wg) throws PrideliaException {
    for (int i=0;i<size();i++) {
      // Names are compared exactly; a null name on an existing group throws here.
      if (getGroup(i).getName().equals(wg.getName())) {
        // then there are two worker groups with the same name
        throw new PrideliaException(new StringBuffer().append("More than one worker group has the name [").append(wg.getName()).append("]").toString());
      }
    }
    add(wg);
  }
  
  /**
   * obtains the worker group associated with the given
   * name from this worker group list.
   *
   * @param name the worker group name about which to retrieve the worker group
   *
   * @return WorkerGroup the worker group with the given name
   *
   */
  public WorkerGroup getByName(String name) {
    WorkerGroup wg;
    for (int i=0;i<size();i++) {
      wg = getGroup(i);
      // Returns the first match; only addGroup enforces unique names, so entries added another way
      // may repeat a name.
      if (wg.getName().equals(name)) {
        return wg;
      }
    }
    return null;
  }
  
}
