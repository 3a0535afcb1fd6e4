package pridelia.executor.pool;

import pridelia.api.PrideliaException;

/**
 * Takes worker group profile strings and creates the
 * corresponding worker groups.
 *
 */
public class WorkerBin {

  /** the group of queues that this bin keeps track of **/
  protected WorkerGroupList m_wgl;

  /**
   * Default group and speculative default group; the latter may be the same object as the former.
   */
  protected WorkerGroup m_dwg, m_sdwg;
  
  /**
   * Constructor using profile strings
   *
   * @param profile the worker group profile
   * @param specProfile the speculative worker group profile, or null
   *
   */
  public WorkerBin(String profile, String specProfile) throws PrideliaException {
    if (profile==null) {
      throw new PrideliaException("Cannot create worker bin: no profile string.");
    }
    WorkerGroupList wgl = WorkerGroupList.createWorkerGroupList(profile);
    // A list that parses to no entries is returned as null.
    if (wgl==null) {
      throw new PrideliaException("No default worker group profile found.");
    }
    // if description exists, then create auxilliary worker group list
    if (specProfile!=null) {
      // Speculative group names get the spec_ prefix, so they cannot clash with plain names.
      WorkerGroupList spec = WorkerGroupList.createWorkerGroupList(specProfile,"spec");
      // Added with ArrayList.addAll, which skips the duplicate-name check done by addGroup.
      if (spec!=null) {
        wgl.addAll(spec);
      }
    }
    // A group named default is required; without it construction fails.
    WorkerGroup dwg = wgl.getByName("default");
    if (dwg==null) {
      // then there is no default worker group profile found
      throw new PrideliaException("No default worker group profile found.");
    } else {
      setDefaultWorkerGroup(dwg);
    }
    // Looks up spec_default, the name that resolveName gives to default with the spec prefix.
    WorkerGroup sdwg = wgl.getByName(WorkerGroup.resolveName("default","spec"));
    if (sdwg==null) {
      // then just use the default worker group, there is no spec default
      sdwg=dwg;
    }
    setDefaultSpecWorkerGroup(sdwg);
    setWorkerGroupList(wgl);
  }
  
  /**
   * gets the internal worker group list
   *
   * @return WorkerGroupList the worker group list
   *
   */
  public WorkerGroupList getWorkerGroupList() {
    return m_wgl;
  }

  /**
   * sets the worker group list
   *
   * @param wgl the worker group list
   *
   */
  protected void setWorkerGroupList(WorkerGroupList wgl) {
    m_wgl=wgl;
  }

  /**
   * gets the default worker group
   *
   * @return WorkerGroup the default worker group
   *
   */
  public WorkerGroup getDefaultWorkerGroup() {
    return m_dwg;
  }

  /**
   * sets the default worker group
   *
   * @param dwg the default worker group
   *
   */
  protected void setDefaultWorkerGroup( WorkerGroup dwg ) {
    m_dwg=dwg;
  }
  
  /**
   * gets the default spec worker group
   *
   * @return WorkerGroup the default spec worker group
   *
   */
  public WorkerGroup getDefaultSpecWorkerGroup() {
    return m_sdwg;
  }

  /**
   * sets the default spec worker group
   *
   * @param sdwg the default spec worker group
   *
   */
  protected void setDefaultSpecWorkerGroup( WorkerGroup sdwg ) {
    m_sdwg=sdwg;
  }
  
  /**
   * Kick off the worker threads of all worker groups.
   *
   */
  public void startWorkerGroups() {
    WorkerGroupList wgl = getWorkerGroupList();
    if (wgl!=null) {
      for (int i=0;i<wgl.size();i++) {
        // Each group starts its own threads; this loop does not wait for them to run.
        wgl.getGroup(i).startWorkers();
      }
    }
  }
  
  /**
   * Shuts down all worker groups
   */
  public void stopWorkerGroups() {
    WorkerGroupList wgl = getWorkerGroupList();
    if (wgl!=null) {
      for (int i=0;i<wgl.size();i++) {
        // Each worker gets a shutdown unit; threads may still be running when this returns.
        wgl.getGroup(i).stopWorkers();
      }
    }
  }
  
}
