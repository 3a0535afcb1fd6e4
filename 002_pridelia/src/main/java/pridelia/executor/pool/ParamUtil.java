/*
 * Helpers over Param arrays: a recursive search by name and a bulk type setter.
 */
package pridelia.executor.pool;

import java.util.ArrayList;

/**
	Utilities to process Param and ParamRoutings
**/

public class ParamUtil
{
	/**
		Returns all VarParams in t_params the same name as the argument
	**/	
	public static ArrayList findInstances(String t_name, Param[] t_params)
	{
		ArrayList ret = null;
		if (t_params != null)
		{
			ret = new ArrayList();
			for (int i = 0 ; i < t_params.length ; i++)
			{
				// VarargParam is tested before VarParam and is searched recursively through
				// getVarArgs, so nested matches are flattened into one list.
				if (t_params[i] instanceof VarargParam)
				{
					ArrayList valret = findInstances(t_name,
						((VarargParam) t_params[i]).getVarArgs());
					if (valret != null)
						ret.addAll(valret);
				}
				else if (t_params[i] instanceof VarParam)
				{
					VarParam vp = (VarParam) t_params[i];
					if (t_name.equals(vp.getName()))
						ret.add(vp);
				}
			}
			// An empty result becomes null, so callers get null both for a null array and for no
			// match.
			if (ret.size() == 0)
				ret = null;
		}
		return(ret);
	}

	/* ********************************************************************
		@(#)setType
	******************************************************************** */
	public static void setType(Param[] t_params, ParamType t_type)
	{
		// A null array is skipped, but a null element would throw NullPointerException.
		if (t_params != null)
			for (int i = 0 ; i < t_params.length ; i++)
				t_params[i].setType(t_type);
	}
}
