package prometheus.iw;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TreeMap;

import prometheus.graph.BaseNode;
import prometheus.graph.DataAccessNode;
import prometheus.graph.JoinNode;
import prometheus.graph.ProjectNode;
import prometheus.graph.SelectNode;
import prometheus.graph.UnionNode;

public class IWGraphNode
{
	protected int _iwOperationType;
	protected ArrayList _conclusion;	//array of IWKIFConjunct
	protected TreeMap _fillerTable;		//map attributes to terms
	protected ArrayList _antecedents;		//array of IWGraphNode
	
	public IWGraphNode()
	{
		_conclusion = new ArrayList();	//array of IWKIFConjunct
		_fillerTable = new TreeMap();		//map attributes to terms
		_antecedents = new ArrayList();		//array of IWGraphNode
	}
	
	public IWGraphNode(BaseNode curNode, String suf)
	{		
		this();
		
		// Node kinds are told apart by exact class name, so subclasses do not match.
		if(curNode.getClass().getName().equals("prometheus.graph.DataAccessNode"))
		{
			_iwOperationType = IWOperationType.DATA_ACCESS;
			DataAccessNode daNode = (DataAccessNode)curNode;
			StringTokenizer st = new StringTokenizer(daNode.attrList,",");
			
			//create an IWKIFTriple for each attribute and 
			//add them to the conclusion
			while(st.hasMoreTokens())
			{
				String attrName = st.nextToken();
				
				// Each attribute becomes a triple with the row variable "?"+suf and the
				// placeholder value $ATTR$.
				_conclusion.add(new IWKIFTriple(attrName,
                                                            "$"+attrName.toUpperCase()+"$",						 
                                                            "?"+suf));
			}
			
			//if the data access node is for a constant
			//relation, then we have no subnodes to go
			//and extract a description for. therefore, the
			//IWGraphNode we are atttempting to construct 
			//is a leaf in the IWGraph
			if(daNode.childNode == null || daNode.childNode.getClass().getName().equals("prometheus.graph.ConstantRelNode"))
					return;
		}
		
		// All antecedents are built first, because the branches below read their conclusions.
		for(int i=0; i < curNode.getSubNodes().size(); ++i)
		{
			BaseNode  subNode = (BaseNode)curNode.getSubNodes().get(i);
			_antecedents.add(new IWGraphNode(subNode, suf));						
		}
		
		if(curNode.getClass().getName().equals("prometheus.graph.JoinNode") ||
		   curNode.getClass().getName().equals("prometheus.graph.OrderedJoinNode"))
		{	
			if(curNode.getClass().getName().equals("prometheus.graph.JoinNode"))
				_iwOperationType = IWOperationType.JOIN;
			else
				_iwOperationType = IWOperationType.ORDERED_JOIN;
			
			JoinNode jNode = (JoinNode)curNode;
			
			//merge the conclusions of both antecedents
			mergeConclusions(2);
	
			//add the IWGraphJoinNode object to represent our
			//virtual assumption to the beginning of antecedents
			_antecedents.add(0,new IWGraphJoinNode(jNode.joinCondition));						
		}
		else if(curNode.getClass().getName().equals("prometheus.graph.ProjectNode"))
		{
			_iwOperationType = IWOperationType.PROJECT;
			ProjectNode pNode = (ProjectNode)curNode;
			IWGraphNode u = (IWGraphNode)_antecedents.get(0);
								
			StringTokenizer st = new StringTokenizer(pNode.projectCondition,",");
			ArrayList projList= new ArrayList();
			
			//for each attribute in the projection, add the corresponding
			//conclusion to our conclusion set.
			while(st.hasMoreTokens())
			{				
				String tempAttr = st.nextToken();				
				
				projList.add(tempAttr);				
				
				for(int j=0; j < u._conclusion.size(); ++j)
				{
					IWKIFConjunct currConj = (IWKIFConjunct)u._conclusion.get(j);
					String uAttr = currConj._attribute;
					
					// Attributes are compared ignoring case. Projected names that match nothing
					// add no conjunct.
					if(uAttr.toLowerCase().equals(tempAttr.toLowerCase()))
					{						
						_conclusion.add(currConj.copy());						
					}					
				}
			}
			//add our virtual assumption to the beginning
			//of the antecendents list
			_antecedents.add(0,new IWGraphProjectNode(projList));
		}
		else if(curNode.getClass().getName().equals("prometheus.graph.SelectNode"))
		{
			_iwOperationType = IWOperationType.SELECT;
			SelectNode sNode = (SelectNode)curNode;			
			IWGraphNode u = (IWGraphNode)_antecedents.get(0);
			
			// The condition is split on <, =, > and !, with the delimiters kept as tokens.
			// Example: "a!=5" gives a, !, =, 5; "a<=5" gives a, <, =, 5.
			StringTokenizer st = new StringTokenizer(sNode.selectCondition,"<=>!",true);
			String a = st.nextToken().trim();			
			String op = st.nextToken();
			String op2 = "";
			String c = st.nextToken().trim();
			
			if(c.equals("="))
			{
				op2 = c;
				c = st.nextToken().trim();				
			}
				
			op = op+op2;
			
			// Equality binds the matching triples' value to the constant. Every other operator
			// keeps all conjuncts and adds a select condition.
			if(op.equals("="))
			{			
				for(int j=0; j < u._conclusion.size(); ++j)
				{		
					IWKIFConjunct currConj = (IWKIFConjunct)u._conclusion.get(j);
					IWKIFConjunct cpyConj = currConj.copy();
					
					if(currConj._attribute.toLowerCase().equals(a.toLowerCase()))
					{
						//get object variable name
						if(currConj.getClass().getName().equals("prometheus.iw.IWKIFTriple"))
						{
							IWKIFTriple refConj = (IWKIFTriple)cpyConj;
							refConj._value = new IWConstant(c);	
						}
					}
					_conclusion.add(cpyConj);
				}								
			}
			else
			{
				for(int j=0; j < u._conclusion.size(); ++j)
				{		
					IWKIFConjunct currConj = (IWKIFConjunct)u._conclusion.get(j);
					_conclusion.add(currConj.copy());
				}			
								
				IWKIFSelectCondition newConcl = new IWKIFSelectCondition(a,op,c,"?"+suf);				
				_conclusion.add(newConcl);
			}
		
			_antecedents.add(0,new IWGraphSelectNode(a,op,c,suf));
		}
		
		else if(curNode.getClass().getName().equals("prometheus.graph.UnionNode"))
		{
			_iwOperationType = IWOperationType.UNION;
			UnionNode uNode = (UnionNode)curNode;
			// The conclusion merges those of all branches, each conjunct once.
			mergeConclusions(_antecedents.size());
		}		
	}
	
	/**
	 * Adds a copy of each conjunct in the conclusions of the first count antecedents that is not
	 * yet in this node's conclusion.
	 */
	private void mergeConclusions(int count)
	{
		for(int i=0; i < count; ++i)
		{								
			IWGraphNode u = (IWGraphNode)_antecedents.get(i);
			
			//loop trough each conj. in u's conclusion
			for(int j=0; j < u._conclusion.size(); ++j)
			{
				IWKIFConjunct conj = (IWKIFConjunct)u._conclusion.get(j);									
				
				//if this conj. is not in our conclusion set, add it to our 
				//conclusion set.
				if(_conclusion.indexOf(conj) == -1)
				{
					_conclusion.add(conj.copy());						
				}
			}
		}
	}
	
	public String toKIF()
	{
		String result = "";
		
		// A single conjunct is printed without the "( and ... )" wrapper. An empty conclusion
		// prints "( and )".
		if(_conclusion.size() == 1)
		{					
			IWKIFConjunct conj = (IWKIFConjunct)_conclusion.get(0);								
			result = conj.toKIF();
		}
		else
		{
			result = "( and ";
						
			for(int i=0; i < _conclusion.size(); ++i)
			{
				IWKIFConjunct conj = (IWKIFConjunct)_conclusion.get(i);								
				result += conj.toKIF()+" ";
			}
			
			result+=")";
		}
		
		return result;
	}
	
	/**
	 * Prints in pre-order, so each node comes right before its antecedents, starting with the
	 * assumption at index 0.
	 */
	public String toKIFRecursive()
	{		
		String result = "";
		
		result += this.toKIF() + "\n";
		
		for(int i=0; i < _antecedents.size(); ++i)
		{
			IWGraphNode iwNode = (IWGraphNode)_antecedents.get(i);
			result += iwNode.toKIFRecursive();
		}

		return result;		
	}
	
	public ArrayList getSubNodes()
	{
		return _antecedents;		
	}
	
	public int getIWOperationType()
	{
		return _iwOperationType;
	}
	
	/**
	 * Shallow copy. The conjuncts and antecedents are shared with the original, and the subclass
	 * type is lost.
	 */
	public Object clone()
	{
		IWGraphNode cloneNode = new IWGraphNode();
		cloneNode._iwOperationType = _iwOperationType;
		cloneNode._conclusion = (ArrayList)_conclusion.clone();
		cloneNode._fillerTable = (TreeMap)_fillerTable.clone();
		cloneNode._antecedents = (ArrayList)_antecedents.clone();
		
		return cloneNode;
	}
}
