package iw.model.impl;

import iw.model.IWInferenceStepOccur;
import iw.model.IWNodeSetOccur;
import iw.model.owl.impl.OWLNodeSetImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An occurrence of a node set in a proof tree: its place (an id, the consequence it supports),
 * its inference step occurrences, and whether it is shown.
 */
public class IWNodeSetOccurImpl extends OWLNodeSetImpl implements IWNodeSetOccur, Serializable {

    /**
     * The antecedent occurrences of these step occurrences are this node's children; every
     * traversal below goes through them.
     */
    protected List inferenceStepOccurrences = new ArrayList();
    /**
     * The node this one supports, or null. makeNodeSetPath stops at the first node whose
     * consequence is null.
     */
    protected IWNodeSetOccur consequence;
    /**
     * 0 until setNodeSetID is called.
     */
    protected long nodeSetID = 0;

    public IWNodeSetOccurImpl() {}

    /**
     * The flag is passed to the superclass unchanged.
     */
    public IWNodeSetOccurImpl(boolean fullLoading) {
        super(fullLoading);
    }

    public List getInferenceStepOccurrences() { return inferenceStepOccurrences; }
    public void setInferenceStepOccurrences(List l) { inferenceStepOccurrences = l; }
    public void addInferenceStepOccurrence(IWInferenceStepOccur iso) { inferenceStepOccurrences.add(iso); }

    public IWNodeSetOccur getConsequence() { return consequence; }
    public void setConsequence(IWNodeSetOccur c) { consequence = c; }

    /**
     * _visible is inherited from the superclass.
     */
    public boolean getVisible() { return _visible; }
    public void setVisible(boolean v) { _visible = v; }

    public long getNodeSetID() { return nodeSetID; }

    /**
     * Takes the next id from ids[0] and advances it; on creation the antecedents are numbered
     * after it, depth first.
     */
    public void setNodeSetID(long[] ids, boolean isCreation) {
        // An array is used so one counter is shared across the recursion. With ids {5}, this node
        // gets 5, ids[0] becomes 6, and on creation the first antecedent gets 6.
        nodeSetID = ids[0]++;
        // Without creation, only this node is numbered and the counter advances by one.
        if (isCreation) {
            for (Iterator it = inferenceStepOccurrences.iterator(); it.hasNext();)
                ((IWInferenceStepOccur) it.next()).setAntecedentsNodeId(ids);
        }
    }

    /** Antecedent occurrences of all step occurrences */
    private List antecedents() {
        // Builds a new list on each call, so it does not reflect later changes to the steps.
        List l = new ArrayList();
        for (Iterator it = inferenceStepOccurrences.iterator(); it.hasNext();)
            l.addAll(((IWInferenceStepOccur) it.next()).getAntecedentNodeSetOccurrences());
        return l;
    }

    /**
     * Pre-order search: this node is checked before its antecedents, and the first match wins.
     */
    public IWNodeSetOccur getNodeByID(long id) {
        ArrayList found = new ArrayList();
        findNodesByID(found, id);
        return found.isEmpty() ? null : (IWNodeSetOccur) found.get(0);
    }

    public ArrayList getVisibleNodes() {
        ArrayList l = new ArrayList();
        findVisibleAntecedents(l);
        return l;
    }

    public ArrayList getHiddenNodeSets() {
        ArrayList l = new ArrayList();
        findHiddenAntecedents(l);
        return l;
    }

    /** The id of the first hidden node set, or -1 when none is hidden */
    public long getHiddenNodeSetIds() {
        ArrayList l = getHiddenNodeSets();
        return l.isEmpty() ? -1 : ((IWNodeSetOccur) l.get(0)).getNodeSetID();
    }

    /**
     * Without recursion, only this node changes.
     */
    public void setNodesVisible(boolean visible, boolean recurse) {
        _visible = visible;
        if (recurse) {
            for (Iterator it = antecedents().iterator(); it.hasNext();)
                ((IWNodeSetOccur) it.next()).setNodesVisible(visible, true);
        }
    }

    /** Shows the node with the id and every node on the way to it */
    public void makeNodeSetPath(long id) {
        // Shows the node, then walks up through the consequence links. If the id is not found,
        // nothing changes.
        IWNodeSetOccur n = getNodeByID(id);
        while (n != null) {
            n.setVisible(true);
            n = n.getConsequence();
        }
    }

    /**
     * Changes every node with the id, unlike the methods that use getNodeByID.
     */
    public void markNodeVisible(long id, boolean visible) {
        ArrayList found = new ArrayList();
        findNodesByID(found, id);
        for (Iterator it = found.iterator(); it.hasNext();)
            ((IWNodeSetOccur) it.next()).setVisible(visible);
    }

    /**
     * A step is listed once, even if it holds the id more than once.
     */
    public List getInferenceStepsWithAntecedent(long id) {
        ArrayList l = new ArrayList();
        findInferenceStepsWithAntecedent(id, l);
        return l;
    }

    /** Replaces the antecedent with its own antecedents in the steps that have it */
    public void removeAntecedent(long id) {
        // The steps are collected before any change, so the tree is not modified while it is being
        // walked.
        for (Iterator it = getInferenceStepsWithAntecedent(id).iterator(); it.hasNext();)
            ((IWInferenceStepOccur) it.next()).removeAntecedentNodeSetOccurrence(id);
    }

    /** Drops the antecedent from the steps that have it */
    public void deleteAntecedent(long id) {
        for (Iterator it = getInferenceStepsWithAntecedent(id).iterator(); it.hasNext();)
            ((IWInferenceStepOccur) it.next()).deleteAntecedentNodeSetOccurrence(id);
    }

    /** Adds the antecedent URI to the step occurrences of the node with the id */
    public void addAntecedent(long id, String antecedent) {
        // Only the first node with the id, in pre-order, is changed.
        IWNodeSetOccur n = getNodeByID(id);
        if (n != null) {
            for (Iterator it = n.getInferenceStepOccurrences().iterator(); it.hasNext();)
                ((IWInferenceStepOccur) it.next()).addAntecedent(antecedent);
        }
    }

    /** Drops all antecedents of the steps of the node with the id */
    public void removeInferenceRule(long id) {
        IWNodeSetOccur n = getNodeByID(id);
        if (n != null) {
            for (Iterator it = n.getInferenceStepOccurrences().iterator(); it.hasNext();) {
                IWInferenceStepOccur iso = (IWInferenceStepOccur) it.next();
                // Clears all three antecedent lists of each step; the steps themselves remain.
                iso.setAntecedentNodeSetOccurrences(new ArrayList());
                iso.setAntecedentNodes(new ArrayList());
                iso.setAntecedents(new ArrayList());
            }
        }
    }

    public void findNodesByID(ArrayList nodeSets, long id) {
        // Pre-order: this node, then each antecedent in step order.
        if (nodeSetID == id)
            nodeSets.add(this);
        for (Iterator it = antecedents().iterator(); it.hasNext();)
            ((IWNodeSetOccur) it.next()).findNodesByID(nodeSets, id);
    }

    /**
     * Visible nodes below hidden ones are collected too, since the whole tree is walked.
     */
    public void findVisibleAntecedents(ArrayList nodeSets) {
        if (_visible)
            nodeSets.add(this);
        for (Iterator it = antecedents().iterator(); it.hasNext();)
            ((IWNodeSetOccur) it.next()).findVisibleAntecedents(nodeSets);
    }

    public void findHiddenAntecedents(ArrayList nodeSets) {
        if (!_visible)
            nodeSets.add(this);
        for (Iterator it = antecedents().iterator(); it.hasNext();)
            ((IWNodeSetOccur) it.next()).findHiddenAntecedents(nodeSets);
    }

    public void findInferenceStepsWithAntecedent(long id, ArrayList infs) {
        for (Iterator it = inferenceStepOccurrences.iterator(); it.hasNext();) {
            IWInferenceStepOccur iso = (IWInferenceStepOccur) it.next();
            for (Iterator a = iso.getAntecedentNodeSetOccurrences().iterator(); a.hasNext();) {
                if (((IWNodeSetOccur) a.next()).getNodeSetID() == id) {
                    infs.add(iso);
                    // Stops at the first match, so a step is added at most once per node.
                    break;
                }
            }
        }
        for (Iterator it = antecedents().iterator(); it.hasNext();)
            ((IWNodeSetOccur) it.next()).findInferenceStepsWithAntecedent(id, infs);
    }

    public void replaceStringInConclusion(String oldStr, String newStr) {
        // String.replace replaces every literal occurrence, not a regex. A null conclusion is left
        // as is.
        if (_conclusion != null)
            _conclusion = _conclusion.replace(oldStr, newStr);
    }
}
