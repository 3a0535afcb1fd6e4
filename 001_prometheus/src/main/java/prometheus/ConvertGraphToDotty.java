/*
 * Renders a Graph as Graphviz dot text: convert walks the parent nodes and printbn recurses
 * through sub nodes, writing one labelled line per distinct node and an edge from each sub node to
 * its parent. Both methods share the static ctr and vn, which convert resets first.
 */
package prometheus;

import java.util.ArrayList;

import prometheus.graph.BaseNode;
import prometheus.graph.Graph;

public class ConvertGraphToDotty {

    //used for setting the node names in dot file
    public static int ctr = 1;
    /**
     * Nodes already printed, matched by hashCode string, so a repeated node reuses its dot id.
     */
    public static ArrayList vn = new ArrayList();

    /**
     * This method converts the given Graph to dotty format.
     * @param g
     * @return String
     */
    public static String convert(Graph g) {
        ArrayList p = g.getParentNodes();
        ArrayList c = new ArrayList();
        String dotString = "digraph g {\n";
        ctr = 1;
        vn.clear();
        for (int i = 0; i < p.size(); i++) {
            BaseNode t = (BaseNode) p.get(i);
            // Later parents bump ctr first so their id follows the sub node ids, e.g. a first tree
            // using node1 and node2 makes the second parent node3.
            if (i > 0) ctr++;
            dotString+=printbn(t);
        }
        dotString+="\n}";
        return dotString;
    }


    /**
     * Notes, when debugging, that the node counter is about to give a new dot id.
     */
    static void nodeCounterNote() {
        if (Mediator.RUN_DEBUG)
            System.out.println("dot node counter " + ctr + " -> " + (ctr + 1));
    }

    //Prints the node and its sub nodes
    public static String printbn(BaseNode bn) {
        String ret = "";
        boolean isnew = true;

        if (bn == null) return "";

        intnd nd = new intnd();
        nd.id = bn.hashCode() + "";
        String did = "node" + ctr;
        
        // A match means the node was printed already: it keeps that id and the method returns an
        // empty string.
        for (int i = 0; i < vn.size(); i++) {
            intnd ni = (intnd) vn.get(i);
            if (ni.equals(nd)) {
                did = ni.dottyid;
                isnew = false;
            }
        }
        nd.dottyid = did;
        
        
        if (isnew) {
            vn.add(nd);
            // E.g. a prometheus.graph.ProjectNode with relation q1 gets the label "ProjectNode
            // q1".
            ret = did + " [ label=\"" + bn.getClass().getName().substring(bn.getClass().getName().lastIndexOf(".") + 1) + " " + bn.getOutputRel() + "\"];\n";
            ArrayList subnodes = bn.getSubNodes();
            if (subnodes != null && subnodes.size() > 0) {
                    for (int j = 0; j < subnodes.size(); j++) {
                        BaseNode t = (BaseNode) subnodes.get(j);
                        intnd nd1 = new intnd();
                        nd1.id = t.hashCode() + "";
                        String did1 = "";
                        for (int i = 0; i < vn.size(); i++) {
                            intnd ni = (intnd) vn.get(i);
                            if (ni.equals(nd1)) {
                                did1 = ni.dottyid;
                            }
                        }
                        // An unseen sub node takes the next counter value, then the recursion
                        // prints its subtree.
                        if (did1.equals("")) {
                            nodeCounterNote();
                            ctr++; // because I check it before incrementing
                            did1 = "node" + ctr;
                            ret +=  did1 + "->" + did + "\n";
                            ret += printbn(t);
                        } else {
                            // An already printed sub node gets only the edge, so it appears once.
                            ret += did1 + "->" + did + "\n";
                        }
                    }
	       } 
        }
        return ret;
    }
}
