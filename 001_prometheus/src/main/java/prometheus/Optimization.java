package prometheus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import prometheus.graph.BaseNode;
import prometheus.graph.DataAccessNode;
import prometheus.graph.Graph;
import prometheus.graph.JoinNode;
import prometheus.graph.ProjectNode;
import prometheus.graph.RecursiveHeadNode;
import prometheus.graph.RecursiveNode;
import prometheus.graph.SelectNode;
import prometheus.graph.UnionNode;

/**
 * Graph rewrites for a query plan tree. Every pass rewires parent links itself after replacing a
 * child, because later passes walk upward through parent.
 */
public class Optimization {

    /**
     * Method that serves as "main" to this class. <br>
     * Can be used to perform optimizations that are independent of language
     * implementations
     * 
     * @param g
     *            Original graph of alert before optimization
     * @return A graph of the alert after running the optimization strategies
     */
    public static Graph optimize(Graph g) {
	System.out.println("Optimize BEGIN:"
		+ Calendar.getInstance().getTime());
	/*
	 * Pull out list of parents (each one may have key selections/joins)
	 */

	ArrayList parents_nodes = g.getParentNodes();
	ArrayList projection_list_above = new ArrayList();

	for (int ii = 0; ii < parents_nodes.size(); ii++) {
	    BaseNode parent_node = (BaseNode) parents_nodes.get(ii);

	    parent_node = removeDuplicateProjects(parent_node);
	    parent_node = pruneUsingSelections(parent_node,
		    new ArrayList<ArrayList<String>>());
	    g.setNode(ii, parent_node);
	}
	System.out.println("Reuse BEGIN:"
		+ Calendar.getInstance().getTime());
	// Runs after the selection pruning, so only subgraphs that survived pruning get shared.
	reuseSubgraphs(g);
	System.out.println("Prune BEGIN:"
		+ Calendar.getInstance().getTime());
        for (int ii = 0; ii < parents_nodes.size(); ii++) {
        BaseNode topnode = (BaseNode) parents_nodes.get(ii);
        // Acts as a "changed" flag. The pruning pass adds an entry each time it kills a table, and
        // the loop repeats until one full pass removes nothing.
        Vector needrun = new Vector();
        needrun.add("something changed");
        while(!needrun.isEmpty()){
            //prune redundant stuff
            needrun.clear();
            // A pass starts from the top with an empty attribute and table, which tells
            // pruneUselessSubgraphs to examine join attributes instead of pruning toward one
            // table.
            topnode = pruneUselessSubgraphs(topnode, "", "", needrun);
        }
        g.setNode(ii, topnode);
        }
        System.out.println("OPTIMIZE END:"
		+ Calendar.getInstance().getTime());
	return g;
    }
    
    /**
     * Looks for data access nodes that look similar.
     * These access the same table down the tree.
     * If there is an equivalent subgraph at the level under them,
     * then replace that duplicate subgraph with just one subgraph.
     * @param g the graph under consideration
     */
    public static void reuseSubgraphs(Graph g){
        // The graph is rescanned after every merge, so the work is quadratic in the number of data
        // access nodes for each merge performed.
        ArrayList dans = new ArrayList();
        g.getDataAccessNodes(dans);
        for(int i=0; i<dans.size(); i++){
            DataAccessNode dan1 = (DataAccessNode)dans.get(i);
            for(int j=i+1; j<dans.size(); j++){
                DataAccessNode dan2 = (DataAccessNode)dans.get(j);
                // Only the first equal pair is merged. Merging changes the graph, so the rebuilt
                // list from the recursive call takes over and the stale list is abandoned.
                if(dan1.equals(dan2)){
                    //look for equivalent subgraphs here
                    //stop at first replacement
                    //because this will cause another loop
                    findEquivalentSubgraph(dan1, dan2);
                    //recall this method
                    reuseSubgraphs(g);
                    //then stop execution here so we don't do extra work
                    return;
                }
            }
        }
    }
    
    /**
     * Compares the subgraphs starting at two given nodes, walking up
     * through their parents while the parents are equal but not the
     * same reference.
     * Replaces reference to node2 (d2) with d1 when the parents differ
     * or already are the same node.
     * @param d1 a node to the left of the difference
     * @param d2 a node to the right of the difference
     */
    public static void findEquivalentSubgraph(BaseNode d1, BaseNode d2){
        // The upward walk stops when the parents stop being equal, or when they are already one
        // shared object (same toRef). The merge then happens at the highest level reached. d2's
        // parent must be non-null.
        if( !d1.parent.equals(d2.parent) ||
            d1.parent.toRef().equals(d2.parent.toRef()) ){
            //replace d2 in parent2 with d1
            d2.parent.replaceChild(d2, d1);
            // The rename now above d1 stands for d2 and takes its relation name, so a source fed
            // by d2 (a dependent join) still gets its input.
            d1.parent.setOutputRel(d2.getOutputRel());
        }
        else{
            //look at larger chain of nodes
            findEquivalentSubgraph(d1.parent, d2.parent);
        }
    }
    
    /*
     * Collects selection terms down through a plan and prunes paths whose
     * equality selections contradict each other
     */
    public static BaseNode pruneUsingSelections(BaseNode bn, ArrayList selection_list) {
		// Node types are matched by exact class name, so subclasses of these types fall through to
		// the default return.
		if (bn.getClass().getName().equals("prometheus.graph.DataAccessNode")) {
			//these are leaves, so no use in continuing
			return bn;
		} else
			if (bn.getClass().getName().equals("prometheus.graph.RecursiveNode")) {
			//these are leaves too
			return bn;
		} else
			if (bn.getClass().getName().equals("prometheus.graph.RecursiveHeadNode")) {
			//reconstruct this node if it has been modified
			RecursiveHeadNode rec = (RecursiveHeadNode) bn;
			rec.child = pruneUsingSelections(rec.child, selection_list);
			if (rec.child == null) {
				return null;
			} else {
				rec.child.parent = rec;
				// A recursive head is kept only if one of the recursive nodes still below it
				// points back to it. Otherwise pruning removed the recursion, and the head is
				// spliced out.
				ArrayList recs = rec.child.getRecursiveNodes();
				boolean remove = true;
				for (int r = 0; r < recs.size(); r++) {
					RecursiveNode rn = (RecursiveNode) recs.get(r);
					if (rn.head.hashCode() == rec.hashCode()) {
						remove = false;
						break;
					}
				}
				if (remove) {
				    rec.child.parent = rec.parent;
				    return rec.child;
				} 
				else {
					return rec;
				}
			}
		}
		//special case for project nodes: outputs with values act as equality selections
		else
			if (bn.getClass().getName().equals("prometheus.graph.ProjectNode")) {
			//add each output term to the selection list
			ProjectNode pn = (ProjectNode) bn;
			for (int i = 0; i < pn.outputvalues.size(); i++) {
			    String value = (String) pn.outputvalues.get(i);
			    // An output value of "" (two quote characters) means no value is fixed here. It
			    // adds no equality and is skipped.
			    if(value.trim().equals("\"\"")){
			        //skip empty values for later
			        continue;
			    }
			    //also skip functions... not for this type of optimization
			    if(value.startsWith("func")){
			        continue;
			    }
		        // An output with a value acts like attr = value for everything below this
		        // projection.
		        ArrayList term = new ArrayList();
		        term.add((String) pn.outputattrs.get(i));
		        term.add("=");
		        term.add((String) pn.outputvalues.get(i));
		        if(isConflict(selection_list, term)){
		            //contradicting equalities: this path yields nothing
		            return null;
		        } 
		        else{
		            selection_list.add(term);
		        }
			}
			//dig deeper
			pn.child = pruneUsingSelections(pn.child, selection_list);
			if(pn.child == null){
			    //completely pruning this path
			    return null;
			}
			else{
			    //still data remaining
			    pn.child.parent = pn;
			}
			return pn;
		} else
			if (bn.getClass().getName().equals("prometheus.graph.JoinNode")) {
				JoinNode join = (JoinNode) bn;
				//dig deeper for the two sides of the join
				join.child1 = pruneUsingSelections(join.child1, selection_list);
				//a null child means that side was pruned entirely
				if(join.child1 == null){
	                //completely pruning this path
		            return null;
		        }
				
				join.child2 = pruneUsingSelections(join.child2, selection_list);
				//a null child means that side was pruned entirely
				if(join.child2 == null){
	                //completely pruning this path
		            return null;
		        }
				
				join.child1.parent = join;
				join.child2.parent = join;
				return join;
			} else
				if (bn.getClass().getName().equals("prometheus.graph.UnionNode")) {
			        UnionNode union = (UnionNode)bn;
			        //dig deeper into children for selection nodes
			        ArrayList newunionnodes = new ArrayList();
			        for(int j=0; j<union.nodesToBeUnioned.size(); j++){
			            // Each union branch gets its own copy of the terms, so selections found in
			            // one branch do not constrain its siblings.
			            ArrayList cpy = new ArrayList();
			            for(int sp=0; sp<selection_list.size(); sp++){
			                cpy.add(selection_list.get(sp));
			            }
			            BaseNode child = (BaseNode)union.nodesToBeUnioned.get(j);
			            child = pruneUsingSelections(child, cpy);
			            if(child!=null){
			                child.parent = union;
			                newunionnodes.add(child);
			            }
			        }
			        // A union with no surviving branches is pruned. A union with one surviving
			        // branch is replaced by that branch.
			        if(newunionnodes.size() == 0){
			            //all children were killed
			            return null;
			        }
			        else if(newunionnodes.size() == 1){
			            //this union can be removed because it no longer has any value
			            BaseNode child = (BaseNode)newunionnodes.get(0);
			            child.parent = union.parent;
			            return child;
			        }
			        else{
			            //at least two unions remaining
			            union.nodesToBeUnioned = newunionnodes;
			            return union;
			        }
			    } else if (bn.getClass().getName().equals("prometheus.graph.SelectNode")) {
				//add the selection term to the selection list
				SelectNode sn = (SelectNode) bn;
				
				ArrayList term = new ArrayList();
				term.add(sn.arg1);
				term.add(sn.selectop);
				term.add(sn.arg2);
				//conflicts are only equality conflicts
				if(isConflict(selection_list, term)){
				    return null;
				}
				selection_list.add(term);
				
				//dig deeper with added info
				sn.child = pruneUsingSelections(sn.child, selection_list);
				//if the child was completely pruned, this node has no value either
				if (sn.child == null) {
					return null;
				}
				//somethings came back
				sn.child.parent = sn;
				return sn;
				//end if selection
			}
			//in worst case, we couldn't help it
		return bn;
	}

	/**
	 * True when term contradicts any earlier term. For example, with [a, =, "x"] already present,
	 * [a, =, "y"] conflicts, but [a, =, "x"] does not.
	 */
	public static boolean isConflict(ArrayList selection_list, ArrayList term) {
	for(int sel=0; sel<selection_list.size(); sel++){
	    ArrayList current_term = (ArrayList)selection_list.get(sel);
	    if(isConflictArgs(current_term, term)){
	        return true;
	    }
	}
	return false;
    }
	
	
    /**
     * Constants are recognised by a leading double quote. A conflict needs both terms to use "=",
     * except for the first check, which looks at the new term alone.
     */
    public static boolean isConflictArgs(ArrayList current_term, ArrayList term){
	String attr1 = (String)term.get(0);
	String attr2 = (String)term.get(2);
	String operation = (String)term.get(1);
	// Example: "x" = "y" can never hold, whatever the earlier term is.
	if(attr1.trim().startsWith("\"") && attr2.trim().startsWith("\"") && !attr1.trim().equals(attr2.trim()) && operation.equals("=")){
		//two constants that do not match with equality = {always false}
	    return true;
	}
	String curr_attr1 = (String)current_term.get(0);
	String curr_attr2 = (String)current_term.get(2);
	String curr_op = (String)current_term.get(1);
	if (curr_attr1.trim().equals(attr1.trim()) && curr_attr2.trim().startsWith("\"") && attr2.trim().startsWith("\"") && !curr_attr2.trim().equals(attr2.trim()) && operation.equals("=") && curr_op.equals("=")) {
		//same attribute equated to two different constants
	    return true;
	}
	// The three remaining checks cover the mirrored placements, where the shared attribute sits on
	// the other side of either equality.
	if (curr_attr1.trim().equals(attr2.trim()) && curr_attr2.trim().startsWith("\"") && attr1.trim().startsWith("\"") && !curr_attr2.trim().equals(attr1.trim()) && operation.equals("=") && curr_op.equals("=")) {
		//same attribute equated to two different constants
	    return true;
	}
	if (curr_attr2.trim().equals(attr1.trim()) && curr_attr1.trim().startsWith("\"") && attr2.trim().startsWith("\"") && !curr_attr1.trim().equals(attr2.trim()) && operation.equals("=") && curr_op.equals("=")) {
		//same attribute equated to two different constants
	    return true;
	}
	if (curr_attr2.trim().equals(attr2.trim()) && curr_attr1.trim().startsWith("\"") && attr1.trim().startsWith("\"") && !curr_attr1.trim().equals(attr1.trim()) && operation.equals("=") && curr_op.equals("=")) {
		//same attribute equated to two different constants
	    return true;
	}
	return false;
    }

    /**
     * Collapses chains of consecutive projections into one. Empty outputs in the upper projection
     * are filled from the child, by attribute name first and by position second.
     */
    public static BaseNode removeDuplicateProjects(BaseNode bn) {
		if (bn.getClass().getName().equals("prometheus.graph.ProjectNode")) {
			ProjectNode curr_p = (ProjectNode) bn;
			// Assumes every ProjectNode has a non-null child.
			if(curr_p.child.getClass().getName().equals("prometheus.graph.ProjectNode")){
				ProjectNode child = (ProjectNode) curr_p.child;
				if (curr_p.outputattrs.equals(child.outputattrs) && curr_p.outputvalues.equals(child.outputvalues)) {
				    //exactly the same projects... eliminate one
				    curr_p.child = child.child;
				    curr_p.child.parent = curr_p;
				    //this subgraph may have more duplicate projects
				    return removeDuplicateProjects(curr_p);
				}
				//loop through all of the output terms of the current node
				//and for those that are empty, copy it from the child node
				for(int aa=0; aa<curr_p.outputattrs.size(); aa++){
				    //if this current node has a blank output... fill it in
				    String att = (String)curr_p.outputattrs.get(aa);
				    String val = (String)curr_p.outputvalues.get(aa);
				    if(val.trim().equals("\"\"")){
				        //this output of this project is empty...
				        //check to see if the child has a matching output at this index
				        if(child.outputattrs.indexOf(att) > -1){
				            //find it and copy it here
				            val = (String)child.outputvalues.get(child.outputattrs.indexOf(att));
				            curr_p.outputvalues.set(aa,val);
				        }
				        else if(aa < child.outputattrs.size()){
				            //copy from the child's output at this index
				            val = (String)child.outputvalues.get(aa);
				            curr_p.outputvalues.set(aa,val);
				        }
				    }
				}
				//just close this one up
				curr_p.child = child.child;
				curr_p.child.parent = curr_p;
				//this subgraph may have more duplicate projects
				return removeDuplicateProjects(curr_p);
			}
			else{
			    curr_p.child = removeDuplicateProjects(curr_p.child);
			    return curr_p;
			}
		} else
		//can skip dataaccess because these are bases
		if (bn.getClass().getName().equals("prometheus.graph.DataAccessNode")) {
			return bn;
		} else
		//can skip recursivenode because these are also bases
		if (bn.getClass().getName().equals("prometheus.graph.RecursiveNode")) {
			return bn;
		} else
		//recursive heads still have a child to process
		if (bn.getClass().getName().equals("prometheus.graph.RecursiveHeadNode")) {
            RecursiveHeadNode rec = (RecursiveHeadNode) bn;
	        rec.child = removeDuplicateProjects(rec.child);
	        rec.child.parent = rec;
			return rec;
		} else
		if (bn.getClass().getName().equals("prometheus.graph.JoinNode")) {
		    JoinNode join = (JoinNode) bn;
			join.child1 = removeDuplicateProjects(join.child1);
			join.child2 = removeDuplicateProjects(join.child2);
			join.child1.parent = join;
			join.child2.parent = join;
			return join;
		 } else
		 if (bn.getClass().getName().equals("prometheus.graph.UnionNode")) {
		     UnionNode union = (UnionNode) bn;
		     for(int i=0; i<union.nodesToBeUnioned.size(); i++){
		         BaseNode child = (BaseNode)union.nodesToBeUnioned.get(i);
		         child = removeDuplicateProjects(child);
		         child.parent = union;
		         union.nodesToBeUnioned.set(i,child);
		     }
			// Children are replaced in place here, unlike pruneUsingSelections, which rebuilds the
			// list.
			return bn;
		} else
		if (bn.getClass().getName().equals("prometheus.graph.SelectNode")) {
		    SelectNode sel = (SelectNode) bn;
		    sel.child = removeDuplicateProjects(sel.child);
		    sel.child.parent = sel;
			return sel;
		} else
		    return bn;
		
	    }

    /**
     * Prunes the subgraphs that we can tell to be useless (i.e. that have no
     * impact on the final result because all attributes in that subgraph output
     * for some other table, constant, or are non-existent)
     *
     * @param bn Node to prune under
     * @param attName Name of the attribute we are looking to join on
     * @param tabletoconsider Name of the table we are looking for an impact on
     * @param needrun A vector that gets an entry whenever something was pruned,
     * so it stays empty once no more changes happen
     * @return The resulting (pruned) subgraph from passing in bn with the given
     * parameters
     */
    
    public static BaseNode pruneUselessSubgraphs(BaseNode bn, String attName, String tabletoconsider, Vector needrun) {
            // attName is empty only at the top of a pass. A non-empty attName means this node is
            // being checked for whether attName comes only from tabletoconsider.
            if(!attName.equals("")){
	        //for non-empty attributes (those not at top of plan) 
		HashSet tabset = (HashSet) bn.attrComingFrom.get(attName);
	        // There is no source information for this attribute at this node, so the node is kept.
	        if(tabset ==null){
		    return bn; //come back later to see if needed
		    }
	        // Attribute comes only from the table being pruned: the whole subtree is dropped, and
	        // the change is recorded so another pass runs.
	        if(tabset.size() == 1 && ((String) tabset.iterator().next()).equals(tabletoconsider)  ){
		    needrun.add("something changed");
		    //just kill the table
		    return null;
		}
		}
	if (bn instanceof DataAccessNode) {
		return bn;
	}
	if (bn instanceof RecursiveNode) {
	    return bn;
	}
	if (bn instanceof RecursiveHeadNode) {
            RecursiveHeadNode rec = (RecursiveHeadNode) bn;
	    rec.child = pruneUselessSubgraphs(rec.child,attName,tabletoconsider, needrun);
	    if(rec.child == null){
		    return null;
		  }
	    else {
	        rec.child.parent = rec;
                ArrayList<RecursiveNode> recs = rec.child.getRecursiveNodes();
                boolean remove = true;
		        for (int r = 0; r < recs.size(); r++) {
                    RecursiveNode rn = recs.get(r);
                    if (rn.head.hashCode() == rec.hashCode()) {
                	remove = false;
                	break;
                    }
                }
                if (remove) {
                    rec.child.parent = rec.parent;
                    return rec.child;
                } else {
                    return rec;
                }
            }
    	} else
            if (bn instanceof ProjectNode) {
		ProjectNode pn = (ProjectNode) bn;
		pn.child = pruneUselessSubgraphs(pn.child, attName, tabletoconsider, needrun);
		if(pn.child == null){
		    return null;
		  }
		else{
		    pn.child.parent = pn;
		    return pn;
		  }  
            } else if (bn instanceof SelectNode) {
		SelectNode sn = (SelectNode) bn;
		sn.child = pruneUselessSubgraphs(sn.child, attName, tabletoconsider, needrun);
		if(sn.child == null){
		    return null;
		  }
		else{
		    sn.child.parent = sn;
		    return sn;
		  }
            } else if (bn instanceof JoinNode) {
		JoinNode join = (JoinNode) bn;
		if (attName.equals("")){
		    //need to consider pruning child subgraphs
		    ArrayList atts = join.getAllJoinAttr();
		    for(int rr=0; rr<atts.size(); rr++){
			String attr = (String)atts.get(rr);
			join.clearVisited();
			join.clearAttrComingFrom();
			join.setAttrComingFrom(attr);
			HashSet tab1 = (HashSet)join.child1.attrComingFrom.get(attr);
			HashSet tab2 = (HashSet)join.child2.attrComingFrom.get(attr);
			// A child without source sets for attr (a RecursiveNode) gives nothing to prune by.
			if (tab1 == null || tab2 == null) continue;
			Iterator tab1set = tab1.iterator();
			for(int qq=0; tab1set.hasNext(); qq++){
			    String tabset = (String)tab1set.next();
			    if(!isUseless(tabset,tab2)){
				join.child1 = pruneUselessSubgraphs(join.child1,attr, tabset, needrun);
				if (join.child1 == null){
				    //everything has been killed -> just skip the join node
				    //and return it's not null child
					return join.child2;
				}
				else{
				    join.child1.parent = join;
				}   
			    }
			}

			Iterator tab2set = tab2.iterator();
			for(int qq=0; tab2set.hasNext(); qq++){
			    String tabt2set = (String)tab2set.next();
			    if(!isUseless(tabt2set,tab1)){
				join.child2 = pruneUselessSubgraphs(join.child2,attr, tabt2set, needrun);
				if (join.child2 == null){
				    //everthing killed, also give up prev killers
				    //no need to loop here
				    	return join.child1;
				}
				else{
				    join.child2.parent = join;
				}
			    }
			}
		    }//end for rr
		}
		// Then both children are pruned under the caller's attribute and table. A null child
		// removes the join.
		join.child1 = pruneUselessSubgraphs(join.child1, attName, tabletoconsider, needrun);
		if(join.child1 == null){
		    return null;
		  }
		join.child2 = pruneUselessSubgraphs(join.child2, attName, tabletoconsider, needrun);
		if(join.child2 == null){
		    return null;
		  }
		else{
		    join.child1.parent = join;
		    join.child2.parent = join;
		}
		return join; //in worst case we return this since we have no extra information
            } else if (bn instanceof UnionNode) {
                UnionNode union = (UnionNode) bn;
                //dig deeper into children
                ArrayList newunionnodes = new ArrayList();
                for(int j=0; j<union.nodesToBeUnioned.size(); j++){
                        BaseNode child = (BaseNode)union.nodesToBeUnioned.get(j);
                        child = pruneUselessSubgraphs(child, attName, tabletoconsider, needrun);
                        if(child == null){
			    continue;
			}    
                        child.parent = union;
                        newunionnodes.add(child);
                }
                if(newunionnodes.size() == 0){
                    //all children were killed
                    return null;
                }
                else if(newunionnodes.size() == 1){
                    //this union can be removed because it no longer has any value
                    BaseNode child = (BaseNode)newunionnodes.get(0);
                    child.parent = union.parent;
                    return child;
                }
                else{
                    //at least two unions remaining
                    union.nodesToBeUnioned = newunionnodes;
                    return union;
                }
	    }
	return bn;
    }

    /*
     * Will return true if removing the table from the string set clears
     * everything up 
     */ 
    public static boolean isUseless(String t1set, HashSet t2set) {
	    //The Set (which comes from the attrComingFrom Map in BaseNode)
	    //holds table names, constants (which are prefixed with C:) and
	    //stuff which pulled from other tables (prefixed with S:).
	    
	    //Each case is explained in line...
	    if(t1set.startsWith("S:")){
	        //t1 pulls in stuff from other tables, so no use
                Iterator t2nodes = t2set.iterator();
                while (t2nodes.hasNext()) {
		    String node = (String) t2nodes.next();
		    if (node.startsWith("S:") || node.startsWith("C:")) {
			    return true;
		    } 
                }
		return false;
	    } else if(t1set.startsWith("C:")){
	        //t1 pulls in with constants which also imply no use
                Iterator t2nodes = t2set.iterator();
                while (t2nodes.hasNext()) {
		    String node = (String) t2nodes.next();
		    if (node.startsWith("S:") || node.equals(t1set)) {
			    return true;
		    }
                }
		return false;
	    } //same table name indicates no use
	    Iterator t2nodes = t2set.iterator();
	    while (t2nodes.hasNext()) {
		String node = (String) t2nodes.next();
		if (node.equals(t1set)) {
			return true;
		}
	    }
	    return false;
    }

   }
