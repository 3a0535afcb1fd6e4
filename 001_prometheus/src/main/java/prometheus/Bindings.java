/*
 * Rewrites a query plan so that every data access whose source needs bound inputs gets them, and
 * adds domain predicates to a Datalog query text. doBindings walks each plan root with doReorder,
 * which dispatches on node class to the process and check helpers. Those helpers thread four
 * aligned select lists and a siblings list through the walk, and may rotate joins or add constant
 * and join nodes. traverseAndFind and traverseAndUpdate then link each data access to the node
 * that produces its input relation. generateDomPredicates builds domX rules and facts through
 * getDom, checkSrc and checkConstants, and replacedoms adds matching domX goals to the existing
 * rules.
 */
package prometheus;

import java.util.ArrayList;
import java.util.StringTokenizer;

import prometheus.graph.BaseNode;
import prometheus.graph.ConstantRelNode;
import prometheus.graph.DataAccessNode;
import prometheus.graph.Graph;
import prometheus.graph.JoinNode;
import prometheus.graph.Node;
import prometheus.graph.OperationType;
import prometheus.graph.ProjectNode;
import prometheus.graph.RecursiveHeadNode;
import prometheus.graph.SelectNode;
import prometheus.graph.UnionNode;

public class Bindings { 
		
	/**
	 * Ops graph cached for checkConstants; generateDomPredicates sets it to null before building
	 * predicates, so each call builds the graph from its own predicate.
	 */
	private static Graph g = null;


	/**
	 * This method takes as input an opsgraph with all the op nodes and uses the selection conditions and the relations in the actual/underlying query predicate to modify the opsgraph to reflect the construction of plans. 
	 *
	 * @param graph It is an opsgraph with all ops nodes generated
	 * @param pred It is the actual query predicate
	 * @return output is a Graph object with a modified opsgraph combing the selections/relations as appropriate
	 * @throws PrometheusException
	 */
	static public Graph doBindings(Graph graph, Node pred) throws PrometheusException{
		// Each parent node is a separate plan root, and each one is reordered on its own with
		// fresh select lists and an empty siblings list.
		ArrayList parents = graph.getParentNodes();
		ArrayList found = new ArrayList();
		for (int i=0;i<parents.size();i++){
			ArrayList selectAttrs = new ArrayList();
			ArrayList selectValues = new ArrayList();
			ArrayList selectTypes = new ArrayList();
			ArrayList attrTypeNames = new ArrayList();
			// The second argument of the query predicate holds one node per source: its name, then
			// a triple for each attribute of attribute name, domain and binding pattern.
			ArrayList domainArgs = ((Node)pred.getArgs().get(1)).getArgs();
			ArrayList siblings = new ArrayList();
			BaseNode bn = doReorder((BaseNode)parents.get(i),selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
			// Linking runs only after reordering has settled the tree, because reordering sets
			// input relation names on data accesses that still need to be matched to their
			// producers.
			if (bn != null) traverseAndUpdate(bn,traverseAndFind(bn));
			if (bn != null) found.add(bn);
		}
		// The exception is raised only when every root fails reordering; a single surviving root
		// is enough to build the result graph.
		if (found.size() == 0) throw new PrometheusException("ERROR:\n The query given by the user is not satisfiable given the binding restrictions of data sources in the domain model. Please check the query.\n");
		return new Graph(found);
	}

	/**
	 * Walks the tree and, at each data access that has an input relation name but no child yet,
	 * attaches the node from outs whose output relation has that name. Dispatch compares exact
	 * class names, so a subclass of a listed node type is not descended into.
	 */
	private static void traverseAndUpdate(BaseNode bn, ArrayList outs){
		if (bn.getClass().getName().equals("prometheus.graph.ProjectNode")){
			traverseAndUpdate(((ProjectNode)bn).child,outs);
		}
		
		if (bn.getClass().getName().equals("prometheus.graph.SelectNode")){
			traverseAndUpdate(((SelectNode)bn).child,outs);
		}
	
		if (bn.getClass().getName().equals("prometheus.graph.RecursiveHeadNode")){
			traverseAndUpdate(((RecursiveHeadNode)bn).child,outs);
		}
	
		if (bn.getClass().getName().equals("prometheus.graph.JoinNode")){
			JoinNode jn = (JoinNode)bn;
			traverseAndUpdate(jn.child1,outs);
			traverseAndUpdate(jn.child2,outs);
		}
	
		if (bn.getClass().getName().equals("prometheus.graph.UnionNode")){
			UnionNode un = (UnionNode)bn;
		for (int i=0;i<un.nodesToBeUnioned.size();i++){
			traverseAndUpdate((BaseNode)un.nodesToBeUnioned.get(i),outs);
		}
	}
	
		if (bn.getClass().getName().equals("prometheus.graph.DataAccessNode")){
			DataAccessNode dn = (DataAccessNode)bn;
			if (dn.childNode == null && !dn.inputrel.equals("")){
				for (int i=0;i<outs.size();i++){
					nodeout no = (nodeout)outs.get(i);
					// Every entry in outs is checked, so if more than one node produces the same
					// relation, the last one in list order ends up as the child.
					if (no.rel.equals(dn.inputrel)){
						dn.childNode = no.bn;
						no.bn.parent = dn;
					}
				}
				// The walk stops at a data access and does not descend below it.
				return;
			}
	}
	}

	/**
	 * Collects a record of output relation and node for every node reachable through project,
	 * select, recursive head, union and join children. Unary nodes list their subtree first and
	 * then themselves; a union lists itself and then its branches; a join lists its left subtree,
	 * itself, and then its right subtree.
	 */
	private static ArrayList traverseAndFind(BaseNode bn){
		nodeout no = new nodeout();
		no.rel = bn.getOutputRel();
		no.bn = bn;

		if (bn.getClass().getName().equals("prometheus.graph.ProjectNode")){
			ArrayList a = traverseAndFind(((ProjectNode)bn).child);
			a.add(no);
			return a;
		}
		
		if (bn.getClass().getName().equals("prometheus.graph.SelectNode")){
			ArrayList a = traverseAndFind(((SelectNode)bn).child);
			a.add(no);
			return a;
		}
	
		if (bn.getClass().getName().equals("prometheus.graph.RecursiveHeadNode")){
			ArrayList a = traverseAndFind(((RecursiveHeadNode)bn).child);
			a.add(no);
			return a;
		}
	
		if (bn.getClass().getName().equals("prometheus.graph.DataAccessNode")){
			ArrayList al = new ArrayList();
			al.add(no);
			return al;
		}
	
		if (bn.getClass().getName().equals("prometheus.graph.RecursiveNode")){
			ArrayList al = new ArrayList();
			al.add(no);
			return al;
		}
	
		if (bn.getClass().getName().equals("prometheus.graph.UnionNode")){
			UnionNode un = (UnionNode)bn;
			ArrayList al = new ArrayList();
			al.add(no);
			for (int i=0;i<un.nodesToBeUnioned.size();i++){
				ArrayList tmp = traverseAndFind((BaseNode)un.nodesToBeUnioned.get(i));
				al.addAll(tmp);
			}
			return al;
		}
	
		if (bn.getClass().getName().equals("prometheus.graph.JoinNode")){
			JoinNode jn = (JoinNode)bn;
			ArrayList al1 = traverseAndFind(jn.child1);
			ArrayList al2 = traverseAndFind(jn.child2);
			al1.add(no);
			al1.addAll(al2);
			return al1;
		}
		
		// Any class not matched above is recorded as a leaf without looking at its children.
		ArrayList tmp = new ArrayList();
		tmp.add(no);
		return tmp;
	}
	
	/**
	 * Reorders a plan tree so every data access has its bound arguments supplied; returns null
	 * when the subtree cannot be satisfied. The select lists and siblings are shared and mutated
	 * along the walk; each union branch works on copies.
	 */
	private static BaseNode doReorder(BaseNode bn, ArrayList selectAttrs, ArrayList selectValues, ArrayList selectTypes, ArrayList attrTypeNames, ArrayList domainArgs,ArrayList siblings){
		if (bn == null) return null;
		// Dispatch uses the exact runtime class name; a class not listed here falls through to the
		// printed message and a null result, which marks the subtree as unsatisfiable.
		if (bn.getClass().getName().equals("prometheus.graph.ProjectNode")){
			ProjectNode pn = (ProjectNode)bn;
			pn.child = doReorder(pn.child,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
			// A failed child makes the whole project fail, and the null travels up to the caller.
			if (pn.child == null) return null;
			pn.child.parent = pn;
			return pn;
		}

		if (bn.getClass().getName().equals("prometheus.graph.UnionNode")){
			return processUnion((UnionNode)bn,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
		}
		
		if (bn.getClass().getName().equals("prometheus.graph.SelectNode")){
			return processSelect((SelectNode)bn,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);	
		}
		
		if (bn.getClass().getName().equals("prometheus.graph.JoinNode")){
			return processJoin((JoinNode)bn,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
		}
		
		if (bn.getClass().getName().equals("prometheus.graph.DataAccessNode")){
			return checkBindings(bn,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
		}

		if	(bn.getClass().getName().equals("prometheus.graph.RecursiveHeadNode")){
			RecursiveHeadNode rn = (RecursiveHeadNode)bn;
			rn.child = doReorder(rn.child,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
			if (rn.child == null) return null;
			rn.child.parent = rn;
			return rn;
		}
		
		// Recursive, fact and constant relation nodes are taken as satisfiable and returned
		// unchanged.
		if	(bn.getClass().getName().equals("prometheus.graph.RecursiveNode")){
			return bn;
		}


		if	(bn.getClass().getName().equals("prometheus.graph.FactNode")){
			return bn;
		}

		if	(bn.getClass().getName().equals("prometheus.graph.ConstantRelNode")){
			return bn;
		}
		
		System.out.println("return null "+bn.getClass().getName());

		return null;

	}

	private static BaseNode processUnion(UnionNode bn, ArrayList selectAttrs, ArrayList selectValues, ArrayList selectTypes, ArrayList attrTypeNames,ArrayList domainArgs,ArrayList siblings){
		ArrayList candidates = new ArrayList();
		// Each union branch gets its own copy of siblings and of the select lists, so nodes and
		// selections added while reordering one branch are not visible to the next branch.
		ArrayList sibcopy = (ArrayList)siblings.clone();
		for (int i=0;i<bn.nodesToBeUnioned.size();i++){
			BaseNode bnn = doReorder((BaseNode)bn.nodesToBeUnioned.get(i),(ArrayList)selectAttrs.clone(),(ArrayList)selectValues.clone(),(ArrayList)selectTypes.clone(),(ArrayList)attrTypeNames.clone(),domainArgs,sibcopy);
			if (bnn != null){
				bnn.parent = bn;
				candidates.add(bnn);
			}
			sibcopy = (ArrayList)siblings.clone();
		}
		// With no surviving branch the union fails; with one, that branch replaces the union and
		// takes over its output relation and parent, so the nodes above keep the same relation
		// name.
		if (candidates.size()==0) return null;
		if (candidates.size()==1){
			BaseNode bnn = (BaseNode)candidates.get(0);
			bnn.setOutputRel(bn.getOutputRel());
			bnn.parent = bn.parent;
			return bnn;
		}
		// With two or more survivors the union keeps only those branches, each already pointed
		// back at the union.
		bn.nodesToBeUnioned = candidates;
		return bn;
	}

	private static BaseNode processSelect(SelectNode bn, ArrayList selectAttrs, ArrayList selectValues, ArrayList selectTypes, ArrayList attrTypeNames,ArrayList domainArgs,ArrayList siblings){
		//check if any of the selects are of the form a=val, and updated the arraylist
		
		if (bn.selectop.trim().equals("=")){
			String a1 = bn.arg1;
			String a2 = bn.arg2;
			// Quoted left side, as in "v" = x: x is recorded with the value v, with the
			// surrounding quotes stripped by the substring.
			if (a1.startsWith("\"") && !a2.startsWith("\"")){
				if (selectAttrs.indexOf(a2)<0){
					selectAttrs.add(a2);
					selectValues.add(a1.substring(1,a1.length()-1));
					selectTypes.add(bn.getSelectAttrType());
					attrTypeNames.add(bn.getActualName(a2));
					attrTypeNames.add(bn.getSelectAttrType());
				}
				else{
					selectValues.remove(selectAttrs.indexOf(a2));
					selectTypes.remove(selectAttrs.indexOf(a2));
					attrTypeNames.remove(selectAttrs.indexOf(a2)*2);
					attrTypeNames.remove(selectAttrs.indexOf(a2)*2);
					selectAttrs.remove(selectAttrs.indexOf(a2));
					selectAttrs.add(a2);
					selectValues.add(a1.substring(1,a1.length()-1));
					selectTypes.add(bn.getSelectAttrType());
					attrTypeNames.add(bn.getActualName(a2));
					attrTypeNames.add(bn.getSelectAttrType());
				}
			}	
			else if (!a1.startsWith("\"") && a2.startsWith("\"")){
				if (selectAttrs.indexOf(a1)<0){
					selectAttrs.add(a1);
					selectValues.add(a2.substring(1,a2.length()-1));
					selectTypes.add(bn.getSelectAttrType());
					attrTypeNames.add(bn.getActualName(a1));
					attrTypeNames.add(bn.getSelectAttrType());
				}
				else{
					selectValues.remove(selectAttrs.indexOf(a1));
					selectTypes.remove(selectAttrs.indexOf(a1));
					attrTypeNames.remove(selectAttrs.indexOf(a1)*2);
					attrTypeNames.remove(selectAttrs.indexOf(a1)*2);
					selectAttrs.remove(selectAttrs.indexOf(a1));
					selectAttrs.add(a1);
					selectValues.add(a2.substring(1,a2.length()-1));
					selectTypes.add(bn.getSelectAttrType());
					attrTypeNames.add(bn.getActualName(a1));
					attrTypeNames.add(bn.getSelectAttrType());
				}
			}	
			// The child is reordered with the same lists, not copies, so the value recorded here
			// is visible to every data access below this select.
			bn.child = doReorder(bn.child,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
			if (bn.child == null) return null;
			bn.child.parent = bn;
		}
		else{
		bn.child = doReorder(bn.child,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
		if (bn.child == null) return null;
		bn.child.parent = bn;
		}
		return bn;
	}
	
	private static BaseNode processJoin(JoinNode bn, ArrayList selectAttrs, ArrayList selectValues, ArrayList selectTypes, ArrayList attrTypeNames,ArrayList domainArgs,ArrayList siblings){
		// Both children are reordered as clones. A child that succeeds is added to siblings, so
		// data accesses in the other child can draw their bound inputs from its output.
		BaseNode left = doReorder(bn.child1.Clone(),selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
		if (left != null) siblings.add(left);
		BaseNode right = doReorder(bn.child2.Clone(),selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
		if (right != null){
			siblings.add(right);
		    // If left failed at first but right succeeded, left is tried again, now that right is
		    // available in siblings as a provider.
		    if (left == null){
				left = doReorder(bn.child1.Clone(),selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
			}
		}
		// If a side still fails, the join is rotated, but only when one child is itself a join;
		// with two non-join children the join fails.
		if (left == null || right == null){
			boolean flip = false;
			//check if bn.child1 has to be rotated
			if (bn.child1.getClass().getName().equals("prometheus.graph.JoinNode")){
				flip = true;
			}
			//otherwise check bn.child2 and swap it to the left
			else if (bn.child2.getClass().getName().equals("prometheus.graph.JoinNode")){
				flip = true;
				BaseNode tmp = bn.child1;
				bn.child1 = bn.child2;
				bn.child2 = tmp;
			}
			
			if (flip){
				//first rotation
				JoinNode orig = bn;
				// First rotation on a clone: (A join B) join C becomes (C join B) join A. The join
				// conditions and output attributes of both joins are then computed again from
				// their new children.
				JoinNode rot = (JoinNode)bn.Clone();
				JoinNode rotchild1 = (JoinNode)rot.child1;
				BaseNode tmp = rot.child2;
				rot.child2 = rotchild1.child1;
				rotchild1.child1 = tmp;
				rot.joinCondition = Mediator.findJoinCondition(rot.child1.getAttrs(),rot.child2.getAttrs());
				rot.outputattrs = Mediator.combineAttrs(rot.child1.getAttrs(),rot.child2.getAttrs());
				rotchild1.joinCondition = Mediator.findJoinCondition(rotchild1.child1.getAttrs(),rotchild1.child2.getAttrs());
				rotchild1.outputattrs = Mediator.combineAttrs(rotchild1.child1.getAttrs(),rotchild1.child2.getAttrs());
				// Each rotated shape is tried inner join first, then the outer right side; if the
				// inner join fails, the right side is tried first and the inner join is retried
				// with it as a sibling, which mirrors the retry above.
				BaseNode newleft = doReorder(rotchild1.Clone(),selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
				if (newleft != null){
					siblings.add(newleft);
					BaseNode newright = doReorder(rot.child2,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
					if (newright != null){
						rot.child1 = newleft;
						rot.child2 = newright;
						rot.child1.parent = rot;
						rot.child2.parent = rot;
						return rot;
					}
				}
				else{
					BaseNode newright = doReorder(rot.child2,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
					if (newright !=null){
						siblings.add(newright);
						BaseNode newleft2 = doReorder(rot.child1,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
						if (newleft2 != null){
							rot.child1 = newleft2;
							rot.child2 = newright;
							rot.child1.parent = rot;
							rot.child2.parent = rot;
							return rot;
						}
					}
				}
				//second rotation
				rot = orig;

				rotchild1 = (JoinNode)rot.child1;
				tmp = rot.child2;
				rot.child2 = rotchild1.child2;
				rotchild1.child2 = tmp;

				rot.joinCondition = Mediator.findJoinCondition(rot.child1.getAttrs(),rot.child2.getAttrs());
				rot.outputattrs = Mediator.combineAttrs(rot.child1.getAttrs(),rot.child2.getAttrs());
				rotchild1.joinCondition = Mediator.findJoinCondition(rotchild1.child1.getAttrs(),rotchild1.child2.getAttrs());
				rotchild1.outputattrs = Mediator.combineAttrs(rotchild1.child1.getAttrs(),rotchild1.child2.getAttrs());
				

				newleft = doReorder(rot.child1.Clone(),selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
				if (newleft != null){
					siblings.add(newleft);
					BaseNode newright = doReorder(rot.child2,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
					if (newright != null){
						rot.child1 = newleft;
						rot.child2 = newright;
						rot.child1.parent = rot;
						rot.child2.parent = rot;
						return rot;
					}
				}
				else{
					BaseNode newright = doReorder(rot.child2,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
					if (newright !=null){
						siblings.add(newright);
						BaseNode newleft2 = doReorder(rot.child1,selectAttrs,selectValues,selectTypes,attrTypeNames,domainArgs,siblings);
						if (newleft2 != null){
							rot.child1 = newleft2;
							rot.child2 = newright;
							rot.child1.parent = rot;
							rot.child2.parent = rot;
							return rot;
						}
					}
				}
				// Neither rotation produced a satisfiable shape, so the join fails.
				return null;				
			}
			
			return null;
		}
		
		// Success path: the reordered children replace the originals and are pointed back at this
		// join.
		bn.child1 = left;
		bn.child2 = right;
		
		bn.child1.parent = bn;
		bn.child2.parent = bn;
		return bn;
	}

	private static BaseNode checkBindings(BaseNode bn, ArrayList selectAttrs, ArrayList selectValues, ArrayList selectTypes, ArrayList attrTypeNames,ArrayList domainArgs, ArrayList siblings) {
		// Only data access nodes are checked; any other class gets null.
		if (!bn.getClass().getName().equals("prometheus.graph.DataAccessNode")) return null;
		DataAccessNode dn = (DataAccessNode)bn;
		ArrayList bindings = getBindings(dn,domainArgs);
		// A source with no bound arguments needs no input and is accepted as it is.
		if (bindings.size()==0) return bn;
		else {			
			// Ways to supply the bindings are tried in order: all from recorded selections, then
			// all from one sibling, then part from selections and the rest from one sibling.
			// Without siblings only the first way is tried.
			BaseNode bnn = checkSelections(dn,bindings,selectAttrs,selectValues,selectTypes,attrTypeNames);
			if (bnn != null) return bnn;
			if (siblings.size()>0) {
				BaseNode bn2 = checkDAPs(dn,bindings,siblings);
				if (bn2 != null) return bn2;
				else return checkDAPsAndSelections(dn,bindings,siblings,selectAttrs,selectValues,selectTypes,attrTypeNames);
			}
			else return null;			
		} 
	}

	private static DataAccessNode checkSelections(DataAccessNode dn, ArrayList bindings, ArrayList selectAttrs, ArrayList selectValues, ArrayList selectTypes, ArrayList attrTypeNames){
		//check to see if selectAttrs has all the bindings. If yes, construct a constant node feeding them to the data access node.
		ArrayList inputs = new ArrayList();
		String attrs = "";
		String types = "";
		ArrayList outputAttrs = new ArrayList();
		ArrayList actualattrs = new ArrayList();
		// Returns null as soon as one binding has no recorded selection. For binding z with value
		// v, inputs becomes [z, v], attrs "z," and types "T," for the recorded type T.
		for (int i=0;i<bindings.size();i++){
			String s = ((String)bindings.get(i)).trim();
			if (selectAttrs.indexOf(s)<0) return null;
			inputs.add(s);
			outputAttrs.add(s);
			inputs.add((String)selectValues.get(selectAttrs.indexOf(s)));
			attrs += s+",";
			types += (String)selectTypes.get(selectAttrs.indexOf(s))+",";
			// Two entries per binding, the actual name and the type, read from the paired layout
			// kept by processSelect.
			actualattrs.add(attrTypeNames.get(selectAttrs.indexOf(s)*2));
			actualattrs.add(attrTypeNames.get(selectAttrs.indexOf(s)*2+1));
		}
		//construct constant node output
		if (inputs.size()>0){
			// Both the constant node and the data access use the same fresh relation name built
			// from the shared counter, and the counter is incremented afterwards so the next
			// constant node gets a different name.
			dn.inputrel = "newinputrel__"+Mediator.relctr;
			ConstantRelNode cn = new ConstantRelNode(OperationType.ConstantRel);
			cn.inputrel = "newinputrel__"+Mediator.relctr;
			cn.outputrel = dn.inputrel;
			cn.inputs = inputs;		
			cn.outputattrs = outputAttrs;
			cn.outputTypes = dn.outputTypes;
			cn.sourceType = dn.sourceType;
			// The trailing comma is dropped; types is non-empty here because inputs has at least
			// one pair.
			cn.attrTypes = types.substring(0,types.length()-1);
			cn.actualattrs = actualattrs;
			Mediator.relctr++;
			// The constant node is attached directly as the data access child, so no later linking
			// is needed for it.
			dn.childNode = cn;
			cn.parent = dn;
			return dn;

		}
		else return dn;
	}

	/**
	 * Takes the first sibling whose comma-separated attribute list contains every binding,
	 * compared after trimming.
	 */
	private static DataAccessNode checkDAPs(DataAccessNode dn, ArrayList bindings, ArrayList siblings){
		for (int i=0;i<siblings.size();i++){
			BaseNode bn = (BaseNode)siblings.get(i);
			String ls = bn.getAttrs();
			//construct vector of attrs
			StringTokenizer st = new StringTokenizer(ls,",");
			ArrayList temp = new ArrayList();
			while (st.hasMoreTokens()){
				temp.add(st.nextToken().trim());
			}
			//check to see if each binding is in ls
			boolean found = true;
			for (int j=0;j<bindings.size();j++){
				if (temp.indexOf(bindings.get(j))<0){
					found = false;
					// Setting j past the end stops the scan at the first missing binding.
					j=bindings.size()+1;
				}
			}
			if (found){
				//set inputrel to the outputrel of bn
				dn.inputrel = bn.getOutputRel();
				return dn;
			}
		}
		return null;
	}

	/**
	 * Splits the bindings: those with a recorded selection go into a constant node, and the rest
	 * must all come from a single sibling. The matched bindings are removed from the bindings list
	 * the caller passed in.
	 */
	private static DataAccessNode checkDAPsAndSelections(DataAccessNode dn, ArrayList bindings, ArrayList siblings, ArrayList selectAttrs, ArrayList selectValues, ArrayList selectTypes, ArrayList attrTypeNames){
		ArrayList inputs = new ArrayList();
		ArrayList outputAttrs = new ArrayList();
		ArrayList actualattrs = new ArrayList();
		String attrs = "";
		String types = "";
		//take out the bindings that are given by selections
		for (int i=0;i<bindings.size();i++){
			String s = ((String)bindings.get(i)).trim();
			if (selectAttrs.indexOf(s) > -1){
				inputs.add(s);
				outputAttrs.add(s);
				inputs.add(selectValues.get(selectAttrs.indexOf(s)));
				bindings.remove(i);
				attrs += s+",";
				types += (String)selectTypes.get(selectAttrs.indexOf(s))+",";
				actualattrs.add(attrTypeNames.get(selectAttrs.indexOf(s)*2));
				actualattrs.add(attrTypeNames.get(selectAttrs.indexOf(s)*2+1));
				// Stepping back keeps i on the element that moved into the removed slot, so no
				// binding is skipped.
				i--;
			}
		}
		// With no binding covered by a selection this adds nothing over checkDAPs, which already
		// failed, so null is returned.
		if (inputs.size()==0) return null;
		for (int i=0;i<siblings.size();i++){
			BaseNode bn = (BaseNode)siblings.get(i);
			String ls = bn.getAttrs();
			//construct vector of attrs
			StringTokenizer st = new StringTokenizer(ls,",");
			ArrayList temp = new ArrayList();
			while (st.hasMoreTokens()){
				temp.add(st.nextToken().trim());
			}
			//check to see if each remaining binding is in ls
			boolean found = true;
			// If every binding was covered by selections, bindings is now empty and the first
			// sibling matches.
			for (int j=0;j<bindings.size();j++){
				if (temp.indexOf(bindings.get(j))<0){
					found = false;
					j=bindings.size()+1;
				}
			}
			if (found){
				//construct constant rel node
				
				ConstantRelNode cn = new ConstantRelNode(OperationType.ConstantRel);
				cn.inputrel = "newinputrel__"+Mediator.relctr;
				cn.outputrel = "newinputrel__"+Mediator.relctr;
				cn.inputs = inputs;		
				cn.outputattrs = outputAttrs;
				cn.outputTypes = dn.outputTypes;
				cn.sourceType = dn.sourceType;
				cn.attrTypes = types.substring(0,types.length()-1);
				cn.actualattrs = actualattrs;
				// The counter is used twice: the constant node is named with value N, and the join
				// with N+1.
				Mediator.relctr++;
				//construct join node
				JoinNode jn = new JoinNode(OperationType.Join);
				jn.child1 = cn;
				jn.child2 = bn;
				jn.child1.parent = jn;
				jn.child2.parent = jn;
				jn.joinCondition = Mediator.findJoinCondition(jn.child1.getAttrs(),jn.child2.getAttrs());
				jn.outputrel = "newinputjoin__"+Mediator.relctr;
				// attrs already ends with a comma, so appending the sibling attributes yields one
				// comma-separated list.
				jn.outputattrs = attrs+bn.getAttrs();
				
				dn.inputrel = "newinputjoin__"+Mediator.relctr;
				dn.childNode = jn;
				jn.parent = dn;
				Mediator.relctr++;
				
				return dn;
			}
		}
		return null;
	}

	/**
	 * Returns the attributes of dn that the domain model marks as bound. For a source entry [S, x,
	 * string, f, y, number, b] and node attributes "a1,a2", the result is [a2].
	 */
	private static ArrayList getBindings(DataAccessNode dn, ArrayList domainArgs){
		ArrayList bindings = new ArrayList();
		for (int i=0;i<domainArgs.size();i++){
			Node n = (Node)domainArgs.get(i);
			// Entries with only a name and no attribute triples are skipped.
			if (!(n.getArgs().size()>1)) continue;
			String ls = (String)n.getArgs().get(0);
			// Any suffix from "@" onward is cut from the source name before it is compared with
			// the node source name.
			if (ls.indexOf("@")>-1) ls = ls.substring(0,ls.indexOf("@"));
			if (dn.sourceName.equals(ls)){
				StringTokenizer st = new StringTokenizer(dn.getAttrs(),",");
				// Triples are paired with node attributes by position: each step of three takes
				// the next token from the node attribute list.
				for (int j=1;j<n.getArgs().size();j+=3){
					String sst = st.nextToken().trim();
					ls = (String)n.getArgs().get(j+2);
					// A pattern that contains b or B, in either case, marks the argument as bound.
					if (ls.indexOf("b")>-1 || ls.indexOf("B")>-1){
						bindings.add(sst);
					}	
				}					
			}
		}
		return bindings;
	}

	/**
	 * Adds domX predicates for the domains of bound arguments to the query text and returns the
	 * new text, or the text unchanged when no such domain remains.
	 */
	static public String generateDomPredicates(Node pred, String text) throws PrometheusException{
		//1. We consider only string, number, symbol as domains returned by the select and constants
		ArrayList staticdoms = new ArrayList();
		staticdoms.add("string");
		staticdoms.add("number");
		staticdoms.add("symbol");
		ArrayList domainArgs = ((Node)pred.getArgs().get(1)).getArgs();
		ArrayList doms = new ArrayList();
		ArrayList domwithrels = new ArrayList(); //maintains the source and the relation which is BOUND that needs corresponding domain relation
		//2. check the domain args to see which ones are b or B
		for (int i=0;i<domainArgs.size();i++){
			Node n = (Node)domainArgs.get(i);
			if (!(n.getArgs().size()>1)) continue;
			ArrayList al = n.getArgs();
			// Index j visits each binding pattern at 3, 6, ..., and j-1 is the domain of that
			// argument, collected once per distinct domain.
			for (int j=3;j<al.size();j+=3){
				String ls = (String)al.get(j);
				if (ls.indexOf("b")>-1 || ls.indexOf("B")>-1){
					if (doms.indexOf((String)al.get(j-1))<0) doms.add(al.get(j-1));
					domwithrels.add(al.get(0)+" "+al.get(j-1));
				}
			}
				
		}
		//3. Remove doms that are constants
		for (int i=0;i<staticdoms.size();i++){
			String s = (String)staticdoms.get(i);
			if (doms.indexOf(s)>-1) doms.remove(doms.indexOf(s));
		}
		//4. if there are no doms return text
		if (doms.size()==0) return text;
		//5. get dom predicates for doms
		g = null;
		String tttext = text;
		ArrayList domPredicates = new ArrayList();
		ArrayList heads = new ArrayList();
		// getDom returns a flat list of pairs: the predicate text, then a prerequisite string of
		// domain names joined by "|", empty when there are none.
		for (int i=0;i<doms.size();i++){
			ArrayList nodedoms = getDom((String)doms.get(i),domainArgs,null,doms,pred);
			domPredicates.addAll(nodedoms);
		}
		//6. add prereqs if all prereqs exist in domPredicates and add them to rules list.
		String rules = "";
		String facts = "";
		// Text without ":-" is a fact. A rule with no prerequisites is always kept; a rule with
		// prerequisites is kept only when checkprereqs finds a dom predicate for each one.
		for (int i=0;i<domPredicates.size();i+=2){
			String s = (String)domPredicates.get(i);
			String s2 = (String)domPredicates.get(i+1);
			if (s.indexOf(":-")<0){
				facts += s+"\n";
				// The head name drops the leading "dom", so "domcity(x) :- S(x)" records city, the
				// name that addDoms looks up in heads.
				heads.add(s.trim().substring(3,s.indexOf("(")));
			}
			else if (s2.equals("")){
				rules += s;
				heads.add(s.trim().substring(3,s.indexOf("(")));
			}
			else{
				//check to see if prereqs exist
				if (checkprereqs(domPredicates,s2)){
					rules += s;
					heads.add(s.trim().substring(3,s.indexOf("(")));
				}	
			}
		}
		//get rules and append to list
		//first replace any rules having doms by including these doms
		String ntext = replacedoms(pred,tttext,heads);
		if (!rules.trim().equals("")){
			// The new rules go right after an existing "Rules:" label; rulesections is used only
			// when that label exists, otherwise a new section is appended.
			String rulesections = ntext.substring(ntext.indexOf("Rules:")+6);
			rulesections = "Rules:\n"+rules+rulesections;
			if (ntext.indexOf("Rules:")>-1) ntext = ntext.substring(0,ntext.indexOf("Rules:"))+rulesections;
			else ntext += "\nRules:\n"+rules;
		}
		//append facts
		if (facts.trim().equals("")) return ntext;
		else {
			// Facts are placed after "Facts:" in the same way, or a new Facts section is appended.
			if (ntext.indexOf("Facts:")>-1){
				String tempstr = ntext.substring(ntext.indexOf("Facts:")+6);
				tempstr = "Facts:\n"+facts+tempstr;
				ntext = ntext.substring(0,ntext.indexOf("Facts"))+tempstr;
			}
			else ntext += "\nFacts:\n"+facts;
			return ntext;
		}
		
	}
	

	/**
	 * Each rule node is printed in Datalog form before and after addDoms, and the first textual
	 * occurrence of the old form is replaced with the new one; a rule whose printed form is not
	 * found in the text stays as it was.
	 */
	private static String replacedoms(Node pred, String text, ArrayList heads){
		/**
		 * 1. get the consolidated domArgs for updating goals to add domXYZ predicate
		 * 2. for each rule add the dom goals and replace its text
		 */
		
		//1.
		ArrayList domainArgs = ((Node)pred.getArgs().get(1)).getArgs();
		//2.
		ArrayList allrules = ((Node)pred.getArgs().get(3)).getArgs();
		String s = "";
		for (int i=0;i<allrules.size();i++){
			Node n = (Node)allrules.get(i);
			String s1 = getDatalogString(n);
			n = addDoms(n,domainArgs,text,heads);
			// addDoms changes the node in place, so s1 has to be taken before that call.
			String s2 = getDatalogString(n);
			//replace string of s1 with s2
			if (text.indexOf(s1)>-1) text = text.substring(0,text.indexOf(s1))+s2+text.substring(text.indexOf(s1)+s1.length());
		}
		//If there is no change to a rule then it remains as it was.
		return text;
	}

	/**
	 * Prints a rule node as head(args):-goal^goal and a newline. For head p(x,y) with a body of
	 * S(x,y) and an equality x=v, the result is "p(x,y):-S(x,y)^(x=v)".
	 */
	public static String getDatalogString(Node n){
		//prepare the arg list
		String s = "";
		ArrayList al = n.getArgs();
		// The first argument is the head node: its name, then its arguments.
		Node p = (Node)al.get(0);
		s = p.getArgs().get(0)+"(";
		for (int i=1;i<p.getArgs().size();i++){
			s+=p.getArgs().get(i)+",";
		}
		s = s.substring(0,s.length()-1);
		s+="):-";
		for (int i=1;i<al.size();i++){
			//check the type of the node and based on that add the string
			Node n2 = (Node)al.get(i);
			// Body goals are printed only for data access and select nodes; other operation types
			// add nothing.
			if (n2.getOp() == OperationType.DataAccess){
				s+=n2.getArgs().get(0)+"(";
				for (int j=1;j<n2.getArgs().size();j++){
					s+=n2.getArgs().get(j)+",";
				}
				s = s.substring(0,s.length()-1);
				s+=")^";
			}
			else if (n2.getOp() == OperationType.Select){
				//would be of the form select(attr,op,val)
				ArrayList al2 = (ArrayList)n2.getArgs().get(0);
				String op = (String)n2.getArgs().get(1);
				ArrayList al3 = (ArrayList)n2.getArgs().get(2);
				s += "("+al2.get(0)+op+al3.get(0)+")^";
			}
		}
		// Removes the final "^", or the ":-" colon's dash when the body printed nothing.
		s = s.substring(0,s.length()-1);		
		s+="\n";
		return s;
	}

	/**
	 * For each data access in the rule body, inserts domX(var) goals for its bound variables that
	 * are not already fixed by an equality select or present in an earlier handled access.
	 */
	private static Node addDoms(Node n, ArrayList domainArgs, String text, ArrayList heads){
		ArrayList done = new ArrayList();
		ArrayList al = n.getArgs();
		for (int i=1;i<al.size();i++){
			//add domXYZ(x) goals for the bound arguments of each data access
			Node n2 = (Node)al.get(i);
			if (!(n2.getOp() == OperationType.DataAccess)) continue;
			for (int j=0;j<domainArgs.size();j++){
				//check if the source name matches
				Node n3 = (Node)domainArgs.get(j);
				// Source names are compared exactly, so a name with an "@" suffix matches only a
				// body goal written with that same suffix.
				if (((String)n3.getArgs().get(0)).equals((String)n2.getArgs().get(0))){
					//get doms
					if (checkFreeSrc(n3)){
						done.add(n2);
						continue;
					}
					ArrayList doms = new ArrayList();
					ArrayList binds = new ArrayList();
					ArrayList n3args = n3.getArgs();
					ArrayList n2args = n2.getArgs();
					// ctr walks the body arguments in step with the attribute triples, so doms
					// holds the variable at each bound position and binds its domain name at the
					// same index.
					int ctr = 1;
					for (int k=1;k<n3args.size();k+=3){
						if (((String)n3args.get(k+2)).indexOf("b")>-1 || ((String)n3args.get(k+2)).indexOf("B")>-1){
							doms.add(n2args.get(ctr));
							binds.add(n3args.get(k+1));
						}
						ctr++;
					}
					//remove all those accounted for by the Selects
					for (int k=1;k<al.size();k++){
						Node n4 = (Node)al.get(k);
						// A variable equal to a constant in an "=" select is already bound and
						// needs no dom goal.
						if (n4.getOp() == OperationType.Select){
							ArrayList al2 = n4.getArgs();
							if (((String)al2.get(1)).equals("=")){
								al2 = (ArrayList)al2.get(0);
								if (doms.indexOf(al2.get(0))>-1){
									//remove from doms and binds
									binds.remove(doms.indexOf(al2.get(0)));
									doms.remove(doms.indexOf(al2.get(0)));
								}
							}
							
						}
					}
					//remove those already covered by a done data access
					for (int k=0;k<done.size();k++){
						Node n5 = (Node)done.get(k);
						for (int l=0;l<doms.size();l++){
							if (n5.getArgs().indexOf(doms.get(l))>-1){
								doms.remove(l);
								binds.remove(l);
							}
						}							
					}
					if (doms.size()>0){
						boolean flag = true;
						for (int k=0;k<doms.size();k++){
							String dname = (String)binds.get(k);
							// A goal is added only when a domX predicate with that head was
							// generated; otherwise flag stays false and the access is not marked
							// done.
							if (heads.indexOf(dname.trim())>-1){
								ArrayList al2 = new ArrayList();
								al2.add("dom"+dname);
								al2.add(doms.get(k));
								// Inserting at index 1 shifts the body right by one, and i is
								// advanced so the loop stays on the current data access.
								al.add(1,new Node(OperationType.DataAccess,al2));
								i++;
							}
							else flag = false;
						}
						if (flag) done.add(n2);
					}					
				}
			}
		}
		return n;
	}

	/**
	 * Each "|"-separated domain name in s2 must be the prefix of some generated predicate text,
	 * checked by startsWith on "dom" plus the name.
	 */
	private static boolean checkprereqs(ArrayList domPredicates, String s2){
		StringTokenizer st = new StringTokenizer(s2,"|");
		while (st.hasMoreTokens()){
			String s = st.nextToken();
			//search in domPredicates for s
			boolean found = false;
			for (int j=0;j<domPredicates.size();j+=2){
				String s3 = ((String)domPredicates.get(j)).trim();
				if (s3.startsWith("dom"+s)){
					found=true;
					j=domPredicates.size()+1;
				}
			}
			if (!found) return false;
		}
		return true;
	}

		
	/**
	 * Collects the dom rules for one domain. Each free source gives "domD(a) :- S(all attrs)" for
	 * every attribute a of domain D. Bound sources are handled by checkSrc, and equality constants
	 * of that type by checkConstants.
	 */
	private static ArrayList getDom(String dom, ArrayList al, ArrayList mustFree, ArrayList doms, Node pred) throws PrometheusException{
		//add rules for each free source, then check for all rules that give for bound arguments whose doms need to be defined.
		ArrayList rules = new ArrayList();
		boolean free = false;
		for (int i=0;i<al.size();i++){
			if (checkFreeSrc((Node)al.get(i))){
				//get argument name and return the entry
				String s = (String)((Node)al.get(i)).getArgs().get(0);
				if (s.indexOf("@")>-1) s = s.substring(0,s.indexOf("@"));
				String a = "";
				ArrayList attrs = new ArrayList();
				ArrayList a2 = ((Node)al.get(i)).getArgs();
				for (int j=1;j<a2.size();j+=3){
					a += a2.get(j)+",";
					// Only attributes whose domain equals dom give rules, but every attribute goes
					// into the source argument list a.
					if (((String)a2.get(j+1)).equals(dom)){
						//free domain
						attrs.add(a2.get(j));
					}
				}
				a = a.substring(0,a.length()-1);
				for (int j=0;j<attrs.size();j++){
					rules.add("dom"+dom+"("+attrs.get(j)+") :- "+s+"("+a+")\n");
					rules.add("");
				}
				free = true;
			}
		}
		// When no free source provides the domain, it is added to mustFree, and checkSrc then
		// skips any source that would need this domain as a bound input.
		if (!free){
			//check for bound arguments
			if (mustFree == null) mustFree = new ArrayList();
			mustFree.add(dom);
		}
		for (int i=0;i<al.size();i++){
			//get doms from each bound source
			if (checkFreeSrc((Node)al.get(i))) continue;
			rules.addAll(checkSrc((Node)al.get(i),dom,mustFree,doms,al,free));
		}
		
		rules.addAll(checkConstants(dom,pred));
		return rules;
	}

	/**
	 * For every equality select whose attribute type matches dom, emits the fact domD("term") with
	 * an empty prerequisite.
	 */
	private static ArrayList checkConstants(String dom, Node pred)throws PrometheusException{
		ArrayList al = new ArrayList();
		//get selects..
		if (g==null) g = Mediator.generateOpsGraph(pred);
		ArrayList selects = g.getSelectNodes();
		for (int i=0;i<selects.size();i++){
			SelectNode sn = (SelectNode)selects.get(i);
			if (sn.getSelectOpString().trim().equals("=") && sn.getSelectAttrType().trim().equals(dom.trim())){
				al.add("dom"+dom.trim()+"(\""+sn.getSelectTerm()+"\")");
				al.add("");
			}
		}
		return al;
	}

	/**
	 * A source is free when none of its binding patterns, at indices 3, 6, ..., contains b or B;
	 * an entry with no arguments after its name is not counted as free.
	 */
	private static boolean checkFreeSrc(Node n){
		if (n.getArgs().size()<2) return false;
		ArrayList al = n.getArgs();
		for (int i=3;i<al.size();i+=3){
			String s = (String)al.get(i);
			if (s.indexOf("b")>-1 || s.indexOf("B")>-1) return false;
		}
		return true;
	}
		

	/**
	 * Builds a rule deriving dom from the free attributes of domain dom in a source that has bound
	 * arguments, with a domX(attr) goal for each bound attribute of domain X.
	 */
	private static ArrayList checkSrc(Node n, String dom, ArrayList mustFree, ArrayList doms, ArrayList al, boolean free){
		ArrayList al2 = new ArrayList();
		if (n.getArgs().size()<2) return new ArrayList();
		ArrayList al3 = n.getArgs();
		String src = (String)al3.get(0);
		if (src.indexOf("@")>-1) src = src.substring(0,src.indexOf("@"));
		String attrs = "";
		ArrayList doms2 = new ArrayList();
		ArrayList sources = new ArrayList();
		ArrayList source = new ArrayList();
		for (int i=1;i<al3.size();i+=3){
			attrs += al3.get(i)+",";
			// Collects the attributes that have domain dom and are not bound.
			if (((String)al3.get(i+1)).equals(dom) && !(((String)al3.get(i+2)).indexOf("b")>-1 || ((String)al3.get(i+2)).indexOf("B")>-1)) doms2.add(al3.get(i));
			if ((((String)al3.get(i+2)).indexOf("b")>-1 || ((String)al3.get(i+2)).indexOf("B")>-1)){
				// If a bound attribute needs a domain listed in mustFree, the whole source is
				// skipped and an empty list is returned.
				if (mustFree!=null && mustFree.indexOf(al3.get(i+1))>-1) return new ArrayList();
				else{
					sources.add(al3.get(i+1));
					source.add(al3.get(i));
				}
			}
		}
		// A source with no free attribute of this domain gives nothing.
		if (doms2.size()==0) return new ArrayList();
		else{
			String s = "";
			String v = "";
			for (int i=0;i<source.size();i++){
				if (mustFree == null) mustFree = new ArrayList();
				mustFree.add(dom);
				s += (String)sources.get(i)+"|";
				String g = "";
				// For bound attributes b1 of domain X and b2 of domain Y, v becomes
				// "domX(b1)^domY(b2)^" and s becomes "X|Y|", the prerequisites later checked by
				// checkprereqs.
				v+="dom"+(String)sources.get(i)+"("+(String)source.get(i)+")^";
			}
			String a = "";
			for (int j=0;j<doms2.size();j++){
				// One rule line per free attribute of the domain, each with the same dom goals and
				// a call to the source with all its attributes.
				a += "dom"+dom+"("+(String)doms2.get(j)+") :- "+v+src+"("+attrs.substring(0,attrs.length()-1)+")\n";
			}
			// All the rule lines go into one entry, followed by the prerequisite string, so the
			// result is a single pair.
			al2.add(a);
			al2.add(s);
		}
		//one rule for each free argument of the domain, with the prerequisite doms
		return al2;		
	}
		
		
}
