/*
 * Copies an Object array, such as one returned by a collection's toArray(), element by element
 * into a newly allocated array of one concrete element type, with one static method per type.
 * Every method follows the same pattern. A null input returns null, and an empty input returns an
 * empty array of that type. Each element is cast on its own, so a null element stays null. An
 * element of the wrong type throws ClassCastException at its index, and no partial array is
 * returned.
 */
package pridelia.executor.pool;

import pridelia.api.Poolable;

/**
 * Role: A class to cast Object arrays to their proper type.
 *
 *
 **/
public final class PCastUtil
{
	/**
        *********************************************************************
	 * Casts Object array to String array (or null if arg is null).
        *********************************************************************
	**/
	
	public static String[] castStringArray(Object[] objs)
	{
		String[] strings = null;
		// Null in gives null out, not an empty array, so callers still have to check the result
		// before using its length.
		if (objs != null)
		{
			// A fresh array of the target type is required because an Object[] cannot itself be
			// cast to String[]. For example, three Objects become a String[3], filled in index
			// order.
			strings = new String[objs.length];
			for (int i = 0 ; i < objs.length ; i++)
				strings[i] = (String) objs[i];
		}
		return(strings);
	}

	/* ********************************************************************
		@(#)castIntegerArray
	******************************************************************** */
	public static Integer[] castIntegerArray(Object[] objs)
	{
		Integer[] integers = null;
		if (objs != null)
		{
			integers = new Integer[objs.length];
			for (int i = 0 ; i < objs.length ; i++)
				integers[i] = (Integer) objs[i];
		}
		return(integers);
	}

	/* ********************************************************************
		@(#)castVarParamArray
	******************************************************************** */
	public static VarParam[] castVarParamArray(Object[] objs)
	{
		VarParam[] params = null;
		if (objs != null)
		{
			params = new VarParam[objs.length];
			for (int i = 0 ; i < objs.length ; i++)
				params[i] = (VarParam) objs[i];
		}
		return(params);
	}

	/* ********************************************************************
		@(#)castWorkerProfileDescArray
	******************************************************************** */
	public static WorkerProfileDesc[] castWorkerProfileDescArray(Object[] objs)
	{
		WorkerProfileDesc[] descs = null;
		if (objs != null)
		{
			descs = new WorkerProfileDesc[objs.length];
			for (int i = 0 ; i < objs.length ; i++)
				descs[i] = (WorkerProfileDesc) objs[i];
		}
		return(descs);
	}

	/* ********************************************************************
		@(#)castGraphNodeArray
	******************************************************************** */
	public static GraphNode[] castGraphNodeArray(Object[] objs)
	{
		GraphNode[] nodes = null;
		if (objs != null)
		{
			nodes = new GraphNode[objs.length];
			for (int i = 0 ; i < objs.length ; i++)
				nodes[i] = (GraphNode) objs[i];
		}
		return(nodes);
	}

	/* ********************************************************************
		@(#)castPoolOutputArgArray
	******************************************************************** */
	public static PoolOutputArg[] castPoolOutputArgArray(Object[] objs)
	{
		PoolOutputArg[] args = null;
		if (objs != null)
		{
			args = new PoolOutputArg[objs.length];
			for (int i = 0 ; i < objs.length ; i++)
				args[i] = (PoolOutputArg) objs[i];
		}
		return(args);
	}
	/**
	 * Follows the same contract as the other casts: null yields null, and any element that is not
	 * a GraphPath throws ClassCastException.
	 */
	public static GraphPath[] castGraphPathArray(Object[] objs)
	{
		GraphPath[] paths = null;
		if (objs != null)
		{
			paths = new GraphPath[objs.length];
			for (int i = 0 ; i < objs.length ; i++)
				paths[i] = (GraphPath) objs[i];
		}
		return(paths);
	}

	/* ********************************************************************
		@(#)castGraphPathNodeArray
	******************************************************************** */
	public static GraphPathNode[] castGraphPathNodeArray(Object[] objs)
	{
		GraphPathNode[] nodes = null;
		if (objs != null)
		{
			nodes = new GraphPathNode[objs.length];
			for (int i = 0 ; i < objs.length ; i++)
				nodes[i] = (GraphPathNode) objs[i];
		}
		return(nodes);
	}

	/* ********************************************************************
		@(#)castPoolableArray
	******************************************************************** */
	public static Poolable[] castPoolableArray(Object[] objs)
	{
		Poolable[] poolables = null;
		if (objs != null)
		{
			// Poolable comes from the api package, and the cast checks only that each element is
			// an instance of that type.
			poolables = new Poolable[objs.length];
			for (int i = 0 ; i < objs.length ; i++)
				poolables[i] = (Poolable) objs[i];
		}
		return(poolables);
	}
	
	/**
	 * Uses the same per-element pattern for PlanOutputQueue. PlanOutputQueueList builds its array
	 * the same way, but from an ArrayList.
	 */
	public static PlanOutputQueue[] castPlanOutputQueueArray(Object[] objs)
	{
		PlanOutputQueue[] queues = null;
		if (objs != null)
		{
			queues = new PlanOutputQueue[objs.length];
			for (int i = 0 ; i < objs.length ; i++)
				queues[i] = (PlanOutputQueue) objs[i];
		}
		return(queues);
	}
}
