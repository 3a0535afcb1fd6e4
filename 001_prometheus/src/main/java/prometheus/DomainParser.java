package prometheus;

import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.ArrayList;

import prometheus.graph.BaseNode;
import prometheus.graph.Graph;
import prometheus.graph.Node;
import prometheus.graph.OperationType;
import prometheus.graph.ProjectNode;
import prometheus.graph.UnionNode;
import prometheus.parser.lexer;
import prometheus.parser.parser;

public class DomainParser {

    /**
     * Shared across calls, so suffixes keep growing and are never reset.
     */
    public static int relctr = 0; // used to make rel name unique

    /**
     * This method parses the domain and extracts Domain Relations and
     * their attributes
     * An attribute is said to be binded if it can be obtained as function of other attributes
     *
     * @param domainfile
     * @return ArrayList
     */
    public static ArrayList parseDomain(String domainfile) {

        String query = "";
        try {
            // Any read failure makes the whole parse return null instead of throwing.
            RandomAccessFile marr = new RandomAccessFile(domainfile, "r");
            String sCurrentLine = "";
            while ((sCurrentLine = marr.readLine()) != null) {
                query += sCurrentLine + "\n";
            }
        } catch (Exception e) {
            return null;
        }

        //First Read query and process relations
        String qr = query.substring(query.indexOf("Rules:") + 6, query.indexOf(":", query.indexOf("Rules:") + 6));
        String twoq;
        // Builds a query q1 whose head copies the first rule head's argument list, e.g. "r(a,b)"
        // gives "q1(a,b):-r(a,b)", so the parser accepts the file.
        twoq = "q1" + qr.substring(qr.indexOf("("), qr.indexOf(")") + 1) + ":-" + qr;
        try {

            lexer l1 = new lexer(new StringReader(query + "\nQueries:\n" + twoq));
            parser psd = new parser(l1);
            Node t1 = null;

            t1 = (Node) psd.parse().value;

            //This will contain just the q1 1 rules
            t1 = (Node) t1.getArgs().get(3);

            ArrayList udrules = t1.getArgs();

            ArrayList ur = new ArrayList();
            ArrayList rels = new ArrayList();
            for (int i = 0; i < udrules.size(); i++) {
                Node t2 = (Node) udrules.get(i);
                t2 = (Node) t2.getArgs().get(0);

                // A relation defined by several rules is handled only once, at its first rule.
                if (ur.indexOf((String) t2.getArgs().get(0)) < 0) {
                    ur.add((String) t2.getArgs().get(0));

                    //generate the query and derive the attributes that can be popped up/have bindings
                    String nattrs1 = (t2.getArgs().toString());
                    // Strips the brackets from the list text, e.g. "[r, a, b]" becomes "r, a, b".
                    nattrs1 = nattrs1.substring(1, nattrs1.length() - 1);
                    String nattrs11 = nattrs1.substring(nattrs1.indexOf(",") + 1);
                    String nattrs2 = "";
                    // Rebuilds a call from the list, e.g. "r, a, b" becomes "r( a, b)", and
                    // queries all its attributes.
                    nattrs2 = nattrs1.substring(0, nattrs1.indexOf(",")) + "(" + nattrs1.substring(nattrs1.indexOf(",") + 1) + ")";

                    String tquery = "q1(" + nattrs11 + "):-" + nattrs2;
                    lexer l2 = new lexer(new StringReader(query + "\nQueries:\n" + tquery));
                    psd = new parser(l2);
                    Node tn = null;
                    tn = (Node) psd.parse().value;
                    Graph tng = generateOpsGraphWithoutBindings(tn);
                    // Only the first parent node of the query graph is used to test bindings.
                    BaseNode tbn1 = (BaseNode) tng.parentNodes.get(0);


                    DomainRelation dr = new DomainRelation();
                    dr.name = (String) t2.getArgs().get(0);
                    dr.attrs = new ArrayList();
                    for (int j = 1; j < t2.getArgs().size(); j++) {
                        String tname = (String) t2.getArgs().get(j);
                        DomainAttrs drt = new DomainAttrs();
                        drt.name = tname;
                        // An attribute is marked as output when the query graph reports a
                        // bound-attribute condition for it.
                        boolean ret = tbn1.checkBoundAttrCondition(tname);

                        drt.output = ret;
                        dr.attrs.add(drt);
                    }
                    rels.add(dr);
                }
            }
            return rels;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Like the mediator's graph build but without binding handling; returns null when any rule
     * fails to translate.
     */
    private static Graph generateOpsGraphWithoutBindings(Node aq)  throws PrometheusException  {
        Graph g = new Graph();
        //process the rules
        Node rules = (Node) aq.getArgs().get(5);

        //While retrieving and processing logical rules suppose we get an array list of TALogicalRules
        ArrayList logicalrules = rules.getArgs();

        //generate operator graph for each TALogicalRule
        for (int i = 0; i < logicalrules.size(); i++) {
            Node lr = (Node) logicalrules.get(i);
            //Retrieves the Ta Node from the Logical rule, call by ref
            BaseNode t1 = Mediator.translateNode(lr, aq, new ArrayList());
            if (t1 == null) return null;
            g.addNode(t1);
        }

        //Step 1:
        //find the base nodes which have the same projection but have different selects

        ArrayList pnodes = g.getParentNodes();

        for (int i = 0; i < pnodes.size(); i++) {
            BaseNode tp = (BaseNode) pnodes.get(i);
            ArrayList t_pnodes = new ArrayList();
            for (int j = i + 1; j < pnodes.size(); j++) {
                BaseNode tp_ = (BaseNode) pnodes.get(j);
                // A null node aborts the whole graph.
                if (tp_ == null || tp == null) {
                    return null;
                }
                // Nodes with the same output relation are merged: each gets a unique suffix and
                // the whole set is later put under one Union with the old name.
                if (tp_.getOutputRel().equals(tp.getOutputRel())) {
                    // Assumes such nodes are ProjectNodes; otherwise the cast throws.
                    ProjectNode ptp_ = (ProjectNode) tp_;
                    ptp_.outputrel = ptp_.outputrel + relctr;
                    relctr++;
                    t_pnodes.add(ptp_);
                    // Removing shifts later nodes left, so j steps back to revisit the current
                    // index.
                    g.removeNode(j);
                    j--;
                }
            }
            if (t_pnodes.size() > 0) {
                UnionNode un = new UnionNode(OperationType.Union);
                un.outputrel = tp.getOutputRel();
                ProjectNode ptp = (ProjectNode) tp;
                ptp.outputrel = ptp.outputrel + relctr;
                relctr++;
                t_pnodes.add(tp);
                un.nodesToBeUnioned = t_pnodes;
                un.outputattrs = tp.getAttrs();
                // The union takes the first node's slot and its original relation name, so
                // consumers keep referring to the same name.
                g.setNode(i, un);
            }
        }
        return g;
    }


    public static void main(String[] args) {
        // Prints the list of domain relations, or null when reading or parsing failed.
        System.out.println(parseDomain(args[0]));
    }
}
