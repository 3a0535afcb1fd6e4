package pridelia.executor.pool;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import pridelia.api.PrideliaException;
import pridelia.api.PrideliaUtil;
import pridelia.api.Transaction;

/**
 * Owns one PoolOpManager per graph node of a plan. It also holds the routing map and the plan
 * output queues those managers write to.
 */
public class PoolOpManagerSet {

    protected HashSet m_set;

    protected PoolLoadedPlan m_lp;

    protected RoutingMap m_rmap;

    protected DataflowGraph m_dfg;

    protected PlanOutputQueueMap m_poqm;

    protected HashMap m_mgrMap = null;

    public PoolOpManagerSet(PoolLoadedPlan lp,
                            DataflowGraph dfg) throws PrideliaException {

        super();

        //
        //  Set base variables
        //

        this.setPoolLoadedPlan(lp);
        // Managers are built before the routing map because RoutingMap receives this set. Output
        // arg sets are built last, since they need the routing map.
        this.setDataflowGraph(dfg);

        //
        //  Build the pool operator manager set
        //

        this.buildPoolOpManagerSet(dfg);

        //
        //  Build the routing map
        //

        this.setRoutingMap(new RoutingMap(this, dfg));

        //
        //  Create the plan output map
        //

        this.setPlanOutputQueueMap(new PlanOutputQueueMap(
                this.getDataflowGraph().getOutVars()
                ));

        //
        //  Finish setting up the output routes for this object.
        //

        this.prepareOutputRoutes();

    }

    protected HashSet getSet() {
        return m_set;
    }

    protected void setSet(HashSet set) {
        m_set = set;
    }

    public PoolLoadedPlan getPoolLoadedPlan() {
        return m_lp;
    }

    protected void setPoolLoadedPlan(PoolLoadedPlan lp) {
        m_lp = lp;
    }

    public DataflowGraph getDataflowGraph() {
        return m_dfg;
    }

    protected void setDataflowGraph(DataflowGraph dfg) {
        m_dfg = dfg;
    }

    public RoutingMap getRoutingMap() {
        return m_rmap;
    }

    protected void setRoutingMap(RoutingMap rmap) {
        m_rmap = rmap;
    }

    public PlanOutputQueueMap getPlanOutputQueueMap() {
        return m_poqm;
    }

    protected void setPlanOutputQueueMap(PlanOutputQueueMap poqm) {
        m_poqm = poqm;
    }

    //
    //  A place to build a pool operator manager set.
    //

    protected void buildPoolOpManagerSet(DataflowGraph dfg) throws PrideliaException {

        //
        //  Create the output set. This is a one-way
        //  relation only - while operator managers
        //  may recognize composition relations,
        //  these composition relations are not
        //  written in the pool operator graph.
        //

        this.setSet(new HashSet());

        //
        //  Grab list of graph nodes in the graph
        //

        GraphNode [] gne = dfg.getCastedGraphNodes();

        // A graph with no nodes yields an empty set, and later loops then see an empty array.
        if(gne != null) {

            //
            //  For each object in this graph, create a new
            //  pool entry from the graph node.
            //

            for(int i = 0; i < gne.length; i++) {
                if(PrideliaUtil.logLevelEq(4)) {
                    PrideliaUtil.log(4,
                            "Creating operator [" +
                            gne[i].getInstanceName() + "]");
                }

                try {
                    // Each manager constructor runs the operator's on_creation, so one failing
                    // operator aborts building the whole set.
                    this.getSet().add(new PoolOpManager(gne[i], this));
                } catch(Exception e) {
                    PrideliaException te = new PrideliaException(e,
                            "Could not create manager for operator ["
                                + gne[i].getInstanceName()
                                + "]");

                    throw te;
                }
            }
        }

    }

    protected void prepareOutputRoutes() throws PrideliaException {

        PoolOpManager [] me = this.getAllManagers();

        if(me != null) {
            for(int i = 0; i < me.length; i++) {
                me[i].buildOutputArgSet(this.getRoutingMap());
            }
        }

    }

    /**
     * The node-to-manager map is built lazily on first call, without synchronization, and never
     * refreshed. It assumes the set stays unchanged after construction.
     */
    public PoolOpManager getOpManagerByNode(GraphNode gne) {

        //
        //  If this is the first time, create a mapping
        //  of graph nodes to pool operator managers
        //

        if(m_mgrMap == null) {
            m_mgrMap = new HashMap();

            PoolOpManager [] me = this.getAllManagers();

            if(me != null) {

                for(int i = 0; i < me.length; i++) {
                    m_mgrMap.put(me[i].getGraphNode(), me[i]);
                }

            }

        }

        //
        //  Simply query the map.
        //

        return ((PoolOpManager) m_mgrMap.get(gne));

    }
    
    public PoolOpManager [] getAllManagers() {
        return PoolOpManager.castArray(this.getSet().toArray());
    }

    public void sendEOSToAllPlanOutputs(Transaction tx) {

        Collection c = this.getPlanOutputQueueMap().getMap().values();

        Iterator i = c.iterator();
        while(i.hasNext()) {
            PlanOutputQueue poq = (PlanOutputQueue) i.next();
            poq.putEOS(tx);
        }

    }

    /**
     * Interrupts every manager's state lock for tx so threads blocked on it can exit. Managers
     * with no state for tx throw, and are skipped by the empty catch.
     */
    public void releaseAllLocks(Transaction tx) {

        //
        //  Get all operator managers and have them
        //  cancel the locks on this transaction
        //

        PoolOpManager [] e = this.getAllManagers();

        // Relies on getAllManagers being non-null, which holds because the set is always created
        // before use.
        for(int i = 0; i < e.length; i++) {
            try {
                e[i]
                   .getManagerState(tx)
                   .getPoolOperatorStateManager()
                   .interrupt();
            } catch(Exception ex) {
                // ignored
            }
        }

    }


}
