package prometheus.graph;

import java.util.ArrayList;

import prometheus.Mediator;

/**
 * A query-graph node. It holds an op code from OperationType, an argument list whose entries are
 * Strings, nested ArrayLists or Nodes, an optional inner node (nodeVal) and the following nodes.
 */
public class Node {
	private int op;
	private ArrayList argument;
	private Node nodeVal;
	private ArrayList nextNodes;

	public boolean isProcessed;

	public Node(int op, ArrayList args) {
		this.op = op;
		this.argument = args;
		isProcessed = false;
		nextNodes = new ArrayList();
	}

	public void setIsProcessed(boolean isProcessed) {
		this.isProcessed = isProcessed;

	}


	/**
	 * Deep copy: the inner node, the arguments and the next nodes are all copied recursively, so
	 * editing the copy leaves this node unchanged. isProcessed is not carried over; the copy
	 * starts false.
	 */
	public Node Clone() {
		Node val = null;

		if (nodeVal != null)
			val = nodeVal.Clone();
		ArrayList args = aClone(this.argument);
		ArrayList nodes = aClone(this.nextNodes);
		Node temp = new Node(this.op, args);
		temp.setNextNodes(nodes);
		temp.setNode(val);
		return temp;
	}

	public static ArrayList aClone(ArrayList value) {
		ArrayList newVal = new ArrayList();
		// Only entries whose class is exactly String, ArrayList or Node are copied. Any other
		// entry, subclasses included, is left out, so later entries move to lower indices. A null
		// entry throws NullPointerException.
		for (int i = 0; i < value.size(); i++) {
			Object temp = value.get(i);

			/**
			 * first case, it is a string, that means it is a name of an attribute, we need
			 * to clone the object since the argument list contains a list of string for
			 * each operations
			 */
			if (temp.getClass().getName().equals("java.lang.String")) {
				newVal.add(new String((String) temp));
			} else if (temp.getClass().getName().equals("java.util.ArrayList")) {
				ArrayList tempArrayList = aClone((ArrayList) temp);
				newVal.add(tempArrayList);
			} else if (temp.getClass().getName().equals("prometheus.graph.Node")) {
				Node tempNode = ((Node) temp).Clone();
				newVal.add(tempNode);
			}

		}
		return newVal;
	}

	public ArrayList getArgs() {
		return argument;
	}

	public int getOp() {
		return op;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public void setArgs(ArrayList value) {
		this.argument = value;
	}

	public void addNextNode(Node value) {
		this.nextNodes.add(value);
	}

	public ArrayList getNextNodes() {
		return this.nextNodes;
	}

	public void setNextNodes(ArrayList nodes) {
		this.nextNodes = nodes;

	}

	public void setNode(Node val) {
		this.nodeVal = val;
	}

	public Node getNode() {
		return this.nodeVal;
	}

	/**
	 * Appends the node at the end of the chain formed by the first next node.
	 * 
	 * @param parent
	 */
	public void addLastNode(Node parent) {
		// Only the first next node is followed, so the new node ends the chain reached through
		// index 0. Other branches are not searched.
		if (this.nextNodes.size() == 0) {
			nextNodes.add(parent);
		} else {
			((Node)nextNodes.get(0)).addLastNode(parent);
		}

	}

	/**
	 * Edits origList and every nested list and node in place, including those nodes' next nodes
	 * through replace, and returns the same list. Only whole-string matches are replaced.
	 */
	private ArrayList replaceArrayList(String oldAttrName, String newVal, ArrayList origList) {
		for (int i = 0; i < origList.size(); i++) {
			Object temp = origList.get(i);

			/**
			 * first case, it is a string, that means it is a name of an attribute, we need
			 * to replace it with the new one.
			 */
			if (temp.getClass().getName().equals("java.lang.String")) {
				if (((String) temp).equals(oldAttrName)) {
					origList.set(i, newVal);
				}
			} else if (temp.getClass().getName().equals("java.util.ArrayList")) {
				ArrayList tempArrayList = replaceArrayList(oldAttrName, newVal, (ArrayList) temp);
				origList.set(i, tempArrayList);
			} else if (temp.getClass().getName().equals("prometheus.graph.Node")) {
				((Node) temp).replace(oldAttrName, newVal);
				origList.set(i, temp);
			} else {
				System.out.println("OOOOOOOOOPS" + temp.getClass().getName());
			}
		} // end for
		
		return origList;
	}
	
	
	private ArrayList replaceArrayListRest(ArrayList boundAttr, ArrayList renameList, ArrayList origList, boolean fromNode) {

		int startIndex = 0;
		// When not called for a node, index 0 (the head's name) is skipped. Nested lists pass
		// true, so their first entry is renamed.
		if(!fromNode) startIndex++;
		for (int i = startIndex; i < origList.size(); i++) {
			Object temp = origList.get(i);

			/**
			 * first case, it is a string, that means it is a name of an attribute, we need
			 * to replace it with the new one.
			 */
			if (temp.getClass().getName().equals("java.lang.String")) {
				// op belongs to this node, so for a data-access node the first string of each
				// nested list is kept as well.
				if(this.op == OperationType.DataAccess && i == 0)
					continue;
				
				String attrVal = (String)temp;
				if(attrVal.startsWith("\"")) {
					origList.set(i, attrVal);
					continue;
				}
				
				/* Now, check whether it is a bounded attribute. If it is, do nothing*/
				int idx = boundAttr.indexOf  (attrVal);
				// Index 0 of boundAttr is the call's name, so a match there does not count as
				// bound. Only a match at index 1 or later keeps the name.
				if(idx < 1){
					/* Check whether this atribute name has appeared before*/
					idx = renameList.indexOf(attrVal);
					if(idx < 0) {
						// Comparison operators are kept as they are.
						if(	attrVal.trim().equals("=") || 
							attrVal.trim().equals(">") || 
							attrVal.trim().equals("<") ||
							attrVal.trim().equals("!=") ||
							attrVal.trim().equals("<=") ||
							attrVal.trim().equals(">=") ||
							attrVal.startsWith("\""))
							continue;
						else {
							// Fresh names come from the shared counter Mediator.attrctr.
							// renameList holds flat pairs [old, new, old, new, ...]. Example: with
							// attrctr 7, "x" becomes "newattr7", renameList gains "x", "newattr7",
							// and attrctr becomes 8.
							origList.set(i, "newattr"+Mediator.attrctr);
							renameList.add(attrVal);
							renameList.add("newattr"+Mediator.attrctr);
							Mediator.attrctr++;
	
						}
					} else {
						// The entry after the old name is its fresh name, so every reuse within
						// one rule gets the same replacement.
						idx++;
						String newVal = (String)renameList.get(idx);
						origList.set(i, newVal);
					}
				}

			} else if (temp.getClass().getName().equals("java.util.ArrayList")) {
				ArrayList tempArrayList  = (ArrayList) temp;
				// renameList is passed through the recursion, so names renamed inside nested lists
				// match those outside.
				renameList = replaceArrayListRest(boundAttr, renameList, tempArrayList, true);
				origList.set(i, tempArrayList);
			} else if (temp.getClass().getName().equals("prometheus.graph.Node")) {
				Node node = (Node) temp;
				// The inner node uses its own op to decide whether its index 0 is skipped.
				renameList = node.replacerest( boundAttr, renameList);
				origList.set(i, node);
			} else {
				System.out.println("OOOOOOOOOPS" + temp.getClass().getName() + temp);
			}
		} // end for
		return renameList;
	}

	public void replace(String oldAttrName, String newVal) {
		argument = replaceArrayList(oldAttrName, newVal, argument);
		for (int i = 0; i < this.nextNodes.size(); i++) {
			Node tempNode = (Node) nextNodes.get(i);
			if (tempNode != null) {
				tempNode.replace(oldAttrName, newVal);
				nextNodes.set(i, tempNode);
			}
		}

	}


	
	/**
	 * Renames the variables of this rule part that are not bound by the call (boundAttr, the
	 * call's [name, args...]) to fresh names, recording old and new names in renameList so that
	 * every part of one rule use gets the same fresh names. Returns the updated renameList. A
	 * head's name (index 0) is left alone; a selection's operands are renamed.
	 */
	public ArrayList replacerest(ArrayList boundAttr, ArrayList renameList) {
		// Only the argument list is renamed; unlike replace, next nodes are not visited.
		return replaceArrayListRest(boundAttr, renameList, argument, this.op != OperationType.Head);
	}
	
	public String toString() {
		String st = "";
		st += "Node " + op + " " + argument + "\n";
		for(int i = 0; i < nextNodes.size(); i++){
			Node temp = (Node)nextNodes.get(i);
			if(temp != null)
				st += temp.toString();
		}
		return st;
	}
}
