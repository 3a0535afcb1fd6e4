/*
 * Leaf assumption node holding a projection's attribute list, which it renders as a KIF Project
 * form with each attribute as a variable.
 */
package prometheus.iw;

import java.util.ArrayList;

public class IWGraphProjectNode extends IWGraphNode
{
	public ArrayList _attrs; //ArrayList<String>	
	
	public IWGraphProjectNode(ArrayList attrs)
	{
		_attrs = attrs;		
		_iwOperationType = IWOperationType.ASSUMPTION;
		_conclusion = null;
		_fillerTable = null;
		_antecedents = new ArrayList();				
	}
	
	public String toKIF()
	{
		String result = "( Project ";
		
		// For attributes a and b, this yields "( Project ?a ?b )".
		for(int i=0; i < _attrs.size(); ++i)		
			result += "?" + _attrs.get(i) + " ";
		
		result += ")";
		
		return result;
	}
}
