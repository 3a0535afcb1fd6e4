/*
 * Leaf assumption node for a join condition: it has no conclusion or antecedents and renders only
 * the fixed "( Join ... )" text built from the condition.
 */
package prometheus.iw;

import java.util.ArrayList;

public class IWGraphJoinNode extends IWGraphNode
{
	String _KIFString;
	
	public IWGraphJoinNode(String cond)
	{		
		_iwOperationType = IWOperationType.ASSUMPTION;
		_conclusion = null;
		_fillerTable = null;
		_antecedents = new ArrayList();
			
		_KIFString = "( Join " + cond + " )";
	}
	
	public String toKIF()
	{
		return _KIFString;
	}
}
