package prometheus.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import prometheus.Mediator;
import prometheus.cost_estimation.StatisticsInfo;
import prometheus.query_plan.PlanNode;
import prometheus.query_plan.Rename;

/**
 * This is a rename node.
 */
public class RenameNode extends BaseNode{

	/////////////////////////////////////////////////////////////////
	// Data members.
	/////////////////////////////////////////////////////////////////
	/**
	 * Stores the names of the columns after the rename, from the viewpoint
	 * coming down the graph. Before this rename operation, the list contains the
	 * original child's output attributes.
	 */
	public ArrayList outAttrsInNewChild;
	/**
	 * Stores the names of the columns after the rename, from the viewpoint
	 * coming up the graph. After this rename operation, the list contains the
	 * original child's output attributes.
	 */
	public ArrayList outAttrsInOldChild;


	/**
	 * The child node whose output is renamed.
	 */
	public BaseNode child;

	/**
	 * Each instance takes the next global counter value, so default names such as renameop__7 are
	 * unique within the process.
	 */
	public String outputrel=new StringBuffer().append("renameop__").append(Mediator.relctr++).toString();

	/////////////////////////////////////////////////////////////////
	// Methods.
	/////////////////////////////////////////////////////////////////
	/**
	 * Constructor. The two lists of names are left unset.
	 */
	public RenameNode(int op){
		super(op);
	}

	/**
	 * Replace the oldchild of this RenameNode with newchild.
	 */
	public void replaceChild(BaseNode oldchild,BaseNode newchild){
		child=newchild;
	}

	/**
	 * Replace the oldchild of this RenameNode with newchild.
	 */
	public void simpleReplaceChild(BaseNode oldchild,BaseNode newchild){
		child=newchild;
                // Unlike replaceChild, this also points the new child back at this node.
                newchild.parent=this;
	}

	/**
	 * A method to inform the child whether it should keep a given output
	 * attribute or not. Also we propagate the call with the new name, as this is what the child knows.
	 * This means that we have to rename the propagated call. Note that we only "really" rename attributes
         * that are in our list. For the rest, we just keep them as they are.
	 * @param attr a given attribute of this rename node
         * @return the set of predicate nodes reachable from this attribute
	 */
	public HashSet setAttrComingFrom(String attr){
		// Attributes not in the rename list are handled by the base class without renaming.
		int attrpos=outAttrsInOldChild.indexOf(attr);
		if (attrpos<0)
			return super.setAttrComingFrom(attr);
                else{
			// Otherwise, rename it and call the child.
			String newnameinchild=(String)outAttrsInNewChild.get(attrpos);
                // A child already visited is not walked again; its stored mapping for the renamed
                // attribute is reused.
                if(!child.visited)
                    addAttrComingFrom(attr,child.setAttrComingFrom(newnameinchild));
                else
				addAttrComingFrom(attr,(HashSet)child.attrComingFrom.get(newnameinchild));
                }
                // Marked visited even when the attribute was not renamed.
                visited=true;
		return (HashSet)attrComingFrom.get(attr);
	}


	/**
	 * Clone implementation.
	 */
	public BaseNode Clone(){
		RenameNode node=new RenameNode(super.getOp());
		node.outAttrsInNewChild=new ArrayList(outAttrsInNewChild);
		node.outAttrsInOldChild=new ArrayList(outAttrsInOldChild);

		node.outputrel=outputrel;
		if (child != null) {
			node.child=child.Clone();
			node.child.parent=node;
		}
		node.parent=parent;
		node.attrComingFrom=attrComingFrom;
		return node;
	}

    public boolean hasRecursiveNode(){
        if (child==null)
            return false;
        else
            return child.hasRecursiveNode();
    }

	public String toString(){
		return "Rename 1.";
	}

	/**
	 * Gets the outputs attributes (which is already in the right order.)
	 * Although the rename node has an internal list of the output columns
	 * of the original child, the names should refer to the next graph node up.
	 */
	public String getAttrs(){
		String rv=outAttrsInOldChild.toString();
		// Drops the brackets from the list's text, so [x, y] becomes "x, y".
		return rv.substring(1,rv.length()-1);
	}

	/**
	 * Returns the output relation of the subtree at this rename node.
	 */
	public String getOutputRel(){
		return outputrel;
	}

	/**
	 * This method changes the output relation of this node
	 * in generic query graph.
	 * @param out The output relation.
	 */
	public void setOutputRel(String out){
		outputrel=out;
	}

    public void getAllRetrievedAttr(HashSet result){
        child.getAllRetrievedAttr(result);
    }

    public void getAllBoundAttr(HashSet result){
        child.getAllBoundAttr(result);
    }

    public boolean checkBoundAttrCondition(String attr){
        if (child.checkBoundAttrCondition(attr))
            return true;
        else
            return false;
    }

	/**
	 * Generates the plan steps for this node.
	 * Now since this node only has output, we want to write the formula here.
	 */
	public String toPridelia(){
		String query="";
		// The child's steps are emitted only once; a child shared and already visited gives just
		// its relation name here.
		if (!child.visited)
		    query=child.toPridelia();
		query=query+"\n\t"+"rename("+child.getOutputRel()+", \"";
		for(int i=0;i<outAttrsInOldChild.size();i++){
			String x=(String)outAttrsInOldChild.get(i);
			String y=(String)outAttrsInNewChild.get(i);
			if(i>0)
				query=query+",";
			// Each pair is written child name first, then the new name, e.g. "y x".
			query=query+y+" "+x;
		}
		query=query+"\" : "+outputrel+")";
                visited=true;
		return query;
	}

	public void getDataAccessNodes(ArrayList daList){
		child.getDataAccessNodes(daList);
	}

       public Vector getInputRelation(){
		return child.getInputRelation();
	}

    //simply remove all Sources
   public void deleteSourcePlans(){
       child.deleteSourcePlans();
   }


    public BaseNode getChild(){
        return child;
    }

    public String nodeToString(){	
            return "(Rename)\n";
    }

    public String justToString(){
	    if (presentationContent!=null && !presentationContent.equals(""))
	    	return presentationContent;
            else
            	return "( )";
    }

    public ArrayList getSubNodes(){
        ArrayList children=new ArrayList();
        if(child!=null)
            children.add(child);
        return children;
    }

       public PlanNode transformNode(){
            inTransform=true;
            Rename rn=new Rename(this);
            planNode=rn;
            return rn;
        }

    public StatisticsInfo evaluateSizeCost() {
         System.out.println("Rename::SizeStat..............");
         return child.evaluateSizeCost();
    }

    public ArrayList getRecursiveNodes(){
        ArrayList recNodes=new ArrayList();
        if (child!=null)
            recNodes.addAll(child.getRecursiveNodes());
        return recNodes;
    }



    /**
     * for this node, it returns actual names of all visible attributes
     * @return
     */
    public ArrayList getActualAttrs(){
        ArrayList result=new ArrayList();
        ArrayList attrsVisible=new ArrayList();
        //get all visible attributes
        String attrs = child.getAttrs();
        StringTokenizer stt=new StringTokenizer(attrs,",");
        while (stt.hasMoreTokens())
            attrsVisible.add(stt.nextToken().trim());

        ArrayList childAttrs = child.getActualAttrs();

        for(int i=0; i<outAttrsInNewChild.size(); i++){
            String newAttrName=(String)outAttrsInNewChild.get(i);
            // Visible attributes take their name-and-flag pair from the child at twice the
            // attribute's position; others are marked "b".
            if (attrsVisible.indexOf(newAttrName)>-1){ // this attribute visible
                result.add(childAttrs.get(attrsVisible.indexOf(newAttrName)*2));
                result.add(childAttrs.get(attrsVisible.indexOf(newAttrName)*2+1));
            }
            else{
                result.add(newAttrName);
                result.add("b");
            }
        }
        return result;
    }

    /**
     *
     * @return a list of attrs, types separated by comma and space
     */
    public String getAttrTypes(){
        String oldAttrList = child.getAttrs();
        String oldAttrTypes = child.getAttrTypes();

        ArrayList oldAttrs=new ArrayList();
        ArrayList oldTypes=new ArrayList();

        StringTokenizer st1=new StringTokenizer(oldAttrList,", ");
        StringTokenizer st2=new StringTokenizer(oldAttrTypes,", ");
        while(st1.hasMoreTokens()){
            oldAttrs.add(st1.nextToken().trim());
            // Assumes the child gives at least as many types as attributes; a shorter type list
            // throws here.
            oldTypes.add(st2.nextToken().trim());
        }

        ArrayList newTypes=new ArrayList();

        for(int i=0; i<outAttrsInNewChild.size();i++){
            String curr=(String)outAttrsInNewChild.get(i);
            int index=oldAttrs.indexOf(curr.trim());
            if(index!=-1)
                newTypes.add(oldTypes.get(index));
            else  //this is a bound attribute
                newTypes.add("string");
        }
        // Returns types in the order of outAttrsInNewChild, joined by ", ".
        return newTypes.toString().substring(1,newTypes.toString().length()-1);
    }

    /**
     * return attributes that is connected to this defined attribute from bottom
     * @param attr
     * @return  child attribute that is connected to this attribute
     */
    public String getActualName(String attr){
        return child.getActualName(attr);
    }
}
