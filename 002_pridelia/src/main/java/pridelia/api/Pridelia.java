package pridelia.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;

/**
 * Embeds the system in another program: builds it, loads plan text, runs a loaded plan on a
 * list of relations and stops it again.
 */
public class Pridelia
{
	private PrideliaSystem m_sys;

	public Pridelia() throws PrideliaException
	{
		m_sys = new PrideliaSystem();
	}

	/** Compiles the plan text read from the reader and loads it in the executor. */
	public LoadedPlan loadPlan(Reader planText) throws PrideliaException
	{
		// readLine drops line ends, so each line gets '\n' back. The last line then ends with one
		// as well.
		StringBuffer text = new StringBuffer();
		try
		{
			BufferedReader in = new BufferedReader(planText);
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				text.append(line).append('\n');
			}
		}
		catch (IOException e)
		{
			throw new PrideliaException(e, "Cannot read plan text");
		}
		PlanDesc desc = PrideliaSystem.getCompiler().compileText(text.toString());
		Executor exe = PrideliaSystem.getExecutor();
		return exe.loadPlan(exe.makeImage(desc));
	}

	/**
	 * Runs one transaction of the plan: each relation goes to the input named after it, inputs
	 * without a relation get only their end of stream, and each output comes back as a relation
	 * named after its output adapter. An operator's failure is thrown once the run is over.
	 */
	public RelationList executePlan(LoadedPlan plan, RelationList input) throws PrideliaException
	{
		// endSession is in the finally block, so a failed run still closes the session.
		plan.startSession();
		try
		{
			Transaction tx = plan.createTransaction();
			tx.begin();
			InputAdapterSet ins = plan.getAdapterSet().getInputAdapterSet();
			ins.marshalInputData(tx, input);
			// Input adapters are named plan name, underscore, relation name. For example, plan P
			// with relation R feeds adapter P_R.
			HashSet fed = new HashSet();
			for (int i = 0; i < input.size(); i++)
			{
				fed.add(plan.getPlanName() + "_" + input.getRelation(i).getName());
			}
			InputAdapter[] all = ins.getInputAdapters();
			// A null adapter array counts as no inputs. Every adapter that got no relation still
			// receives its end of stream.
			for (int i = 0; (all != null) && (i < all.length); i++)
			{
				if (!fed.contains(all[i].getName()))
				{
					all[i].putEOS(tx);
				}
			}
			tx.end();
			RelationList out = plan.getAdapterSet().getOutputAdapterSet().marshalOutputData(tx);
			plan.waitUntilDone(tx);
			// Errors are read after waitUntilDone and before endTransaction. Only the first is
			// thrown, as the cause.
			PrideliaExceptionList errs = plan.getRuntimeExceptions(tx);
			plan.endTransaction(tx);
			if ((errs != null) && !errs.isEmpty())
			{
				throw new PrideliaException((Throwable) errs.get(0),
					"Plan [" + plan.getPlanName() + "] failed: " + ((Throwable) errs.get(0)).getMessage());
			}
			// A null output becomes an empty list, so callers never get null.
			return (out != null) ? out : new RelationList();
		}
		finally
		{
			plan.endSession();
		}
	}

	/** Stops the system. */
	public void shutdown()
	{
		if (m_sys != null)
		{
			m_sys.shutdown();
			m_sys = null;
		}
	}
}
