package prometheus.iw;

import java.util.ArrayList;

public class IWGraphSelectNode extends IWGraphNode
{
	IWKIFConjunct _newConclusion;
	
	public IWGraphSelectNode(String a, String op,String c, String suf)
	{
		_conclusion = null;
		_fillerTable = null;
		_antecedents = new ArrayList();
					
		_iwOperationType = IWOperationType.ASSUMPTION;
		
		// Equality is written as a triple on the row variable "?"+suf, like the other operators.
		if(op.equals("="))
			_newConclusion = new IWKIFTriple(a,c,"?"+suf);
		else
			_newConclusion = new IWKIFSelectCondition(a,op,c,"?"+suf);				
	}
	
	public String toKIF()
	{
		return _newConclusion.toKIF();
	}
}
