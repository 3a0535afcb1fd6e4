package pridelia.executor.pool;

import java.util.ArrayList;

/**
	A parameter is a slot on an plan input or output
	other describing information. A parameter is implemented
	typically using either a binding variable or a merge
	variable.
*/

public abstract class Param
{
	protected ParamType m_type = ParamType.UNDEF_TYPE;

	public void setType(ParamType t_type) { m_type = t_type; }
	public ParamType getType() { return(m_type); }
	public abstract String toString();

	/**
	@(#)combine
	Returns list of merged Params, or null if there are none.
	**/
	public static Param[] combine(Param[][] t_paramSet)
	{
		// Null inner arrays are skipped; the result is null rather than empty when nothing was
		// collected.
		ArrayList prs = new ArrayList();
		for (int i = 0 ; i < t_paramSet.length ; i++)
		{
			if (t_paramSet[i] != null)
				for (int j = 0 ; j < t_paramSet[i].length ; j++)
					prs.add(t_paramSet[i][j]);
		}
		return(prs.size() > 0 ? castArray(prs.toArray()) : null);
	}

	/* ********************************************************************
		@(#)castArray
	******************************************************************** */
	public static Param[] castArray(Object[] objs)
	{
		Param[] params = null;
		if (objs != null)
		{
			params = new Param[objs.length];
			for (int i = 0 ; i < objs.length ; i++)
				params[i] = (Param) objs[i];
		}
		return(params);
	}
}
