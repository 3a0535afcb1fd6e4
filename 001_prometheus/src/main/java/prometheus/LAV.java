package prometheus;

import java.util.ArrayList;
import java.util.StringTokenizer;

import prometheus.graph.BaseNode;
import prometheus.graph.Graph;
import prometheus.graph.Node;
import prometheus.graph.OperationType;
import prometheus.graph.SelectNode;

public class LAV {

    /**
     * Shared across calls, so symbol names stay unique for the life of the program.
     */
    public static int funcsymctr = 1; // used to uniquely name functions if any

    /**
     * Returns a two-element list: the parsed query with rules rewritten in place, then the query
     * text with its Rules section replaced.
     */
    public static ArrayList processDatalog(Node dq, String querystatement) {

        //first set up the array for head
        ArrayList temp = dq.getArgs();
        // Head predicate names come from argument 1 of the query; rules defining them are the ones
        // inverted.
        temp = ((Node) temp.get(1)).getArgs();
        ArrayList hnodes = new ArrayList();
        for (int i = 0; i < temp.size(); i++) {
            String t = ((String) (((Node) temp.get(i)).getArgs().get(0))).trim();
            hnodes.add(t);
        }
        //this contains the rules
        Node t1 = (Node) dq.getArgs().get(3);

        //now go through the rules and invert those whose head predicate name is in hnodes
        ArrayList atomicrules = t1.getArgs();
        ArrayList irules;
        // Each inverted rule is removed and its inversions appended at the end; i steps back to
        // read the element that moved into this slot. Appended rules are checked too, so one whose
        // head is again a head predicate is inverted once more.
        for (int i = 0; i < atomicrules.size(); i++) {
            Node currule = (Node) atomicrules.get(i);
            String currulename = (String) (((Node) currule.getArgs().get(0)).getArgs().get(0));
            if (hnodes.indexOf(currulename.trim()) >= 0) {
                //here the rulehead predicate is not a base predicate and has to be processed
                irules = invertRule(currule, hnodes);
                atomicrules.remove(i);
                if (irules != null) atomicrules.addAll(irules);
                i--;
            }
        }

        //replace the non LAV rules in querystatement with LAV forms
        String rulesstring = "Rules:\n";
        for (int i = 0; i < atomicrules.size(); i++) {
            rulesstring = rulesstring + Bindings.getDatalogString((Node) atomicrules.get(i)) + "\n";
        }
        // Every Rules section (the domain's own and the source descriptions') ends at whichever
        // later section header comes first; the first takes the rewritten rules, the others go.
        String newquery = querystatement;
        String[] headers = {"Facts:", "SourceSchemas:", "SourceStatistics:", "SourceTypes:", "SourceCapabilities:", "Rules:", "Queries:"};
        for (int at = newquery.indexOf("Rules:"); at > -1; at = newquery.indexOf("Rules:", at + rulesstring.length()), rulesstring = "") {
            int end = newquery.length();
            for (int h = 0; h < headers.length; h++) {
                int e = newquery.indexOf(headers[h], at + 6);
                if (e > -1 && e < end) end = e;
            }
            newquery = newquery.substring(0, at) + rulesstring + newquery.substring(end);
        }
        ArrayList rets = new ArrayList();
        rets.add(dq);
        rets.add(newquery);
        return rets;
    }

    /**
     * Turns a rule into one rule per body data access, with the access as head and the original
     * head as body. Returns null when the body uses another head predicate, which drops the rule.
     */
    private static ArrayList invertRule(Node currule, ArrayList hnodes) {
        //Will not process if a non-head predicate occurs in body

        ArrayList irules = new ArrayList();
        ArrayList sgargs = currule.getArgs();

        Node temp, href, inverse_href = null,bregular = null;

        ArrayList dacs = new ArrayList();
        ArrayList sels = new ArrayList();

        //will not process if any other predicate than the head occurs in a rule

        for (int i = 1; i < sgargs.size(); i++) { //loop to empty the data accesses into one arraylist
            temp = (Node) sgargs.get(i);

            // Body items other than selects and data accesses are ignored.
            if (temp.getOp() == OperationType.Select) {
                sels.add(temp);
            } else if (temp.getOp() == OperationType.DataAccess) {
                if (hnodes.indexOf((String) temp.getArgs().get(0)) >= 0) {
                    return null;
                } else {
                    dacs.add(temp);
                }
            }
        }

        href = (Node) sgargs.get(0);

        ArrayList rparams;
        
        ArrayList func_syms = new ArrayList();
        ArrayList func_params = new ArrayList();
        ArrayList al;
        
        for (int i = 0; i < dacs.size(); i++) {
            inverse_href = ((Node) dacs.get(i)).Clone();
            inverse_href.setOp(OperationType.Head);
            // Each inverted rule gets fresh clones, so edits to head or body do not leak between
            // rules or into the original.
            bregular = href.Clone();
            bregular.setOp(OperationType.DataAccess);

            // Symbol lists are shared across the accesses of one rule, so the same unbound
            // variable maps to the same function symbol in all of them.
            inverse_href = checkfuncsym(inverse_href, bregular,currule, func_syms, func_params, sels);

            rparams = new ArrayList();
            rparams.add(inverse_href);
            rparams.add(bregular);

            // Only selects whose sides are constants or variables present in the new body are
            // kept.
            al = checksels(bregular, sels);

            if (al != null) {
                for(int j=0;j<al.size();j++){
                    rparams.add(al.get(j));
                }
            }
            irules.add(new Node(OperationType.Rule, rparams));
        }
        return irules;
    }

    /**
     * Replaces each head variable that is not in the body: first by a constant it is equated with
     * in a select, else by a function symbol over the body's variable positions.
     */
    private static Node checkfuncsym(Node inverse_href, Node bregular,Node currule, ArrayList func_syms, ArrayList func_params, ArrayList sels) {
        Node out = inverse_href.Clone();

        // function symbols created for this rule, stored as symbol|param
        ArrayList notused = new ArrayList();
        for (int i = 1; i < out.getArgs().size(); i++) {
            String t_str = (String) out.getArgs().get(i);
            t_str = t_str.trim();
            // indexOf below 1 means absent; index 0 is the predicate name, not a variable.
            if (bregular.getArgs().indexOf(t_str) < 1) {// this is Node arrayList so note that i instead of i-1
                // if the param is selected, then acceptable, doing this now removes the need to remove sigma and fl later
                boolean par_selected = false;
                for (int j = 0; j < sels.size(); j++) {
                    Node t_sel = (Node) sels.get(j);
                    ArrayList sel1 = (ArrayList) t_sel.getArgs().get(0);
                    ArrayList sel2 = (ArrayList) t_sel.getArgs().get(2);
                    String sel1s = ((String) sel1.get(0)).trim();
                    String sel2s = ((String) sel2.get(0)).trim();
                    // Only constant sides (starting with a quote) can replace the variable.
                    if (sel1s.equals(t_str) && sel2s.startsWith("\"")) {
                        par_selected = true;
                        out.getArgs().set(i, sel2s);
                    } else if (sel2s.equals(t_str) && sel1s.startsWith("\"")) {
                        par_selected = true;
                        out.getArgs().set(i, sel1s);
                    }
                }

                if (!par_selected) {
                    //check used, if not used then add, else redirect
                    if (func_params.indexOf(t_str) >= 0) {
                        out.getArgs().set(i, func_syms.get(func_params.indexOf(t_str)));
                    } else {
                        // Symbol is left open, e.g. "\"func3[", and closed below once the
                        // parameter list is known.
                        String t_sym = "\"func" + funcsymctr + "[";
                        notused.add(t_sym + "|" + t_str);
                        out.getArgs().set(i, t_sym);
                        // Signals to the mediator that function symbols were introduced.
                        Mediator.EXCLUDE_FUNC = true;
                        funcsymctr++;
                    }
                }
            }
        }
        if (notused.size() > 0) { // here add the pars
            String cparams = "";
            for (int i = 1; i < bregular.getArgs().size(); i++) {
                String t_str = (String) bregular.getArgs().get(i);
                if (!t_str.startsWith("\"")) {
                    // Lists positions of non-constant body arguments, e.g. positions 1 and 3 give
                    // "%1|%3|".
                    cparams += "%" + i + "|";
                }
            }
            //remove the last | from cparams
            if (cparams.length()==0) return inverse_href;
            
            cparams = cparams.substring(0,cparams.length()-1);
            for(int i=0;i<notused.size();i++){
                String dt = (String)notused.get(i);
               
                String t_sym = dt.substring(0,dt.indexOf("|"));
                String rp_ = dt.substring(dt.indexOf("|")+1);
                int iloc=out.getArgs().indexOf(t_sym);
                // Closes the symbol, e.g. "\"func3[%1|%3]\"", then records it against its variable
                // for reuse.
                out.getArgs().set(iloc, t_sym+cparams+"]\"");
                func_syms.add(t_sym+cparams+"]\"");
                func_params.add(rp_);
            }
            return out;
        } else {
            return out;
        }
    }
    
    /**
     * Keeps a select when each side is either a constant or a variable in the body (position above
     * 0); anything referring to a dropped variable is discarded.
     */
    private static ArrayList checksels(Node bregular, ArrayList sels) {
        ArrayList ret = new ArrayList();
        for (int i = 0; i < sels.size(); i++) {
            //for each sel check if how either side is binded if both sides are binded set them
            Node sel = (Node) sels.get(i);
            ArrayList arg1 = (ArrayList) sel.getArgs().get(0);
            ArrayList arg2 = (ArrayList) sel.getArgs().get(2);
            String s1 = ((String) arg1.get(0)).trim();
            String s2 = ((String) arg2.get(0)).trim();
            ArrayList cargs = bregular.getArgs();
            if (!s1.startsWith("\"") && cargs.indexOf(s1) > 0) {
                if (!s2.startsWith("\"") && cargs.indexOf(s2) > 0) {
                    //these both are attrs so need to generate selection
                    ret.add((sel.Clone()));
                } else if (s2.startsWith("\"")) {
                    ret.add((sel.Clone()));
                }
            } else if (s1.startsWith("\"")) {
                if (!s2.startsWith("\"") && cargs.indexOf(s2) > 0) {
                    ret.add((sel.Clone()));
                } else if (s2.startsWith("\"")) {
                    ret.add((sel.Clone()));
                }
            }
        }
        return ret;
    }
    
    
    /**
     * This method is for LAV. Each parent node gets a chain of Select
     * operations, one per output attribute, that filter out function
     * symbols (arg2 checked as "func%").
     */
    public static Graph removeFunctionSymbols(Graph pg) {
        // A null graph passes through unchanged.
        if (pg == null) {
            return pg;
        }
        //used here to uniquely identify intermediate relations
        ArrayList pnodes = pg.getParentNodes();
        for (int i = 0; i < pnodes.size(); i++) {
            BaseNode bn = (BaseNode) pnodes.get(i);
            String oldrname = bn.getOutputRel();
            // The base node is renamed so the top of the select chain can take the original
            // relation name.
            bn.setOutputRel(oldrname + "__" + Mediator.relctr);
            String swt = oldrname + "__" + Mediator.relctr;
            Mediator.relctr++;
            String baseAttrs = bn.getAttrs();

            StringTokenizer st1 = new StringTokenizer(baseAttrs, ",");
            BaseNode bntop = bn;
            // Stacks one select per attribute on top, each rejecting values like "func%", so no
            // result row carries a function symbol in any attribute.
            while (st1.hasMoreTokens()) {
                //have as many selection nodes as attrs
                SelectNode txn = new SelectNode(OperationType.Select);
                txn.child = bntop;
                txn.child.parent = txn;
                txn.outputattrs = baseAttrs;
                txn.outputrel = oldrname + "__" + Mediator.relctr;
                swt = oldrname + "__" + Mediator.relctr;
                Mediator.relctr++;
                String attr = st1.nextToken();
                txn.arg1 = attr;
                txn.arg2 = "\"func%\"";
                txn.selectop = "+notlike";
                txn.selectCondition = txn.arg1 + " " + txn.selectop + " " + txn.arg2;
                bntop = txn;
            }
            // The topmost node, or the base node itself when there are no attributes, takes the
            // old name so consumers see no change.
            bntop.setOutputRel(oldrname);
            // Replaces the entry in the list returned by the graph; this reaches the graph only if
            // that list is the graph's own.
            pnodes.set(i, bntop);
        }
        return pg;
    }    
}
