/*
 * Wraps constant text as a term whose KIF form is that text unchanged.
 */
package prometheus.iw;

public class IWConstant extends IWTerm
{
	public IWConstant(String constText)
	{		
		super(constText);				
	}
	
	public String toKIF()
	{
		return _text;
	}
	

}
