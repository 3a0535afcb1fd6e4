package pridelia.executor.pool;

import java.util.ArrayList;

/**
	A <PlanOutputQueueList> is a struct to store the
	list of PlanOutputQueue's for a Plan.
*/

public class PlanOutputQueueList
{
	// members
	PlanOutputQueue[] m_lst = null;

	// constructor
	public PlanOutputQueueList(ArrayList t_planOutputQueues)
	{
		// A null list leaves m_lst null, so size() returns 0.
		if (t_planOutputQueues != null)
		{
			PlanOutputQueue[] lst = 
				new PlanOutputQueue[t_planOutputQueues.size()];
			for (int i = 0 ; i < lst.length ; i++)
				lst[i] = (PlanOutputQueue) t_planOutputQueues.get(i);			
			setArray(lst);
		}
	}

	// methods
	protected void setArray(PlanOutputQueue[] t_lst)
	{ m_lst = t_lst;	}

	public PlanOutputQueue[] getArray()
	{ return(m_lst); }

	public int size() { return(PSysUtil.prettyArrSz(getArray())); }

	public PlanOutputQueue get(int t_i)
	{
		PlanOutputQueue ret = null;
		// Negative indexes are not checked and throw an ArrayIndexOutOfBoundsException; indexes at
		// or past the end return null.
		if (t_i < size())
			ret = getArray()[t_i];
		return(ret);
	}
}
