/*
 * Holds the root nodes of a query graph and turns them into three outputs: a Pridelia plan text
 * that it also runs, an internal Plan tree, and JTP-style group strings. The JTP path builds a
 * dependency graph among the graph's data access nodes. A node depends on a descendant when the
 * descendant yields, as a free attribute, one of the node's bound attributes. Data nodes are
 * grouped from that graph, and select nodes are then attached to the groups holding the data nodes
 * they filter. The dependency and grouping methods read allDataNodes, which is filled only by
 * setDataAccessNodes, so that call must come first.
 */
package prometheus.graph;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import prometheus.Mediator;
import prometheus.PrometheusException;
import prometheus.cost_estimation.StatisticsInfo;
import prometheus.query_plan.Plan;
import prometheus.query_plan.PlanNode;
import prometheus.query_plan.Recursion;
import prometheus.util.Util;

import pridelia.api.LoadedPlan;
import pridelia.api.Relation;
import pridelia.api.RelationList;
import pridelia.api.Pridelia;

public class Graph {
    
    public ArrayList parentNodes = new ArrayList(); // store list of parent BaseNodes. Should only be one parent Node but to be safe use arraylist
    /**
     * Filled by setDataAccessNodes and read by every dependency and grouping method; it is only
     * appended to here and never cleared.
     */
    public ArrayList allDataNodes = new ArrayList();
    
    public Graph()
    {}
    
    /**
     * The given list is stored as is, so later addNode, removeNode and setNode calls change the
     * caller's list too.
     */
    public Graph(ArrayList pn)
    {
        parentNodes = pn;
    }
    public void addNode(BaseNode b)
    {
        parentNodes.add(b);
    }
    
    public void removeNode(int ind)
    {
        parentNodes.remove(ind);
    }
    
    public void setNode(int ind, BaseNode b)
    {
        parentNodes.set(ind, b);
    }
    
    /**
     * Returns null on an empty graph; getType and transformGraph call through it unchecked, so
     * they throw a NullPointerException when there are no parent nodes.
     */
    public BaseNode getFirstNode()
    {
        if(parentNodes.size() > 0)
            return (BaseNode) parentNodes.get(0);
        else
            return null;
    }
    
    public ArrayList getParentNodes()
    {
        return parentNodes;
    }
    
    /**
     * Appends to allDataNodes, so a second call adds the nodes found by a new walk on top of the
     * first call's results.
     */
    public void setDataAccessNodes()
    {
        getDataAccessNodes(allDataNodes);
    }
    
    public void getDataAccessNodes(ArrayList answer)
    {
        // Visit marks are cleared so nodes seen in an earlier walk are collected again; every
        // parent node is walked, a node shared by two of them is collected once.
        for(int i=0;i<parentNodes.size();i++)
            ((BaseNode) parentNodes.get(i)).clearVisited();
        for(int i=0;i<parentNodes.size();i++)
            ((BaseNode) parentNodes.get(i)).getDataAccessNodes(answer);
    }
    /**
     * Only the first parent node is walked, unlike getDataAccessNodes which walks every parent; an
     * empty graph gives an empty list.
     */
    public ArrayList getSelectNodes()
    {
        ArrayList answer = new ArrayList();
        BaseNode firstnode = getFirstNode();
        if(firstnode == null)
            return answer;
        firstnode.getSelectNodes(answer);
        return answer;
    }
    
    /**
     * The attribute and type lists of the first node are paired by position, so both must hold the
     * same number of comma-separated entries. For example, attrs "name, age" with types "string,
     * int" and attrname "AGE" return "int".
     */
    public String getType(String attrname)
    {
        String available_attrs = getFirstNode().getAttrs();
        String available_types = getFirstNode().getAttrTypes();
        StringTokenizer st = new StringTokenizer(available_attrs, ",");
        StringTokenizer st2 = new StringTokenizer(available_types, ",");
        while(st.hasMoreTokens())
        {
            String tempa = st.nextToken().trim();
            // Throws NoSuchElementException if the type list runs out before the attribute list.
            String tempt = st2.nextToken().trim();
            // Names are compared ignoring case. An unknown attr falls back to "string".
            if(tempa.equalsIgnoreCase(attrname))
                return tempt;
        }
        return "string";
    }
    
    public String toString()
    {
        String out = "";
        for(int i=0;i<parentNodes.size();i++)
        {
            // Concatenates each root's own string form with no separator.
            out = out + (BaseNode) parentNodes.get(i);
        }
        return out;
    }
    
    /**
     * Passes only when every bound attribute found under any root is satisfied by at least one
     * root. It throws on the first unsatisfied attribute in HashSet order, so which name is
     * reported is not fixed.
     */
    public void checkBoundAttrCondition() throws PrometheusException
    {
        // A set, so an attribute bound under several roots is checked once.
        HashSet boundattrs = new HashSet();
        //get all bound attrs first
        for(int i=0;i<parentNodes.size();i++)
        {
            ((BaseNode) parentNodes.get(i)).getAllBoundAttr(boundattrs);
        }
        
        // for each bound attribute we check if it has value
        Iterator iter = boundattrs.iterator();
        while(iter.hasNext())
        {
            String boundattr = (String) iter.next();
            // go through all top level nodes
            boolean hasvalue = false;
            for(int i=0;i<parentNodes.size();i++)
            {
                if(((BaseNode) parentNodes.get(i)).checkBoundAttrCondition(boundattr))
                    hasvalue = true;
            }
            if(!hasvalue)
                throw new PrometheusException("SYNTAX ERROR:\nThe attribute \"" + boundattr + "\" is NOT bound!!! No value is provided for the attribute AND no sources can provide a value for the attribute.");
        }
    }
    
    /**
     * The INPUT list is each distinct non-empty relation name across all roots, in first-seen
     * order. OUTPUT is each root's output relation cut before its first "__". BODY is each root's
     * own plan text, rerouted through a distinct() call.
     */
    public String toPridelia()
    {
        String out = "PLAN mplan{\nINPUT:";
        ArrayList inputNames = new ArrayList();
        //collects all sources that are used in plan
        for(int i=0;i<parentNodes.size();i++)
        {
            Vector rels = ((BaseNode) parentNodes.get(i)).getInputRelation();
            boolean hasnotused = true;
            for(int j=0;j<rels.size();j++)
            {
                Relation rel = (Relation) rels.get(j);
                if(rel==null)
                    continue;
                String name = rel.getName();
                if(!name.equals("") && inputNames.indexOf(name) < 0)
                    inputNames.add(name);
            }
        }
        // create list of input streams that are used
        for(int i=0;i<inputNames.size();i++)
        {
            out = out + "stream " + (String) inputNames.get(i);
            if(i < inputNames.size()-1)
                out = out + ",";
        }
        //Pridelia's plan output, which BaseNode's output
        
        out = out + "\nOUTPUT:";
        for(int i=0;i<parentNodes.size();i++)
        {
            // getOutputRel() must contain "__"; otherwise indexOf returns -1 and substring(0, -1)
            // throws StringIndexOutOfBoundsException.
            out = out + "stream " + 
                ((BaseNode) parentNodes.get(i)).getOutputRel().substring(0,
                ((BaseNode) parentNodes.get(i)).getOutputRel().indexOf("__"));
            if(i < parentNodes.size()-1)
                out = out + ",";
        }
        out = out + "\nBODY{\n\t";
        for(int i=0;i<parentNodes.size();i++)
        {
            BaseNode base = (BaseNode) parentNodes.get(i);
            base.clearVisited();
            out = out + base.toPridelia() + "\n\t";
            // The last ':' is searched for in the whole text built so far. Everything after it,
            // which is expected to be the relation the root writes, is replaced, so the root's
            // text must contain a colon.
            int lastPara = out.lastIndexOf(":");
            String temprel = base.getOutputRel();	
            // Example: output relation "q__3" gives newrel "q_distinct". The root's output is
            // renamed to q_distinct, and a following distinct(q_distinct, "<attrs>" : q) writes
            // the stream named in OUTPUT.
            String newrel = temprel.substring(0,temprel.indexOf("__"))+"_distinct";	
            //create the call to distinct() operation	
            out = out.substring(0,lastPara+1)+ newrel+")\n\t"+"distinct("+newrel+", \"" + base.getAttrs() + "\" : " +	
                temprel.substring(0,temprel.indexOf("__"))+")\n\n\t";
        }
        return out + "\n}}";
    }
    
    /**
     * Builds the plan text with toPridelia, gathers the input relations it names, and runs the
     * plan on a new Pridelia engine. On success the plan and engine are shut down before source
     * plans are deleted. Any exception shuts down what was created and is rethrown as
     * PrometheusException, skipping the deletion.
     */
    public RelationList executePrideliaPlan() throws PrometheusException
    {
        Pridelia pridelia = null;
        LoadedPlan plan = null;
        String planstr = toPridelia();
        if(Mediator.RUN_DEBUG)
            System.out.println("PLAN..............." + planstr);
        RelationList answer = new RelationList();
        try
        {
            RelationList input = new RelationList(); // collect the relations needed in plan
            for(int i=0;i<parentNodes.size();i++)
            {
                Vector rel = ((BaseNode) parentNodes.get(i)).getInputRelation(); 
                boolean hasnotused = true;
                for(int j=0;j<rel.size();j++)
                {
                    Relation ir = (Relation) rel.get(j);
                    if(ir==null) continue;
                    // A relation is kept only if no relation of the same name is already in input,
                    // so the first occurrence of each name wins. That includes "notusedrel", which
                    // enters input at most once.
                    boolean tobeadded = true;
                    // check if relation has already been added
                    for(int k=0;k<input.size();k++)
                    {
                        Relation rel2 = (Relation) input.get(k);
                        if(rel2.getName().equals(ir.getName()))
                            tobeadded = false;
                    }
                    if(tobeadded)
                    {
                        if(!ir.getName().equals("notusedrel"))
                            input.addRelation(ir);
                        else if(hasnotused) // only add notusedrel if the plan has NOT collected a notusedrel
                        {
                            input.addRelation(ir);
                            hasnotused = false;
                        }
                    }
                }
            }
            // ........ BEGIN PLAN RUN .........
            System.out.println("EXECUTE BEGIN:" + Calendar.getInstance().getTime());
            if(Mediator.RUN_DEBUG)
                System.out.println("INPUT REL:\n" + input);
            
            pridelia = new Pridelia();
            // The plan is parsed from the same string printed above, so the debug output matches
            // what runs.
            plan = pridelia.loadPlan(new StringReader(planstr));
            answer = pridelia.executePlan(plan, input);
            plan.shutdown();
            pridelia.shutdown();
        } catch(Exception e)
        {
            try
            {
                if(plan != null)
                    plan.shutdown();
                if(pridelia != null)
                    pridelia.shutdown();
            } catch(Exception e2) { System.out.println("ERROR SUTTING DOWN PRIDELIA!!!"); }
            // Only e.toString() is kept in the message; the original exception is not attached as
            // a cause.
            throw new PrometheusException("ERROR executing pridelia plan:" + e.toString());
        }
        // delete all source plans
        if(!Mediator.NO_PLAN_DELETE)
        {
            for(int i=0;i<parentNodes.size();i++)
            {
                ((BaseNode) parentNodes.get(i)).deleteSourcePlans();
            }
        }
        return answer;
    }
    
    /**
     * Same purpose as transformNode. Takes a BaseNode Graph and converts to an internal Plan
     * 
     * @return Plan prometheus's internal representation of the execution plan
     */
    public Plan transformGraph()
    {
        Plan plan;
        // Only the first parent node is cleared and transformed; other roots take no part in the
        // internal Plan.
        getFirstNode().clearPlanNode(); // clear all PLAN nodes from last run
        PlanNode first = getFirstNode().transformNode();
        // Recursion heads are patched after the whole graph is transformed, once each target
        // BaseNode has its planNode. Any other unfinished entry throws.
        Iterator iter = Plan.unfinishedNodes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            PlanNode parent = (PlanNode) entry.getKey();
            Object val = entry.getValue();
            if(parent instanceof Recursion) // only recursive nodes will be left unfinished
            {
                ((Recursion) parent).setHeadNode(((BaseNode) val).planNode); // set the head
            }
            else // should not reach here
            {
                throw new IllegalStateException("Only a Recursion NODE can be unfinished!");
            }
        }
        plan = new Plan(first);
        return plan;
    }
    
    /**
     * Uses only the first parent node; an empty graph throws IndexOutOfBoundsException.
     */
    public StatisticsInfo evaluateSizeCost()
    {
        return ((BaseNode) parentNodes.get(0)).evaluateSizeCost();
    }
    
    //----------------------- methods to run over multiple query plans --------------
    public String JTPSyntax()
    {
        Vector keys = new Vector();
        Vector groups = new Vector();
        
        // Data groups must exist before select nodes can be attached to them.
        groupDataNodes(keys,groups);
        groupSelectNodes(keys,groups);
        
        String tempResult = "";
        for(int k = 0; k < groups.size(); k ++)
        {
            Vector oneGroup = (Vector) groups.elementAt(k);
            Object obj = keys.elementAt(k);
            
            if(! (obj instanceof String) )	//obj = vector<string>
            {
                Vector temp = (Vector) obj;
                String tempResult2 = tempResult + "(";
                for(int i = 0; i < temp.size(); i ++)
                {
                    String str = (String) temp.elementAt(i);
                    tempResult2 += createOneGroup(oneGroup,str);
                }
                tempResult2 += ")\n";
                tempResult = tempResult2;
            }
            else
            {
                String str = (String) obj;
                String tempResult2 = tempResult + createOneGroup(oneGroup, str);
                tempResult2 += "\n";
                
                tempResult = tempResult2;
            }
        }
        
        return tempResult;
    }
    
    
    /**
     * Data nodes print as sourceName(attr1,attr2) with the full source name. Select nodes print as
     * (condition). Members are joined by " ^ " and the trailing string is appended after the
     * closing bracket.
     */
    public String createOneGroup(Vector oneGroup, String str)
    {
        String group = "[[ ";
        for(int i = 0; i < oneGroup.size(); i ++)
        {
            Object obj = oneGroup.elementAt(i);
            if(obj instanceof DataAccessNode)
            {
                DataAccessNode data_node = (DataAccessNode) obj;
                group += data_node.sourceName;
                group += "(";
                for(int j = 0; j < data_node.outputattrs.size(); j ++)
                {
                    String attr = (String) data_node.outputattrs.get(j);
                    group += attr;
                    if(j < data_node.outputattrs.size() - 1)
                        group += ",";
                }
                group += ")";
            }
            else if(obj instanceof SelectNode)	//Call select nodes
            {
                SelectNode select_node = (SelectNode) obj;
                group += "(" + select_node.selectCondition + ")";
            }
            
            if(i < oneGroup.size() - 1)		//Not last group_node, add ^ sign		
                group += " ^ ";
        }
        
        group += " ] ";
        group += str;
        group += " ]";
        
        return group;
    }
    
    // one JTP string for each ordering of the disjoint dependency graphs
    public HashSet JTPSyntaxAllGrouping()
    {
        HashSet answer = new HashSet();
        
        Vector totalPermutations = allPermutationsOfDisjointGraphs();
        for(int perm = 0; perm < totalPermutations.size(); perm ++)
        {
            Vector dgraphs = (Vector) totalPermutations.elementAt(perm);
            Vector keys = new Vector();
            Vector groups = new Vector();
            
            // keys and groups are fresh per ordering, so each string reflects only that ordering.
            groupDataNodes_OneGrouping(dgraphs, keys, groups);
            
            groupSelectNodes(keys,groups);
        
            String tempResult = "";
            for(int k = 0; k < groups.size(); k ++)
            {
                Vector oneGroup = (Vector) groups.elementAt(k);
                
                String group = tempResult + "[[ ";
                for(int i = 0; i < oneGroup.size(); i ++)
                {
                    Object obj = oneGroup.elementAt(i);
                    if(obj instanceof DataAccessNode)
                    {
                        DataAccessNode data_node = (DataAccessNode) obj;
                        String source = data_node.sourceName;
                        // Source names are cut at the first "__" when it is not at position 0, so
                        // "src__2" prints as "src". JTPSyntax prints the full name.
                        int index = source.indexOf("__");
                        if(index > 0)
                            source = source.substring(0, index);
                        group += source;
                        group += "(";
                        for(int j = 0; j < data_node.outputattrs.size(); j ++)
                        {
                            String attr = (String) data_node.outputattrs.get(j);
                            group += attr;
                            if(j < data_node.outputattrs.size() - 1)
                                group += ",";
                        }
                        group += ")";
                    }
                    else if(obj instanceof SelectNode)	//Call select nodes
                    {
                        SelectNode select_node = (SelectNode) obj;
                        group += "(" + select_node.selectCondition + ")";
                    }

                    if(i < oneGroup.size() - 1)		//Not last group_node, add ^ sign		
                        group += " ^ ";
                }

                group += " ] ";
                Object key = keys.elementAt(k);
                if(key instanceof String)
                    group += (String) key + " ]\n";
                else	//key = vector<string>
                {
                    // body is this group's text alone, from "[[ " through the key-less "] ", taken
                    // by skipping the earlier groups' text.
                    String body = group.substring(tempResult.length());
                    Vector temp = (Vector) key;
                    group = tempResult + "(";
                    for(int m = 0; m < temp.size(); m ++)
                        group += body + (String) temp.elementAt(m) + " ]";
                    group += ")\n";
                }
                
                tempResult = group;
            }
            
            answer.add(tempResult);
        }
        
        return answer;
    }
    
    /**
     * Breadth-first walk of the reduced graph. A node reached through several parents is queued
     * once per parent, and addOneNode is called each time it is dequeued.
     */
    public void groupDataNodes(Vector keys, Vector groups)
    {
        DependencyGraph top = createReducedGraph();
        
        Vector queue = new Vector();
        queue.add(top);
        
        while(! queue.isEmpty())
        {
            DependencyGraph one = (DependencyGraph) queue.remove(0);
            
            // Children are queued before the "TOP NODE" check, so a skipped entry's subgraph is
            // still walked.
            queue.addAll(one.children);
            
            if(one.node.sourceName.equals("TOP NODE"))	//Don't consider the top node
                continue;
            
            one.addOneNode(keys, groups, allDataNodes);
        }
    }
    
    /**
     * keys and groups accumulate across the graphs in the order given, so the order of dgraphs
     * fixes the order of the groups.
     */
    public void groupDataNodes_OneGrouping(Vector dgraphs, Vector keys, Vector groups)
    {
        for(int a = 0; a < dgraphs.size(); a ++)
        {
            DependencyGraph top = (DependencyGraph) dgraphs.elementAt(a);
            
            // Called on each graph before it is walked; every ordering reuses the same
            // DependencyGraph objects built by allPermutationsOfDisjointGraphs.
            top.clearIndex();
        
            Vector queue = new Vector();
            queue.add(top);

            while(! queue.isEmpty())
            {
                DependencyGraph one = (DependencyGraph) queue.remove(0);

                queue.addAll(one.children);

                one.addOneNode(keys, groups, allDataNodes);
            }
        }
    }
    
    // every ordering of the top node's children
    public Vector allPermutationsOfDisjointGraphs()
    {        
        Vector answer = new Vector();
        
        DependencyGraph top = createReducedGraph();
        
        Vector tempResult = Util.getAllPermutations(top.children.size());
        for(int i = 0; i < tempResult.size(); i ++)
        {
            Vector one = (Vector) tempResult.elementAt(i);
            
            Vector temp = new Vector();
            for(int j = 0; j < one.size(); j ++)
            {
                int index = ((Integer) one.elementAt(j)).intValue();
                temp.add(top.children.get(index));
            }
            answer.add(temp);
        }
        
        return answer;
    }
    
    /**
     * generateDependencies runs twice, once inside createDependencyGraph and once inside
     * createParentDependency. This matters because createOneGraph empties the first map's lists
     * while linking, and the parent map must come from unmodified lists.
     */
    public DependencyGraph createReducedGraph()
    {
        DependencyGraph top = createDependencyGraph();
        
        HashMap parentDependency = createParentDependency();
        
        top.removeRedundantEdges(parentDependency);
        
        return top;
    }
    
    /**
     * Roots are the data nodes that depend on no other node. The check map is shared across all
     * roots, so each data node gets a single DependencyGraph even when reachable from several
     * roots. With no data nodes, the top node has no children.
     */
    public DependencyGraph createDependencyGraph()
    {
        HashMap dependencies = generateDependencies();
        
        ArrayList potentialNodes = new ArrayList();
        for(int i = 0; i < allDataNodes.size(); i ++)
        {
            DataAccessNode node = (DataAccessNode) allDataNodes.get(i);
            ArrayList dependNodes = (ArrayList) dependencies.get(node);
            if(dependNodes.isEmpty())		//depends on no other node
                potentialNodes.add(new DependencyGraph(node));
        }
        
        HashMap check = new HashMap();
        for(int i = 0; i < potentialNodes.size(); i ++)
        {
            DependencyGraph start = (DependencyGraph) potentialNodes.get(i);
            createOneGraph(start, dependencies, check);
        }
        
        DependencyGraph top = new DependencyGraph();
        top.children = potentialNodes;
        return top;
    }
    
    /**
     * Links start to every data node whose dependency list still contains start.node, then
     * recurses into that node. Example: A has no dependencies, B depends on [A], and C depends on
     * [A,B]. From A, B is linked and recursion from B links C. Back in A's loop, C still lists A,
     * so A is linked to the same C object, giving C the parents A and B.
     */
    public void createOneGraph(DependencyGraph start, HashMap dependencies, HashMap check)
    {
        for(int i = 0; i < allDataNodes.size(); i ++)
        {
            DataAccessNode node = (DataAccessNode) allDataNodes.get(i);
            ArrayList dependNodes = (ArrayList) dependencies.get(node);

            if(dependNodes.contains(start.node))		//Found one node that "start" can directly provides for
            {
                DependencyGraph next = (DependencyGraph) check.get(node);
                if(next == null)
                {
                    next = new DependencyGraph(node);
                    check.put(node, next);
                }
                
                start.children.add(next);
                next.parents.add(start);
                
                // Removing start.node from the list means each edge is created once, even if start
                // is reached again through another path.
                dependNodes.remove(start.node);
                
                createOneGraph(next, dependencies, check);
            }
        }
    }
    
    /**
     * For each data node, the dependency list holds the data nodes under its childNode that offer,
     * as a free attribute, at least one of its bound attributes. Example: node D binds {zip}, and
     * its descendants are E with free {zip, city} and F with free {name}. F is dropped, giving D
     * -> [E]. A node with no childNode maps to an empty list.
     */
    public HashMap generateDependencies()
    {
        HashMap answer = new HashMap();
        
        for(int i = 0; i < allDataNodes.size(); i ++)
        {
            DataAccessNode node = (DataAccessNode) allDataNodes.get(i);
            //find all decendent nodes
            ArrayList decendentNodes = new ArrayList();

            if(node.childNode != null)
            {
                // Visit marks are cleared so this node's subtree is collected fully even after
                // earlier walks.
                node.childNode.clearVisited();
                node.childNode.getDataAccessNodes(decendentNodes);
            }
                
            //find all bound attributes for the DataAccessNode
            HashSet attrs = new HashSet();
            node.getAllActualBoundAttr(attrs);
            
            //delete those in decendentNodes that provide none of the bound attributes as free attributes
            for(int j = 0; j < decendentNodes.size(); j ++)
            {
                DataAccessNode depensentNode = (DataAccessNode) decendentNodes.get(j);
                HashSet freeAttrs = new HashSet();
                depensentNode.getAllActualFreeAttr(freeAttrs);

                boolean noBenefit = true;
                Iterator iter = attrs.iterator();
                while(iter.hasNext())
                {
                    String attr = (String) iter.next();
                    if(freeAttrs.contains(attr))
                    {
                        noBenefit = false;
                        break;
                    }
                }

                if(noBenefit)
                {
                    decendentNodes.remove(depensentNode);
                    // Steps back because remove shifts the following elements left, and the next
                    // element would otherwise be skipped.
                    j --;
                }
            }
            
            answer.put(node, decendentNodes);
        }
        
        return answer;
    }
    
    /**
     * Inverts generateDependencies: each data node maps to the nodes whose dependency lists
     * contain it. With D -> [E], E maps to [D]. Every data node gets an entry, possibly an empty
     * list.
     */
    public HashMap createParentDependency()
    {
        HashMap dependencies = generateDependencies();
        
        HashMap answer = new HashMap();
        
        for(int i = 0; i < allDataNodes.size(); i ++)
        {
            DataAccessNode node = (DataAccessNode) allDataNodes.get(i);
            ArrayList parents = (ArrayList) answer.get(node);
            if(parents == null)
            {
                parents = new ArrayList();
                answer.put(node, parents);
            }
            
            Iterator iter = dependencies.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                ArrayList dependent = (ArrayList) entry.getValue();
                if(dependent.contains(node))
                    parents.add((DataAccessNode) entry.getKey());
            }
        }
        
        return answer;
    }
    
    /**
     * actualattrs is read only at even positions, so it is laid out in pairs with the compared
     * name first. A data node is added once per matching pair, so it can appear more than once.
     * Names are compared exactly, including case.
     */
    public ArrayList associateSelectWithDataNode(SelectNode select, ArrayList dataNodes)
    {
        ArrayList answer = new ArrayList();
        
        String selectAttr = select.getActualName(select.getSelectAttr());
        
        for(int i = 0; i < dataNodes.size(); i ++)
        {
            DataAccessNode dnode = (DataAccessNode) dataNodes.get(i);
            for(int j = 0; j < dnode.actualattrs.size(); j += 2)
            {
                String output = (String) dnode.actualattrs.get(j);
                
                if(output.equals(selectAttr))
                {
                    answer.add(dnode);
                }
            }
        }
        
        return answer;
    }
    
    /**
     * Must run after the data groups are built, since a select node is only added to groups
     * already holding one of its data nodes. It is added at most once per group.
     */
    public void groupSelectNodes(Vector keys, Vector groups)
    {
        ArrayList selectNodes = getSelectNodes();
        for(int i = 0; i < selectNodes.size(); i ++)
        {
            SelectNode select_node = (SelectNode) selectNodes.get(i);
            // A condition containing "+notlike" at a position above 0 is left out of every group;
            // one that starts with it is not skipped.
            if(select_node.selectCondition.indexOf("+notlike") > 0)
                continue;
            
            ArrayList dataNodes = associateSelectWithDataNode(select_node, allDataNodes);
            for(int j = 0; j < dataNodes.size(); j ++)
            {
                DataAccessNode dnode = (DataAccessNode) dataNodes.get(j);
                for(int k = 0; k < groups.size(); k ++)
                {
                    Vector one = (Vector) groups.elementAt(k);
                    if(one.contains(dnode))
                    {
                        if(one.contains(select_node))
                            continue;
                        one.add(select_node);
                    }
                }
            }
        }

    }
    
}
