package pridelia.executor.pool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import pridelia.api.Operator;
import pridelia.api.PlanDesc;
import pridelia.api.Registry;
import pridelia.api.TConst;
import pridelia.api.PrideliaException;
import pridelia.api.PrideliaSystem;
import pridelia.api.PrideliaUtil;

/**
 * Provices various system utility methods.
 *
 *
 **/
public class PSysUtil
{
	/**
	 * Kept by setPrideliaSystem; the methods shown here use the static PrideliaSystem accessors
	 * instead.
	 */
	private static PrideliaSystem m_sys;
	public static String planLocation = ".";		// location where temporary plans are stored.
	
	public static void setPrideliaSystem(PrideliaSystem t_sys) { m_sys = t_sys; }
	
	// finds the temporary location to store a plan
	static {
		// The system temp directory; without one, plans are looked up in ".".
		String tmp = System.getProperty("java.io.tmpdir");
		if (tmp != null)
		    planLocation = tmp;
	}
		
	public static String loadFileAsString(String t_filepath) throws Exception
	{
		BufferedReader buf = new BufferedReader(new FileReader(new File(t_filepath)));

		String tmp = "";
		// Lines are joined with spaces, so line structure is lost; ready() can stop early on
		// streams that block.
		while(buf.ready()) {
			tmp += buf.readLine()+" ";
		}
		return tmp;
	}

	/**
		Loads a file from a zip (the baseLocation), opens a connection to the
		specific file within that zip
	**/
	public static String loadFileAsStringFromJar
		(String t_baseLocation, String t_filePath) 
			throws Exception
	{
		// Construct a URL of the resource we wish to retrieve
		URL baseLocation = new URL(t_baseLocation);
		// t_filePath is resolved relative to the base URL, for example a jar: URL.
		URL resourceURL = new URL(baseLocation,t_filePath);

		// open the connection, and retrieve an inputStream for the resource
		InputStream is = resourceURL.openConnection().getInputStream();

		// wrap in a reader
		InputStreamReader r = new InputStreamReader(is);

		// wrap in a buffered reader
		BufferedReader buf = new BufferedReader(r);

		String tmp = "";
		while(buf.ready())
			tmp += buf.readLine()+" ";
		return(tmp);
	}

	/**
		Loads a subplan if it exists, otherwise return null
		@(#)loadSubplanIfItExists	
	**/
	public static PlanDesc loadSubplanIfItExists(String t_name)
		throws PlanDoesNotCompileException
	{
		PlanDesc ret = null;
		try
		{
			ret = PSysUtil.loadSubplan(t_name);
		}
		catch (PlanNotFoundException e)
		{ }
		return(ret);
	}

	/**
		Loads a subplan as a PlanDesc, or null if no plan text was found.
		@(#)loadSubplan
	**/
	public static PlanDesc loadSubplan(String t_name)
		throws PlanNotFoundException,
		PlanDoesNotCompileException
	{
		PlanDesc ret = null;
			String toPlanFile = t_name+PConst.planSuffix;
			// A name starting with "//" is rewritten to a drive form: "//c/dir/x.plan" becomes
			// "c:/dir/x.plan". Names shorter than two characters still work, because the ".plan"
			// suffix makes the string long enough.
			if (toPlanFile.substring(0,2).equals("//"))
				toPlanFile = toPlanFile.substring(2,3)+":"+
					toPlanFile.substring(3,toPlanFile.length());

			// get subplan path from registry
			String subplanPath = PrideliaSystem.getRegistry().getValueAsString(TConst.rSubplanPath,TConst.rdSubplanPath);			
			try
			{
				// The temp plan directory is always searched last.
				subplanPath = subplanPath+";"+planLocation;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			if (PrideliaUtil.logLevelEq(4))
				PrideliaUtil.log(4,"Searching for ["+t_name+"] plan in subplan path ["+subplanPath+"]");

			// create an array of plan locations to search
			ArrayList planLocations = new ArrayList();
			// The bare name is tried first, relative to the working directory.
			planLocations.add(toPlanFile);

			// tokenize the command path so we can add each element to our list
			if (toPlanFile.indexOf("/") == -1)
			{
				StringTokenizer st = new StringTokenizer(subplanPath,";");
				while (st.hasMoreTokens())
				{
					String curSubpath = st.nextToken();
					String curSubplan = curSubpath+"/"+toPlanFile;
					planLocations.add(curSubplan);
				}
			}

			// iterate over the planLocations and search for the subplan until found
			String planText = null;
			// Stops at the first location that yields text; each failed file read also tries the
			// jar location.
			for (int i = 0 ; planText == null && i < planLocations.size() ; i++)
			{
				try
				{
					planText = PSysUtil.loadFileAsString(planLocations.get(i).toString());
				}
				catch (Exception ex)
				{
					// try to look for plan in the jar file
					String jarLocation =
						System.getProperty("pridelia.additionalSubplanLocation");
					if (PrideliaUtil.logLevelEq(4))
						PrideliaUtil.log(4,"Searching for ["+toPlanFile+
								"] plan in resourceURL ["+jarLocation+"]");

					// try again
					try
					{
						planText = PSysUtil.loadFileAsStringFromJar
							(jarLocation,toPlanFile);
					}
					catch (Exception jarEx)
					{
						// Any failure to read from the jar counts as not found at that location.
						planText = null;
					}
				}
			}

			// If text of plan found, then try to compile
			if (planText != null)
			{
				try
				{
					ret = PrideliaSystem.getCompiler().compileText(planText);
				}
				catch (Exception ex)
				{
					// Any compiler exception is reported as PlanDoesNotCompileException, carrying
					// the file name and the text.
					throw new PlanDoesNotCompileException(toPlanFile,planText);
				}
			}
		return(ret);
	}
	
	public static Operator createOperatorInstance(GraphNode t_node) throws PrideliaException
	{
		Operator ret = null;
		String operatorName = t_node.getName();

		// A null class means the operator name could not be resolved.
		Class operatorClass = OperatorLoader.loadOperatorClass(operatorName);
		if (operatorClass == null)
			throw new PrideliaException("Cannot resolve operator ["+operatorName+	"]");

		try
		{
			// Needs a public no-arg constructor.
			ret = (Operator) operatorClass.newInstance();
		}
		catch (InstantiationException ie)
		{
			throw new PrideliaException(ie,"Could not instantiate ["+operatorName+
				"]");
		}
		catch (IllegalAccessException ia)
		{
			throw new PrideliaException(ia,"Cannot access constructor of ["+
				operatorName+"]");
		}
		catch (Exception e)
		{
			throw new PrideliaException(e,"Cannot create instance of ["+
				operatorName+"]");
		}

		return(ret);
	}

	/* ********************************************************************
		@(#)getRegistry
	******************************************************************** */
	public static Registry getRegistry()
	{ return(PrideliaSystem.getRegistry()); }

	/* ********************************************************************
		@(#)getCurMs
	******************************************************************** */
	public static long getCurMs()
	{
		return(System.currentTimeMillis());

	}

	/* ********************************************************************
		@(#)prettyArrSz
	******************************************************************** */
	public static int prettyArrSz(Object[] arr)
	{ return(arr != null ? arr.length : 0); }

	/**
		@(#)prettyMethodPrint
	**/
	public static String prettyMethodPrint(Method t_method)
	{
		String ret = null;
		if (t_method != null)
		{
			String methodAsStr = t_method.toString();
			// Method.toString reads like "public void pkg.Cls.name(args)", so the first token
			// holding "(" is taken and cut before "(".
			StringTokenizer st = new StringTokenizer(methodAsStr);
			String shortName = st.nextToken();
			while (shortName.indexOf("(") == -1)
				shortName = st.nextToken();
			ret = shortName.substring(0,shortName.indexOf("("));
		}
		return(ret);
	}	
	
	public static void stacktrace() {
		try {
			throw new Exception();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
