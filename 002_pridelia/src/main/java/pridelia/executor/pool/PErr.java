package pridelia.executor.pool;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import pridelia.api.PrideliaException;
import pridelia.api.PrideliaSystem;
import pridelia.api.PrideliaUtil;

public class PErr
{
	/**
		@(#)println
	**/
	public static void println(String msg)
	{
		// The leading newline sets the message apart from any partial line already on stderr.
		System.err.println("\nERROR: "+msg);
	}
	

	/**
		@(#)warn
	**/
	public static void warn(String msg)
	{
		// Warnings go both to the Pridelia log at level 0 and to stderr.
		PrideliaUtil.log(0,"WARNING: "+msg);
		System.err.println("WARNING: "+msg);
	}

	/**
		@(#)doFatal
	**/
	protected static void doFatal(String msg)
	{
		// The log is flushed before System.exit, otherwise buffered log lines could be lost when
		// the JVM stops.
		PrideliaUtil.log(0,"FATAL ERROR: "+msg);
		System.err.println("FATAL ERROR: "+msg);
		// flush log 
		PrideliaSystem.getLogger().flush();

		// exit w/return code of -1
		System.exit(-1);
	}

	/**
		@(#)fatal
	**/
	public static void fatal(String msg)
	{
		doFatal(msg);
	}

	/**
		@(#)fatal
	**/
	public static void fatal(PrideliaException e, String msg)
	{
		// Log the exception stack trace
		StringBuffer stmsg = new StringBuffer();
		stmsg.append("EXCEPTION STACKTRACE:\n");
		// Walks the chain of root throwables, appending each trace, until the chain ends or leaves
		// PrideliaException; that last non-Pridelia cause is printed once as well.
		PrideliaException curException = e;
		do
		{
			stmsg.append(PErr.stacktraceAsString(curException));
			stmsg.append("\n\n");

			// if the root throwable of the current exception was also
			// a PrideliaException, then continue this loop; if not
			// then log that stack trace
			Throwable rootThrowable = curException.getRootThrowable();
			if (rootThrowable != null)
			{
				if (rootThrowable instanceof PrideliaException)
					curException = (PrideliaException)rootThrowable;
				else
				{
					curException = null;
					stmsg.append(PErr.stacktraceAsString(rootThrowable));
				}
			}
			else
				curException = null;
		} while (curException != null);
		PrideliaUtil.log(0,stmsg.toString());
		doFatal(msg);
	}


	/**
		@(#)fatalTrace
	**/
	public static void fatalTrace(String msg)
	{
		// Throws and catches an exception only to capture the current call stack for the fatal
		// log.
		try
		{
			throw new Exception();
		}
		catch (Exception e)
		{
			PErr.fatal(new PrideliaException(e,"Misc error"), msg);
		}
	}

	/**
		@(#)stacktraceAsString
	**/
	public static String stacktraceAsString(Throwable e)
	{
		ByteArrayOutputStream tempBAOS = new ByteArrayOutputStream();
		PrintStream tempPS = new PrintStream(tempBAOS);
		// printStackTrace writes into an in-memory buffer so the trace can be returned as a
		// String.
		e.printStackTrace(tempPS);
		return(tempBAOS.toString());
	}

	/**
		@(#)logException
	**/
	public static void logException(Exception e)
	{
		String exceptionToLog = "Exception:\n"+PErr.stacktraceAsString(e);
		PrideliaUtil.log(0,exceptionToLog);
	}
}
