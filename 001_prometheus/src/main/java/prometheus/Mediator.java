/*
 * Turns a domain description and a query into a graph of relational operators, then runs it or
 * converts it. Entry points read the domain from a file, URL or registry, plus optional source and
 * statistics text, and hand the strings to parseQuery. parseQuery parses them together, renames
 * rule variables, and calls generateOpsGraph, which recurses through translateNode, doDataAccess,
 * checkForQuery, checkForRule, unifyNodes and doHead. Callers then execute the graph and print its
 * rows as XML, or turn it into a Plan or grouping text. Static fields carry option flags, name
 * counters, statistics, and the parse tree that getGrouping and parseQueryOnly reuse.
 */
package prometheus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import java_cup.runtime.Symbol;

import prometheus.cost_estimation.AttributeStatistics;
import prometheus.cost_estimation.StatisticsInfo;
import prometheus.graph.BaseNode;
import prometheus.graph.DataAccessNode;
import prometheus.graph.FactNode;
import prometheus.graph.Graph;
import prometheus.graph.JoinNode;
import prometheus.graph.Node;
import prometheus.graph.OperationType;
import prometheus.graph.OrderedJoinNode;
import prometheus.graph.ProjectNode;
import prometheus.graph.RecursiveHeadNode;
import prometheus.graph.RecursiveNode;
import prometheus.graph.SelectNode;
import prometheus.graph.UnionNode;
import prometheus.iw.IWGraphNode;
import prometheus.iw.IWHandler;
import prometheus.parser.lexer;
import prometheus.parser.parser;
import prometheus.query_plan.Plan;
import prometheus.util.MediatorTimelineServerLog;

import pridelia.api.Relation;
import pridelia.api.RelationList;
import pridelia.api.Tuple;

/**
 * This class is the central driver for the mediator.
 */
public class Mediator 
{
    /**
     * Suffix counter for output relation names such as join__7. Each use appends it and then
     * increments it. It is never reset, so names stay distinct across every query run in the same
     * process.
     */
    public static int relctr = 0;
    /**
     * Counter for generated attribute names: newattr<n> for constant arguments in doDataAccess and
     * <var>__<n> for fact columns. Like relctr, it only grows.
     */
    public static int attrctr = 0;
    /**
     * Set by the -no_plan_delete option.
     */
    public static boolean NO_PLAN_DELETE = false;
    /**
     * Set by -debug. When true, the parse tree and the operator graph are printed during parsing
     * and in doQueryFromString.
     */
    public static boolean RUN_DEBUG = false;
    /**
     * When true, doQueryFromString passes the graph through Optimization.optimize before running
     * it. Every doQuery and executeQuery form sets it to true and leaves it so.
     */
    public static boolean OPTIMIZE = false;
    /**
     * Set by -g. When true, doQueryFromString prints the graph as converted by
     * ConvertGraphToDotty.
     */
    public static boolean SHOWDOTTYGRAPH = false;
    /**
     * When true, parseQuery builds extra domain text with Bindings.generateDomPredicates and
     * parses everything a second time. The doQuery, executeQuery, setGOMDomainFile and
     * getAllGroups methods set it to true, as do the two getGrouping forms that take a domain
     * location.
     */
    public static boolean GENERATEDOMS = false;
    /**
     * Registry address. When non-empty, doQueryFromProperties fetches the domain named by -d from
     * it instead of reading a file.
     */
    public static String REGISTRY_URL = "";
    public static boolean TIMELINE_LOGGING = false;  // send execution info to Timeline server visualizer?
    public static boolean EXPLANATION = false;       // generate explanation?
    /**
     * Passed to IWHandler together with EXPLANATION_PATH when an explanation is generated. Both
     * can be set by -uri and -path, or by generateExplanation.
     */
    public static String EXPLANATION_URI = "http://localhost:8080/explanation/";
    public static String EXPLANATION_PATH = "C:/jakarta-tomcat-5.0.19/webapps/ROOT/explanation/";

    /**
     * When true, parseQuery filters the graph with LAV.removeFunctionSymbols and then sets the
     * flag back to false, so it affects only the next parse.
     */
    public static boolean EXCLUDE_FUNC = false;
    
    /**
     * Maps a predicate name to its StatisticsInfo and is filled by parseStatistics. An entry is
     * replaced when its predicate appears again, and entries are never removed, so they outlive
     * the query that supplied them.
     */
    public static HashMap sizeEstimation = new HashMap();
    /**
     * Maps a source name to a Vector of capability strings and is filled by addCapability. A
     * repeated capability is appended again.
     */
    public static HashMap sourceCapabilities = new HashMap();

    /**
     * Directory for plan files. It stays "." when the temp directory cannot be found.
     */
    public static String planLocation = ".";

    // plans are kept in the system temp directory
    static
    {
        try
        {
            // The parent directory of a freshly created temp file is the system temp directory.
            planLocation = File.createTempFile("pridelia_plans", ".txt").getParentFile().toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * All state and behaviour are static; the constructor does nothing.
     */
    public Mediator() { }
    
    public static void main(String[] args)
    {
        // With fewer than four arguments only the usage line is added; the options are still
        // parsed and the query still runs.
        if (args.length < 4)
            System.out.println("Usage: java Mediator -d <domainfile> -q <queryfile> [-stats statfile] [-s srcdesc]");

        Properties props = readProperties(args);
        try 
        {
            // Prints the XML result, an <Error> element when a file cannot be read, or an empty
            // line when there is no domain or query.
            System.out.println(doQueryFromProperties(props));
        } 
        catch (PrometheusException e) 
        {
            System.out.println(e.toString());
            e.printStackTrace();
        }
    }

    public static void setTimelineLogging(boolean logging) {
    	TIMELINE_LOGGING = logging;
    }
    
    /**
     * Turns explanation on and stores the address and directory that doQueryFromString hands to
     * IWHandler.
     */
    public static void generateExplanation(String uri, String path) {
    	EXPLANATION = true;
    	EXPLANATION_URI = uri;
    	EXPLANATION_PATH = path;
	}
    	
    /**
     * An option that takes a value consumes the next argument, and it is ignored when that value
     * is missing at the end of the array. File names go into the returned Properties, while switch
     * options set the static flags directly. Unknown arguments are skipped without a message.
     */
    private static Properties readProperties(String[] args) 
    {
        Properties props = new Properties();
        props.setProperty("additionalSubplanLocation","");
        for (int i=0; i<args.length; i++) 
        {
            if (args[i].equals("-d")) 
            {
                i++;
                if (i<args.length)
                    props.setProperty("domainFile",args[i]);
            } 
            else if (args[i].equals("-q")) 
            {
                i++;
                if (i<args.length)
                    props.setProperty("queryFile",args[i]);
            } 
            else if (args[i].equals("-s")) 
            {
                i++;
                if (i<args.length)
                    props.setProperty("sourceFile",args[i]);
            } 
            else if (args[i].equals("-f")) 
            {
                i++;
                // The key is spelled funcationalDependencyFile both here and in
                // doQueryFromProperties, and the two must match.
                if (i<args.length)
                    props.setProperty("funcationalDependencyFile",args[i]);
            } 
            else if (args[i].equals("-no_plan_delete")) 
            {
                NO_PLAN_DELETE = true;
            }
            else if (args[i].equals("-timeline")) {
                TIMELINE_LOGGING = true;
            }
            else if (args[i].equals("-explanation")) {
                EXPLANATION = true;
            } 
            else if (args[i].equals("-uri")) {
            	i++;
                if (i<args.length)
                	EXPLANATION_URI = args[i];
            }
            else if (args[i].equals("-path")) {
            	i++;
                if (i<args.length)
                	EXPLANATION_PATH = args[i];
            }
            else if (args[i].equals("-debug")) 
            {
                System.out.println("DEBUG=true");
                RUN_DEBUG = true;
            } 
            else if (args[i].equals("-o")) 
            {
                System.out.println("Optimize=true");
                OPTIMIZE = true;
            } 
            else if (args[i].equals("-g")) 
            {
                SHOWDOTTYGRAPH = true;
            } 
            else if (args[i].equals("-b")) 
            {
                GENERATEDOMS = true;
            }
            else if (args[i].equals("-registry")) 
            {
                i++;
                if (i<args.length)
                   REGISTRY_URL = args[i];
            } 
            else if (args[i].equals("-stats")) 
            {
                i++;
                if (i<args.length)
                    props.setProperty("statFile",args[i]);
            } 

        }
        return props;
    }

    /**
     * Reads the domain file and runs the query with no source or statistics text. Returns the XML
     * result, an <Error> element when the file cannot be read, or an empty string when the domain
     * text or query is empty.
     */
    public static String doQuery(String domainFile, String queryStr) throws PrometheusException 
    {
        OPTIMIZE = true;
        GENERATEDOMS = true;
        
        String dFile = domainFile;
        String domainStr = "";
        String sourceStr = "";
        String statStr = "";
        try
        {
            RandomAccessFile dfile = new RandomAccessFile(dFile,"r");
            
            // read in the domain file
            String line = "";
            // RandomAccessFile.readLine turns each byte into one char without decoding a charset
            // and drops the line terminator, so a newline is put back after each line.
            line = dfile.readLine();
            while (line!=null) 
            {
                domainStr += line+"\n";
                line = dfile.readLine();
            }
            line = null;
        } catch (Exception e) 
        {
        	return "<Error>Domain File could not be read</Error>";
        }
        
        if (!domainStr.equals("") && !queryStr.equals("")) 
        {
        	return doQueryFromString(domainStr,queryStr,sourceStr,statStr);
        }
        return "";
    }


    /**
     * Same steps as the three-argument form, with the registry address of REGISTRY_URL.
     */
    public static String executeQuery(String domainName, String queryStr) throws PrometheusException
    {
    	OPTIMIZE = true;
    	GENERATEDOMS = true;

    	String sourceStr = "";

    	String statStr = "";
    	// Example: domain name books gives <registry>?domain=books for the domain and
    	// <registry>?domain=books_sd for the source description.
    	String registryUrlStr = REGISTRY_URL+"?domain=";
    	registryUrlStr += domainName;
    	String sourceUrlStr = REGISTRY_URL+"?domain=";
    	sourceUrlStr += domainName;
    	sourceUrlStr += "_sd";
    
    	String domainStr = "";
    	try
    	{
			// Any exception while creating the client or downloading the page yields the error
			// text instead of a thrown exception.
			RegistryAccess client = new RegistryAccess(registryUrlStr);
			String response = client.downloadPage();
			domainStr = response;    		
    	} 
    	catch (Exception e) 
    	{
        	return "<Error>Domain File could not be read</Error>";
    	}

    	try
    	{
    		RegistryAccess client = new RegistryAccess(sourceUrlStr);
    		sourceStr = client.downloadPage();    		
    	} 
    	catch (Exception e) 
    	{
        	return "<Error>Source File could not be read</Error>";
    	}

    	// Unlike doQuery, this also needs a non-empty source description. If any of the three
    	// inputs is empty, the result is an empty string.
    	if (!domainStr.equals("") && !queryStr.equals("")  && !sourceStr.equals(""))
    		return doQueryFromString(domainStr,queryStr,sourceStr,statStr);
    	
		return "";
    }

    /**
     * Same steps as the two-argument form, but uses the registry address given by the caller. It
     * also prints the address and the time the downloads ended.
     */
    public static String executeQuery(String domainName, String queryStr, String registryAddress) throws PrometheusException
    {
    	OPTIMIZE = true;
    	GENERATEDOMS = true;

    	System.out.println("Registry="+registryAddress);
    	
    	String sourceStr = "";

    	String statStr = "";
    	String registryUrlStr = registryAddress;
    	registryUrlStr += "?domain=";
    	registryUrlStr += domainName;
    	String sourceUrlStr = registryAddress+"?domain=";
    	sourceUrlStr += domainName;
    	sourceUrlStr += "_sd";
    
    	String domainStr = "";
    	try
    	{
			RegistryAccess client = new RegistryAccess(registryUrlStr);
			String response = client.downloadPage();
			domainStr = response;    		
    	} 
    	catch (Exception e) 
    	{
        	return "<Error>Domain File could not be read</Error>";
    	}

    	try
    	{
    		RegistryAccess client = new RegistryAccess(sourceUrlStr);
    		sourceStr = client.downloadPage();    		
    	} 
    	catch (Exception e) 
    	{
        	return "<Error>Source File could not be read</Error>";
    	}
    	System.out.println("READ END:"+Calendar.getInstance().getTime());

    	if (!domainStr.equals("") && !queryStr.equals("")  && !sourceStr.equals(""))
    		return doQueryFromString(domainStr,queryStr,sourceStr,statStr);
    	
		return "";
    }

    /**
     * Same as the file form of doQuery, but the domain is read line by line from a URL connection
     * using the platform default charset.
     */
    public static String doQuery(URL domainUrl, String queryStr) throws PrometheusException 
    {
        OPTIMIZE = true;
        GENERATEDOMS = true;
        
        String domainStr = "";
        String sourceStr = "";
        String statStr = "";
        try
        {
        	URLConnection con = domainUrl.openConnection();
        	BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            
            // read in the domain file
            String line = "";
            line = in.readLine();
            while (line!=null) 
            {
                domainStr += line+"\n";
                line = in.readLine();
            }
            line = null;
        } catch (Exception e) 
        {
        	return "<Error>Domain File could not be read</Error>";
        }
        
        if (!domainStr.equals("") && !queryStr.equals("")) 
        {
        	return doQueryFromString(domainStr,queryStr,sourceStr,statStr);
        }
        return "";
    }

    /**
     * Reads both the domain and the source description from URLs inside one try, so a failure on
     * either returns the domain error text. All three inputs must be non-empty for the query to
     * run.
     */
    public static String doQuery(URL domainUrl, URL sourceUrl, String queryStr) throws PrometheusException 
    {
        OPTIMIZE = true;
        GENERATEDOMS = true;
        
        String domainStr = "";
        String sourceStr = "";
        String statStr = "";
        try
        {
        	URLConnection con = domainUrl.openConnection();
        	BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            
            // read in the domain file
            String line = "";
            line = in.readLine();
            while (line!=null) 
            {
                domainStr += line+"\n";
                line = in.readLine();
            }
            line = null;
            
            con = sourceUrl.openConnection();
			in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            
            // read in the source capability file
            line = "";
            line = in.readLine();
            while (line!=null) 
            {
                sourceStr += line+"\n";
                line = in.readLine();
            }
            line = null;
            
        } catch (Exception e) 
        {
        	return "<Error>Domain File could not be read</Error>";
        }
        
        if (!domainStr.equals("") && !queryStr.equals("") && !sourceStr.equals("")) 
        {
        	return doQueryFromString(domainStr,queryStr,sourceStr,statStr);
        }
        return "";
    }

    /**
     * Tree of the last full parse by parseQuery. parseQueryOnly splices new queries into it.
     */
    public static Symbol previous_parse_tree = null;
    /**
     * Domain text stored by setGOMDomainFile for getGrouping(String).
     */
    public static String previous_domainStr = "";
    /**
     * Stores the domain text for getGrouping(String) without parsing it, and drops the stored
     * tree, so the next getGrouping(String) parses this domain.
     */
    public static boolean setGOMDomainFile(URL domainUrl) throws PrometheusException 
    {
        // Grouping needs the extra domain predicates, so the next full parse generates them.
        GENERATEDOMS = true;
        
        StringBuffer domainStrBuffer = new StringBuffer();
        try
        {
        	URLConnection con = domainUrl.openConnection();
        	BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            
            // read in the domain file
            String line = "";
            line = in.readLine();
            while (line!=null) 
            {
                domainStrBuffer.append(line+"\n");
                line = in.readLine();
            }
            line = null;
        } catch (Exception e) 
        {
        	System.out.println("<Error>Domain File could not be read</Error>");
        	// On a read failure, false is returned and the stored text, tree and key are left as
        	// they were.
        	return false;
        }
        previous_domainStr = domainStrBuffer.toString();
        previous_parse_tree = null;
        previous_domain_file = "";
        return true;
    }
	/**
	 * File form of setGOMDomainFile. It reads the file line by line, stores the text, and clears
	 * the stored tree and the cache key. When the file cannot be read, it returns false and
	 * changes nothing.
	 */
	public static boolean setGOMDomainFile(String domainFile) throws PrometheusException 
	{
        GENERATEDOMS = true;
        
        StringBuffer domainStrBuffer = new StringBuffer();
        try
        {
            RandomAccessFile dfile = new RandomAccessFile(domainFile,"r");
            
            // read in the domain file
            String line = "";
            line = dfile.readLine();
            while (line!=null) 
            {
            	domainStrBuffer.append(line+"\n");
                line = dfile.readLine();
            }
            line = null;
        } catch (Exception e) 
        {
        	System.out.println("<Error>Domain File could not be read</Error>");
        	return false;
        }
        previous_domainStr = domainStrBuffer.toString();
        previous_parse_tree = null;
        previous_domain_file = "";
        return true;
    }
	/**
	 * Cache key of the last getGrouping call that did a full parse: the domain text, the domain
	 * URL or the domain file name, depending on the form used. parseQuery resets it to empty, so a
	 * full parse made anywhere else invalidates it.
	 */
	public static String previous_domain_file = "";
	public static synchronized String getGrouping(String queryStr) throws PrometheusException 
	{       
		String result = null;
        // A cache hit needs a stored tree and a key equal to the stored domain text. Only then is
        // the query parsed alone against the stored tree.
        if (previous_parse_tree != null && !previous_domain_file.equals("") && previous_domain_file.equals(previous_domainStr))
        {
			result = doGroupingQueryOnly(queryStr);
        }
        else if (previous_domainStr == null || previous_domainStr.equals(""))
    	{
    		// With no cache hit and no stored domain text, there is nothing to parse against.
    		throw new PrometheusException("Please load the domain file first");
    	}
        else
        {
        	String domainStr = previous_domainStr;
            String sourceStr = "";
            String statStr = "";
            // Full parse of the stored domain, with no source or statistics text.
            result = doGrouping(domainStr,queryStr,sourceStr,statStr);
            // the stored domain text is the cache key of this form
            if (result != null)
            	previous_domain_file = domainStr;
        }
        return result;
    }
	
	/**
	 * Results are cached by the whole domain URL. A different URL triggers a full parse, while the
	 * same URL parses only the query. The second URL is read as statistics, and a failure there is
	 * printed but does not stop the call.
	 */
	public static synchronized String getGrouping(URL domainUrl, URL sourceUrl, String queryStr) throws PrometheusException 
    {
        GENERATEDOMS = true;
        String result = null;
        // parseQuery resets the key, so a matching URL here means no other full parse has happened
        // since this one was stored.
        if (!domainUrl.toString().equals(previous_domain_file))
        {
        	String domainStr = "";
        	String sourceStr = "";
        	String statStr = "";
        	try
        	{
        		URLConnection con = domainUrl.openConnection();
        		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            
        		// read in the domain file
        		String line = "";
        		line = in.readLine();
        		while (line!=null) 
        		{
        			domainStr += line+"\n";
        			line = in.readLine();
        		}
        		line = null;
            
        	} catch (Exception e) 
        	{
        		System.out.println("<Error>Domain File could not be read</Error>");
        		// A domain read failure returns null and leaves the key unchanged.
        		return null;
        	}
        
        	try
        	{
        		URLConnection con = sourceUrl.openConnection();
        		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        		// read in the statistics file
        		String line = "";
        		line = in.readLine();
        		while (line!=null) 
        		{
        			statStr += line+"\n";
        			line = in.readLine();
        		}
        		line = null;
        	} catch (Exception e) 
        	{
        		// Missing statistics are only reported; the domain is still parsed without them.
        		System.out.println("<Error>Statistics File could not be read</Error>");
        	}
        	// The domain is recorded only once it has been parsed, so a failed parse is tried again.
        	if (!domainStr.equals("") && !queryStr.equals("")) 
        	{
        		result = doGrouping(domainStr,queryStr,sourceStr,statStr);
        	}
        	if (result != null)
        		previous_domain_file = domainUrl.toString();
        }
        else
        {
			// Only the query is parsed, and it is spliced into the tree from the last full parse.
			result = doGroupingQueryOnly(queryStr);
        }
        return result;
    }

	/**
	 * On every call, parses the domain from the first URL and statistics from the second, with no
	 * caching, and returns every grouping from JTPSyntaxAllGrouping. Returns null when the domain
	 * cannot be read, when the domain or query is empty, or when parsing fails.
	 */
	public static HashSet getAllGroups(URL domainUrl, URL sourceUrl, String queryStr) throws PrometheusException 
	{
        GENERATEDOMS = true;
        String domainStr = "";
        String sourceStr = "";
        String statStr = "";
        try
        {
        	URLConnection con = domainUrl.openConnection();
        	BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            
            // read in the domain file
            String line = "";
            line = in.readLine();
            while (line!=null) 
            {
                domainStr += line+"\n";
                line = in.readLine();
            }
            line = null;
        } catch (Exception e) 
        {
        	System.out.println("<Error>Domain File could not be read</Error>");
        	return null;
        }

        try
        {
        	URLConnection con = sourceUrl.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            
            // read in the statistics file
            String line = "";
            line = in.readLine();
            while (line!=null) 
            {
                statStr += line+"\n";
                line = in.readLine();
            }
            line = null;
        } catch (Exception e) 
        {
        	System.out.println("<Error>Statistics File could not be read</Error>");
        }
        if (!domainStr.equals("") && !queryStr.equals("")) 
        {
        	return doGroupingAll(domainStr,queryStr,sourceStr,statStr);
        }
        return null;
    }
	/**
	 * Builds the query graph the same way and converts it with transformGraph into a Plan without
	 * running it. It leaves OPTIMIZE and GENERATEDOMS as they are, so the parse depends on earlier
	 * calls.
	 */
	public static Plan getQueryPlan(URL domainUrl, URL sourceUrl, String queryStr) throws PrometheusException 
	{
        String domainStr = "";
        String sourceStr = "";
        String statStr = "";
        try
        {
        	URLConnection con = domainUrl.openConnection();
        	BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            
            // read in the domain file
            String line = "";
            line = in.readLine();
            while (line!=null) 
            {
                domainStr += line+"\n";
                line = in.readLine();
            }
            line = null;
        } catch (Exception e) 
        {
        	System.out.println("<Error>Domain File could not be read</Error>");
        	return null;
        }

        try
        {
        	URLConnection con = sourceUrl.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            
            // read in the statistics file
            String line = "";
            line = in.readLine();
            while (line!=null) 
            {
                statStr += line+"\n";
                line = in.readLine();
            }
            line = null;
        } catch (Exception e) 
        {
        	System.out.println("<Error>Statistics File could not be read</Error>");
        }
        if (!domainStr.equals("") && !queryStr.equals("")) 
        {
        	return doQueryFromStringAndGetPlan(domainStr,queryStr,sourceStr,statStr);
        }
        return null;
    }
	/**
	 * File form of the grouping cache. The key is the file name alone, so the files are reread
	 * only when the name differs from the stored key or when another full parse has reset the key.
	 */
	public static synchronized String getGrouping(String domainFileName, String sourceFile, String queryStr) throws PrometheusException 
	{
        GENERATEDOMS = true;
        String result = null;
        if (!domainFileName.equals(previous_domain_file))
        {
        	String domainStr = "";
        	String sourceStr = "";
        	String statStr = "";
        	try
        	{
        		RandomAccessFile dfile = new RandomAccessFile(domainFileName,"r");
            
        		// read in the domain file
        		String line = "";
        		line = dfile.readLine();
        		while (line!=null) 
        		{
        			domainStr += line+"\n";
        			line = dfile.readLine();
        		}
        		line = null;
        	} catch (Exception e) 
        	{
        		System.out.println("<Error>Domain File could not be read</Error>");
        		return null;
        	}
        
        	try
        	{
        		RandomAccessFile dfile = new RandomAccessFile(sourceFile,"r");
            
        		// read in the statistics file
        		String line = "";
        		line = dfile.readLine();
        		while (line!=null) 
        		{
        			statStr += line+"\n";
        			line = dfile.readLine();
        		}
        		line = null;
        	} catch (Exception e) 
        	{
        		System.out.println("<Error>Statistics File could not be read</Error>");
        	}
        	if (!domainStr.equals("") && !queryStr.equals("")) 
        	{
        		result = doGrouping(domainStr,queryStr,sourceStr,statStr);
        	}
        	if (result != null)
        		previous_domain_file = domainFileName;
        }
        else
        {
			result = doGroupingQueryOnly(queryStr);
        }
        return result;
    }
	/**
	 * File form of getQueryPlan. The second file is read as statistics, and if it cannot be read
	 * that is only reported.
	 */
	public static Plan getQueryPlan(String domainFile, String sourceFile, String queryStr) throws PrometheusException 
	{
        String domainStr = "";
        String sourceStr = "";
        String statStr = "";
        try
        {
            RandomAccessFile dfile = new RandomAccessFile(domainFile,"r");
            
            // read in the domain file
            String line = "";
            line = dfile.readLine();
            while (line!=null) 
            {
                domainStr += line+"\n";
                line = dfile.readLine();
            }
            line = null;
        } catch (Exception e) 
        {
        	System.out.println("<Error>Domain File could not be read</Error>");
        	return null;
        }

        try
        {
            RandomAccessFile dfile = new RandomAccessFile(sourceFile,"r");
            
            // read in the statistics file
            String line = "";
            line = dfile.readLine();
            while (line!=null) 
            {
                statStr += line+"\n";
                line = dfile.readLine();
            }
            line = null;
        } catch (Exception e) 
        {
        	System.out.println("<Error>Statistics File could not be read</Error>");
        }
        if (!domainStr.equals("") && !queryStr.equals("")) 
        {
        	return doQueryFromStringAndGetPlan(domainStr,queryStr,sourceStr,statStr);
        }
        return null;
    }
	// runs the query and returns the result together with the query graph
    public static GraphAndResult doQueryAndGetGraph(String domainFile, String queryStr) throws PrometheusException 
    {
        String dFile = domainFile;
        String domainStr = "";
        String statStr = "";
        GraphAndResult result = null;
        try
        {
            RandomAccessFile dfile = new RandomAccessFile(dFile,"r");
            
            // read in the domain file
            String line = "";
            line = dfile.readLine();
            while (line!=null) 
            {
                domainStr += line+"\n";
                line = dfile.readLine();
            }
            line = null;
        } catch (Exception e) 
        {
        	// A domain read failure is only printed. The domain text then stays empty and the
        	// method returns null.
        	System.out.println("<Error>Domain File could not be read</Error>");
        }
    
        
        if (!domainStr.equals("") && !queryStr.equals("")) 
        {
        	
            // The source and statistics texts passed on are both empty.
            result = doQueryFromStringAndGraph(domainStr,queryStr,statStr,"");
        }
        return result;
    }

    /**
     * Builds the inputs from the files named in the properties. An unreadable domain or query file
     * returns an <Error> element. Unreadable source, functional-dependency or statistics files are
     * skipped without a message.
     */
    static String doQueryFromProperties(Properties props) throws PrometheusException 
    {
        String dFile = "";
        String qFile = "";
        String sFile = "";
        String queryStr = "";
        String domainStr = "";
        String sourceStr = "";
        String statStr = "";
        String fFile = "";
                
        // In registry mode -d names the domain in the registry, not a file.
        if (props.getProperty("domainFile")!=null && REGISTRY_URL.equals("")) 
        {
            dFile = props.getProperty("domainFile");
            try
            {
                RandomAccessFile dfile = new RandomAccessFile(dFile,"r");
                
                // read in the domain file
                String line = "";
                line = dfile.readLine();
                while (line!=null) 
                {
                    domainStr += line+"\n";
                    line = dfile.readLine();
                }
                line = null;
            } catch (Exception e) 
            {
            	return "<Error>Domain File could not be read</Error>";
            }
        }
    
        if (props.getProperty("queryFile")!=null) 
        {
            qFile = props.getProperty("queryFile");
            try
            {
                RandomAccessFile qfile = new RandomAccessFile(qFile,"r");
                
                // read in the query file
                String line = "";
                line = qfile.readLine();
                while (line!=null) {
                    queryStr += line+"\n";
                    line = qfile.readLine();
                }
                line = null;
            } catch (Exception e) 
            {
            	return "<Error>Query File could not be read</Error>";
            }
        }
        
        if (props.getProperty("sourceFile")!=null) 
        {
        	sFile = props.getProperty("sourceFile");
            try
            {
                RandomAccessFile sfile = new RandomAccessFile(sFile,"r");
                
                // read in the source capability file
                String line = "";
                line = sfile.readLine();
                while (line!=null) 
                {
                    sourceStr += line+"\n";
                    line = sfile.readLine();
                }
                line = null;
            } catch (Exception e) 
            {
            }
        }
        if (props.getProperty("funcationalDependencyFile")!=null) 
        {
        	fFile = props.getProperty("funcationalDependencyFile");
            try
            {
                RandomAccessFile ffile = new RandomAccessFile(fFile,"r");
                
                // read in the functional dependency file
                String line = "";
                line = ffile.readLine();
                while (line!=null) {
                    // Functional dependencies are appended to the domain text, so the parser reads
                    // them as part of the domain.
                    domainStr += line+"\n";
                    line = ffile.readLine();
                }
                line = null;
            } catch (Exception e) 
            {
            }
        }
        
        if (props.getProperty("statFile")!=null) 
        {
        	// The source-file variable is reused for the statistics file name.
        	sFile = props.getProperty("statFile");
            try
            {
                RandomAccessFile sfile = new RandomAccessFile(sFile,"r");
                
                // read in the statistics file
                String line = "";
                line = sfile.readLine();
                while (line!=null) 
                {
                    statStr += line+"\n";
                    line = sfile.readLine();
                }
                line = null;
            } catch (Exception e) 
            {
            }
        }
        
        // A registry address takes precedence. The domain named by -d is then fetched from the
        // registry, and only the query text from the files is used.
        if (!REGISTRY_URL.equals("")) 
        {
        	return executeQuery(props.getProperty("domainFile"),queryStr,REGISTRY_URL);
        }
        else if (!domainStr.equals("") && !queryStr.equals("")) 
        {
        	// Without a registry, the query runs only when both the domain and query text are
        	// non-empty.
        	return doQueryFromString(domainStr,queryStr,sourceStr,statStr);
        }
        return "";
    }

    /**
     * Parses only the query, prefixed with the Queries: header the grammar expects. The sixth
     * argument of that tree, the queries section, then replaces the old queries in the stored
     * domain tree, so each call overwrites the queries of the previous one. Throws when no full
     * parse has happened yet.
     */
    static synchronized Graph parseQueryOnly(String queryStr) throws PrometheusException
    {
        Graph graph = null;
        if (previous_parse_tree != null)
        {
        	Symbol quest_parse_tree = null;
        	try
        	{
	        	// set up parser to generate the parse tree
	        	String fullStr = "Queries:\n" + queryStr;
	        	
	            // set up the lexical analyzer and parser
	            lexer lex = new lexer(new StringReader(fullStr));
	            parser par = new parser(lex);
	            quest_parse_tree = null; 
	            quest_parse_tree = par.parse();
	            
				
				Node questFullNode = (Node)quest_parse_tree.value;
				Object questOnlyNode = questFullNode.getArgs().get(5);
				Node domainNode = (Node)previous_parse_tree.value;
				ArrayList domainSubNodes = domainNode.getArgs();
				domainSubNodes.set(5,questOnlyNode);
				domainNode.setArgs(domainSubNodes);
				if (RUN_DEBUG) 
					System.out.println(domainNode);
            
            	//generate the queryplan graph
				graph = new Graph();
				graph = generateOpsGraph(domainNode);
	            
	            // do bindings 
	            graph = Bindings.doBindings(graph, domainNode);
	            
	            // set the data access nodes in the graph
	            graph.setDataAccessNodes();
        	}
        	catch (PrometheusException e)
        	{
        		throw e;
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        		System.out.println("<Error>Error running query </Error>");
        		graph = null;
        	}
        }
        else
        {
        	throw new PrometheusException("You must run the LoadDomain method before running this method, i.e. no domain file was loaded.");
        }        
        return graph;
    }
    
    static synchronized Graph parseQuery(String domainStr, String queryStr, String sourceStr, String statStr) throws PrometheusException
    {
        Symbol parse_tree = null;
        Graph graph = new Graph();
        if (sourceStr != null && !sourceStr.equals(""))
        {
        	// The source text is parsed as part of the domain.
        	domainStr += "\n" + sourceStr;
        }
        // Sections are joined in the order the grammar reads them: domain with sources, then
        // statistics, then the Queries: header and the query. The resulting tree is read by
        // position: 0 marks complete sources, 1 source attribute lists, 2 source types, 3 rules, 4
        // statistics, 5 queries, 6 facts.
        try
        {
        	// set up parser to generate the parse tree
        	String fullStr = domainStr + "\n" + statStr + "\nQueries:\n" + queryStr;
        	
            // set up the lexical analyzer and parser
            lexer lex = new lexer(new StringReader(fullStr));
            parser par = new parser(lex);
            parse_tree = null; 
            parse_tree = par.parse();            
            
            Node domainNode = null;
            // A parse result that is missing or not a Node gives a null graph.
            try
            {
            	domainNode = (Node)parse_tree.value;
            }
            catch (Exception e)
            {
            	return null;
            }
            
            if (sourceStr != null && !sourceStr.equals(""))
            {
            	// LAV.processDatalog returns a two-element list: the rewritten tree and the
            	// rewritten domain text, which the GENERATEDOMS step below builds on.
            	ArrayList newDomain = LAV.processDatalog(domainNode, domainStr);
            	domainNode = (Node)newDomain.get(0);
            	domainStr = (String)newDomain.get(1);
            }

            if (GENERATEDOMS)
            {
	            
            	// The generated domain text is parsed again with the same statistics and query,
            	// and the new tree replaces the first one.
            	String newDomain = Bindings.generateDomPredicates(domainNode, domainStr);
            	// set up the lexical analyzer and parser
            	if (RUN_DEBUG) System.out.println(newDomain + "\n" + statStr + "\nQueries:\n" + queryStr);
            	lex = new lexer(new StringReader(newDomain+"\n"+statStr+"\nQueries:\n"+queryStr));
            	par = new parser(lex);
            	parse_tree = null; 
            	parse_tree = par.parse();
            	domainNode = (Node)parse_tree.value;
            }
    		
            // The stored tree is the same object the renaming below changes, so parseQueryOnly
            // later works on rules that already carry their __i suffixes.
            previous_parse_tree = parse_tree;
            // The tree is no longer the one of the grouping cache's key; a getGrouping sets it.
            previous_domain_file = "";
            // Statistics are read only when the statistics section has entries, and
            // parseStatistics fills sizeEstimation from them.
            if (((Node)domainNode.getArgs().get(4)).getArgs().size() > 0)
                parseStatistics(domainNode);
            // make the variables of each rule unique by appending the rule index
            Node query = (Node)domainNode.getArgs().get(3);
            ArrayList rules = query.getArgs();
            // Example: in rule 2, head anc(X,Y) and body par(X,Z) become anc(X__2,Y__2) and
            // par(X__2,Z__2), while quoted constants keep their text. The head is renamed too,
            // because it is one of the rule's arguments.
            for (int i = 0; i < rules.size(); i++)
            {
            	Node rule = (Node)rules.get(i);
            	ArrayList subplans = rule.getArgs();
            	for (int j = 0; j < subplans.size(); j++) {
            		Node curSubplan = (Node)subplans.get(j);
            		ArrayList args = curSubplan.getArgs();
            		// Index 0 of an atom is the predicate name, so renaming starts at 1. Arguments
            		// that are not Strings are left alone.
            		if (curSubplan.getOp() != OperationType.Select)
            		{
            			for (int k = 1; k < args.size(); k++)
            			{
            				if (args.get(k) instanceof String)
            				{
            					String attr = (String)args.get(k);
            					if (!attr.startsWith("\""))
            					{
            						attr += "__" + i;
            					}
            					args.set(k, attr);
            				}
            			}
            		}
            		else
            		{
            			// A selection holds [left list, operator, right list], and only the first
            			// element of each side is renamed. So x > "5" in rule 0 becomes x__0 >
            			// "5".
            			ArrayList leftSide = (ArrayList)args.get(0);
            			String attr = (String)leftSide.get(0);
            			if (!attr.startsWith("\""))
            			{
            				attr += "__" + i;
            			}
            			leftSide.set(0, attr);
            			args.set(0, leftSide);
            			ArrayList rightSide = (ArrayList)args.get(2);
            			String attr2 = (String)rightSide.get(0);
            			if (!attr2.startsWith("\""))
            			{
            				attr2 += "__" + i;
            			}
            			rightSide.set(0, attr2);
            			args.set(2, rightSide);
            		}
            		curSubplan.setArgs(args);
            		subplans.set(j, curSubplan);
            	}
            	rule.setArgs(subplans);
            	rules.set(i, rule);
            }

            query.setArgs(rules);
            ArrayList subnodes = domainNode.getArgs();
            subnodes.set(3, query);
            domainNode.setArgs(subnodes);
            
            if (RUN_DEBUG) 
            	System.out.println(domainNode);
        
            //generate the queryplan graph
            graph = generateOpsGraph(domainNode);
            
            // do bindings 
            graph = Bindings.doBindings(graph, domainNode);
            
            // set the data access nodes in the graph
            graph.setDataAccessNodes();

            // rows holding a function symbol of the LAV reversal are not answers
            if (EXCLUDE_FUNC)
            {
                graph = LAV.removeFunctionSymbols(graph);
                EXCLUDE_FUNC = false;
            }
        }
        catch (PrometheusException e)
        {
        	throw e;
        }
        catch (Exception e)
        {
        	// Other exceptions are printed and give a null graph, which the callers report.
        	e.printStackTrace();
        	System.out.println("<Error>Error running query </Error>");
        	graph = null;
        }
        
        return graph;
    }

    /**
     * Parses the query, optionally optimizes it, runs it, and wraps every result relation in one
     * <result> element, with one <row> per tuple. A parse failure gives an empty
     * <result></result>. Explanation errors are printed and do not change the returned text.
     */
    static String doQueryFromString(String domainStr, String queryStr, String sourceStr, String statStr) throws PrometheusException 
    {
        String result = "<result>\n";
       
    	Graph query_graph = parseQuery(domainStr, queryStr, sourceStr, statStr);
        if (query_graph == null)
        	return "<result></result>";
        
    	// Generate log-related events
    	if (TIMELINE_LOGGING) {
    		// The sources are logged from the graph before it is optimized or run.
    		MediatorTimelineServerLog.logLoadSource(query_graph);
    	}

        // optimize if the flag is set
        if (OPTIMIZE)
            query_graph = Optimization.optimize(query_graph);
        
        // run the graph
        if (RUN_DEBUG)
            System.out.println("OPS GRAPH:\n"+query_graph);
        
        if (SHOWDOTTYGRAPH)
            System.out.println(ConvertGraphToDotty.convert(query_graph));
        
        // executePrideliaPlan runs the graph and returns one relation per output.
        RelationList rl = query_graph.executePrideliaPlan();
        Relation result_relation = null;
        for (int i=0; i< rl.size(); i++) {
        	String resultStr = rl.getRelation(i).getName();
        	// The relation is named <plan>_i<instance>_<output>; the element is the part after
        	// the second "_", so mplan_i1_my_q gives my_q. A name without "_" is kept whole.
        	int index = resultStr.indexOf("_", resultStr.indexOf("_")+1);
        	resultStr = resultStr.substring(index+1);
            result += toXML(rl.getRelation(i),resultStr, query_graph);
            if (TIMELINE_LOGGING) {
            } 
            // Only the first relation is kept, for the explanation.
            if (i == 0) {
            	result_relation = rl.getRelation(i);
            }
        }
        if (TIMELINE_LOGGING) {
        }
        
        if (EXPLANATION) {
        	BaseNode firstNode = query_graph.getFirstNode();
        	String queryFile = queryStr;
        	if (firstNode == null || result_relation == null) {
        		// Nothing to do....
        	} else {
        		try {
        			// The class prefix is the part after the last _ of the first relation name, so
        			// mplan_i1_my_q gives q. lastIndexOf returns -1 when there is no _, and the
        			// whole name is then kept.
        			String classPrefix = result_relation.getName();
                	int index = classPrefix.lastIndexOf("_");
                	if ((index+1) >= 0)
                        classPrefix = classPrefix.substring(index+1);
        			IWGraphNode iwgn = new IWGraphNode(firstNode, classPrefix);
        			IWHandler iw_handler = new IWHandler(firstNode, iwgn, "laptop", EXPLANATION_URI, EXPLANATION_PATH);
        			iw_handler.publishProof(result_relation);
        			iw_handler.publishQuery(queryFile);
        		} catch (Exception e) {
        			e.printStackTrace();
        			System.out.println("Error gerenating proof in PML format");
        		}
        	}
        }

        result += "</result>\n";
        return result;
    }

    /**
     * Same parse and run as doQueryFromString, but without optimization, timeline logging, dotty
     * output or explanation. Returns the XML text together with the graph's first node and the
     * first result relation. A parse failure gives a null graph and an empty <result></result>.
     */
    static GraphAndResult doQueryFromStringAndGraph(String domainStr, String queryStr, String sourceStr, String statStr) throws PrometheusException 
    {
        String result = "<result>\n";
       
        //Return Graph and Result Definition
        GraphAndResult ret_val = new GraphAndResult();
        
    	Graph query_graph = parseQuery(domainStr, queryStr, sourceStr, statStr);
    	if (query_graph == null) {
    		ret_val.graph = null;
    		ret_val.result = "<result></result>";
    		return ret_val;
    	}
        
        RelationList rl = query_graph.executePrideliaPlan();
        Relation result_relation = null;
        for (int i=0; i< rl.size(); i++) {
            
        	String resultStr = rl.getRelation(i).getName();
        	int index = resultStr.indexOf("_", resultStr.indexOf("_")+1);
        	resultStr = resultStr.substring(index+1);
            result += toXML(rl.getRelation(i),resultStr, query_graph);
            if (i == 0) {
            	result_relation = rl.getRelation(i);
            }
        }
        ret_val.graph = query_graph.getFirstNode();
        ret_val.relResult = result_relation; 
        ret_val.result = result + "</result>\n";
        return ret_val;
    }

    /**
     * Parses the query and converts the graph into a Plan with transformGraph without running it.
     * Returns null when parsing fails.
     */
    static Plan doQueryFromStringAndGetPlan(String domainStr, String queryStr, String sourceStr, String statStr) throws PrometheusException 
    {
    	Plan queryPlan = null;
        //Return Graph and Result Definition
        GraphAndResult ret_val = new GraphAndResult();
        
    	Graph query_graph = parseQuery(domainStr, queryStr, sourceStr, statStr);
    	if (query_graph != null) {
    		queryPlan = query_graph.transformGraph();
    	}
        return queryPlan;
    }
    
    /**
     * Full parse followed by JTPSyntax, which gives the grouping text. Returns null when parsing
     * fails.
     */
    static String doGrouping(String domainStr, String queryStr, String sourceStr, String statStr) throws PrometheusException 
    {
    	String grouping; 

        //Return Graph and Result Definition
        GraphAndResult ret_val = new GraphAndResult();
        
    	Graph query_graph = parseQuery(domainStr, queryStr, sourceStr, statStr);
    	if (query_graph != null) {
    		grouping = query_graph.JTPSyntax();
    	}
    	else
    		grouping = null;
        return grouping;
    }

    /**
     * Like doGrouping, but parses only the query against the stored domain tree, so a domain must
     * have been parsed first.
     */
    static String doGroupingQueryOnly(String queryStr) throws PrometheusException 
    {
    	String grouping; 

        //Return Graph and Result Definition
        GraphAndResult ret_val = new GraphAndResult();
        
    	Graph query_graph = parseQueryOnly(queryStr);
    	if (query_graph != null) {
    		grouping = query_graph.JTPSyntax();
    	}
    	else
    		grouping = null;
        return grouping;
    }
    
    /**
     * Full parse followed by JTPSyntaxAllGrouping. Returns null when parsing fails.
     */
    static HashSet doGroupingAll(String domainStr, String queryStr, String sourceStr, String statStr)
    	throws PrometheusException 
   	{
    	HashSet groupingHashSet = null; 
    	//Return Graph and Result Definition
        GraphAndResult ret_val = new GraphAndResult();
        
    	Graph query_graph = parseQuery(domainStr, queryStr, sourceStr, statStr);
    	if (query_graph != null) 
    	{
    		groupingHashSet = query_graph.JTPSyntaxAllGrouping();
    	}
        return groupingHashSet;
    }

    /**
     * Writes one tuple as a <row> with one element per attribute, named after the attribute and
     * carrying its type from query_graph.getType. Example: title with value a<b and type string
     * gives <title type="string">a&lt;b</title>. A null value is written as the text null. Values
     * are escaped and trimmed by normalize, while attribute names are written unescaped.
     */
    private static String toXML(Tuple tuple, Graph query_graph) {
        StringBuffer result = new StringBuffer("\t<row>\n");
        String[] names = tuple.getAttrList().nameList();
        Object[] values = tuple.getValues();
    
        // When the name and value counts differ, the row is written empty.
        if (names.length != values.length) {
            result.append("\t</row>\n");
            return result.toString();
        }
            
        for (int i = 0; i<names.length; i++) {
        	String type = query_graph.getType(names[i]);
        	String value = "null";
        	if (values[i] != null) {
        		value = values[i].toString();
        	}
            result.append("\t\t<"+names[i]+" type=\""+type+"\">"+normalize(value)+"</"+names[i]+">\n");
        }
        result.append("\t</row>\n");
        return result.toString();
    }

    /**
     * Wraps every tuple of the relation in an element named resultStr. Tuples appear in the order
     * returned by the tuple set's toArray.
     */
    private static String toXML(Relation theRelation, String resultStr, Graph query_graph) {
        StringBuffer result = new StringBuffer("<"+resultStr+">\n");
        // A missing tuple set gives an empty element with no trailing newline.
        if (theRelation.getTupleSet() == null)
            return "<"+resultStr+"></"+resultStr+">";
        Object[] taa = theRelation.getTupleSet().toArray();
        for (int i = 0; i<taa.length; i++)
        	result.append(toXML((Tuple)taa[i], query_graph));
        
        result.append("</"+resultStr+">\n");
        return result.toString();
    }
    
    /**
     * Escapes &, < and > for XML text. & must be replaced first; otherwise the & in &lt; and &gt;
     * would be escaped again. Example: a<b&c becomes a&lt;b&amp;c. The value also comes back
     * trimmed, because replaceString trims its input.
     */
    public static String normalize(String s) 
    {
        String ret = s;
        ret = replaceString(ret,"&","&amp;");    
        ret = replaceString(ret,"<","&lt;");
        ret = replaceString(ret,">","&gt;");
        return ret;
    }
    
    /**
     * Replaces each non-overlapping occurrence of find in the trimmed input, scanning left to
     * right from just after the previous match. Example: " a&b " with & and &amp; trims to a&b,
     * finds & at index 1, appends a&amp;, continues at index 2 and ends with a&amp;b.
     */
    public static String replaceString(String input, String find, String replace) {
        String retval = "";
        int n = 0;
        String str = input.trim();
        int ind = str.indexOf(find,n);
        while (ind>=0) {
            retval = retval.concat(str.substring(n,ind)).concat(replace);
            
            n = ind + find.length();
            ind = str.indexOf(find,n);
        }
        return retval.concat(str.substring(n));
    }
    
    
    /**
     * Reads the first section of the tree into sourceCapabilities and prints each entry as it
     * goes. Each entry is a source name followed by its capability strings, and null entries are
     * skipped.
     */
    private static void parseCapabilities(Node node)
    {
        // retrieve the sources specified in the file
        ArrayList report = ((Node)node.getArgs().get(0)).getArgs();
        for (int i = 0; i < report.size(); i++)
        {
            Node cur = (Node)report.get(i);
            System.out.println("NODEEEEEEEEEE="+cur);
            if (cur != null)
            {
                ArrayList capabilities = cur.getArgs();
                String source = (String)capabilities.get(0);
                int j = 1;
                while (j < capabilities.size())
                {
                    String capability = (String)capabilities.get(j++);
                    addCapability(source, capability);
                }
            }
        }
    }
    
    /**
     * Appends a capability to the source's list, creating the Vector on the first one.
     */
    public static void addCapability(String source, String cap)
    {
       Vector list = (Vector)sourceCapabilities.get(source);
       if (list == null)
       {
           list = new Vector();
           list.add(cap);
           sourceCapabilities.put(source, list);
       }
       else
       {
           list.add(cap);
       }
    }
    
    /**
     * Prints every source with its capability list, in HashMap iteration order.
     */
    public static void printCapabilities()
    {
        System.out.println("*******************************");
        Iterator entries = sourceCapabilities.entrySet().iterator();
        while (entries.hasNext()) 
        {
          Map.Entry entry = (Map.Entry) entries.next();
        
          System.out.println("Source = "+(String)entry.getKey());
          System.out.println("Capabilities = "+(Vector)entry.getValue());
        }
        System.out.println("*******************************");
    }


    /**
     * Reads the statistics section into sizeEstimation, one StatisticsInfo per entry. An entry is
     * a predicate name followed by groups: an attribute name, a second item and a statistic name,
     * then min, max and histogram when the second item is number, or only a histogram otherwise.
     * Example: emp, sal, number, s, 1, 9, h, (, 3, 5, 7, 9 stores sal with min 1, max 9 and
     * histogram h, plus counts 3, 5, 7, 9. Every stored entry is printed at the end.
     */
    private static void parseStatistics(Node node)
    {
        // retrieve the sources specified in the file
        ArrayList report = ((Node)node.getArgs().get(4)).getArgs();
        // For each Predicate
        for (int i = 0; i < report.size(); i++)
        {
            Node cur = (Node)report.get(i);
            if (cur != null)
            {
                ArrayList statistics = cur.getArgs();
                String source = (String)statistics.get(0);
                int j = 1;
                String arg1 = "";
                String arg2 = "";
                String arg3 = "";

                StatisticsInfo sInfo = new StatisticsInfo();
                while (j < statistics.size())
                {
                	String sAttr = (String)statistics.get(j++);
                    String tAttr = (String)statistics.get(j++);
                    String statName = (String)statistics.get(j++);
                    if (tAttr.equals("number"))
                    {
                    	String size_minStr = (String)statistics.get(j++);
                    	String size_maxStr = (String)statistics.get(j++);
                    	String histo1Str = (String)statistics.get(j++);
                    	sInfo.putStats(sAttr, new AttributeStatistics(size_minStr, size_maxStr, histo1Str));
                    }
                    else
                    {
                    	String histo1Str = (String)statistics.get(j++);
                    	sInfo.putStats(sAttr, new AttributeStatistics(histo1Str));
                    }
                    // The check follows each group, so the counts can only come after the last
                    // group, and they end the entry.
                    if (statistics.get(j).equals("("))
                    {
                    	// Skips the "(" itself; the four counts follow it.
                    	j++;
                    	String counts1_25 = (String)statistics.get(j);
                    	j++;
                    	String counts1_50 = (String)statistics.get(j);
                    	j++;
                    	String counts1_75 = (String)statistics.get(j);
                    	j++;
                    	String counts1_100 = (String)statistics.get(j);
                    	sInfo.setInfo(counts1_25, counts1_50, counts1_75, counts1_100);
                    	break;
                    }
                }
                // A repeated predicate replaces its earlier statistics.
                sizeEstimation.put(source, sInfo);
            }
        }
        printSourceStatistics();
    }
    
    public static void printSourceStatistics()
    {
        System.out.println("*******************************");
        Iterator entries = sizeEstimation.entrySet().iterator();
        while (entries.hasNext()) 
        {
          Map.Entry entry = (Map.Entry) entries.next();
        
          System.out.println("PREDICATE = "+(String)entry.getKey());
          ((StatisticsInfo)entry.getValue()).print();
        }
        System.out.println("*******************************");
    }

    /**
     * Abstract:
     * generates the initial ops graph
     * @param node - the head node of the ast we generate from
     */
    public static Graph generateOpsGraph(Node node) throws PrometheusException 
    {
    	// find and keep the query and chk if queries are invoked by rules
        Graph opsgraph = new Graph();
        
        // The sixth argument holds the queries, and each one becomes a top-level node of the
        // graph.
        ArrayList query = ((Node)node.getArgs().get(5)).getArgs();
    	
        for (int j = 0; j < query.size(); j++)
        {
            Node curNode = (Node)query.get(j);
            // No predicate is being expanded yet, so the rule list starts empty. A query that
            // cannot be translated makes the whole graph null.
            BaseNode bnode = translateNode(curNode, node, new ArrayList());
            if (bnode == null)
            	return null;
            // processRecursion throws when its upward climb reaches a null parent, so the top node
            // must have none.
            bnode.parent = null;
            if (bnode.hasRecursiveNode())
            {
                // Recursion is resolved on the result of Clone, which then replaces the translated
                // node.
                bnode = processRecursion(bnode.Clone());
            }
            opsgraph.addNode(bnode);
        }
        
        
        //here u make unionnodes out of the ones in the complex graph that have common outputrel
        ArrayList parentNodes = opsgraph.getParentNodes();
        for (int i=0; i<parentNodes.size(); i++){
        	BaseNode temp_node1 = (BaseNode) parentNodes.get(i);
        	ArrayList needToBeMadeUnion = new ArrayList();
        	// Every later top node whose output relation equals that of node i is renamed with a
        	// fresh __relctr suffix and removed from the graph. j is decremented after
        	// removeNode(j), so the same index is checked again.
        	for (int j=i+1; j<parentNodes.size(); j++){
            	BaseNode temp_node2 = (BaseNode) parentNodes.get(j);
            	if (temp_node2==null || temp_node1==null){
            		return null;
            	}
            	else if (temp_node2.getOutputRel().equals(temp_node1.getOutputRel())){ //equal op rel names
            		ProjectNode temp = (ProjectNode) temp_node2;
            		temp.outputrel = temp.outputrel+"__"+relctr;
            		relctr++;
            		needToBeMadeUnion.add(temp);
            		opsgraph.removeNode(j);
            		j--;
            	}
            }
        	//all the projects with common op relation names got collected in this arraylist
        	if (needToBeMadeUnion.size()>0){
        		//also need to add the current one that has the duplicates, after renaming it
        		UnionNode alive = new UnionNode(OperationType.Union);
        		// The union takes node i's original output name. Node i is renamed like the others
        		// and added last, the union takes its attributes from node i, and node i's slot in
        		// the graph is replaced by the union.
        		alive.outputrel = temp_node1.getOutputRel();
        		ProjectNode temp = (ProjectNode) temp_node1;
        		temp.outputrel = temp.outputrel+"__"+relctr;
        		relctr++;
        		needToBeMadeUnion.add(temp_node1);
        		
        		alive.nodesToBeUnioned = needToBeMadeUnion;
        		alive.outputattrs = temp_node1.getAttrs();
        		// Each member's parent now points to the union.
        		for (int j=0; j<alive.nodesToBeUnioned.size(); j++){
                	BaseNode temp_node2 = (BaseNode) alive.nodesToBeUnioned.get(j);
                	temp_node2.parent = alive;
                	alive.nodesToBeUnioned.set(j,temp_node2);
                }
        		opsgraph.setNode(i,alive);
        	}
        }
        
        return opsgraph;
    }

    /**
     * Translates one rule or query of the tree into an operator subtree. Nested next nodes are
     * translated first. The arguments are then handled in order: each data access is joined onto
     * the result so far by doDataAccess, and each selection wraps it. A projection for the head is
     * added last. rulelist names the predicates being expanded on the current path and is used by
     * checkForRule to detect recursion.
     */
    public static BaseNode translateNode(Node node, Node base, ArrayList rulelist) throws PrometheusException{
    	
    	if (node == null){
    		return null;
    	}
        Node curNode = node.Clone();
        BaseNode prev = null;
        BaseNode prev2 = null;
        if (curNode != null)
        {
            ArrayList nextNodes = curNode.getNextNodes();
            // At most one nested node is expected to give a result; later ones are reported and
            // dropped.
            for (int i = 0; i < nextNodes.size(); i++){
                prev2 = translateNode((Node)nextNodes.get(i), base, rulelist);
                if (prev2 != null)
                {
                    if (prev == null)
                        prev = prev2;
                    else
                    	System.out.println("Should not be here");                   
                }
            }
            ArrayList args = curNode.getArgs();
            for (int i = 0; i < args.size(); i++){
                Node cu = (Node)args.get(i);
                // A selection needs an input, so one met before any data access is moved to the
                // end of the list and the same index is examined again. Example: [head, s, a, b]
                // becomes [head, a, b, s]; a and b are then joined and s is applied on top.
                if ((cu.getOp() == OperationType.Select) && (prev != null)) {
                    prev = doSelect(prev, cu);
                }
                else if (cu.getOp() == OperationType.DataAccess){
                    prev = doDataAccess(prev, cu, base, curNode, rulelist);
                    // A failed predicate lookup makes the whole subtree null.
                    if (prev == null)
                        return null;
                }
                else if ((cu.getOp() == OperationType.Select) && (prev == null)){
                    //put the select to the end of the arraylist
                    args.remove(i);
                    args.add(cu);
                    i--; //will undo the i++ in the beg            
                }
            }
            // The head projection is skipped when the first argument is itself a data access, or
            // when the result is a RecursiveNode.
            if (((Node)args.get(0)).getOp() != OperationType.DataAccess &&
            	!prev.getClass().getName().equals("prometheus.graph.RecursiveNode"))
            {
                prev = doHead(prev, (Node)args.get(0));
            }
        }
        return prev;
    }

    /**
     * Wraps prev in a SelectNode. The selection must have exactly three arguments (left operand
     * list, operator, right operand list); anything else throws. The condition is built as
     * text, for example x__0 > 5. The fields are filled only when prev is non-null.
     */
    private static BaseNode doSelect(BaseNode prev, Node cu) throws PrometheusException{
    	if (cu.getArgs().size()!=3){
    		throw new PrometheusException("Something is wrong with this selection!!!");
    	}
    	
        SelectNode select = new SelectNode(cu.getOp());
        if (prev != null){
            select.child = prev;
            select.child.parent = select;
            select.outputrel = "selection"+"__"+relctr;
            relctr++;
            select.selectCondition = "";
            select.outputattrs = prev.getAttrs();

            ArrayList selectCond = cu.getArgs();
            select.arg1 = (String)((ArrayList)selectCond.get(0)).get(0);
            select.arg2 = (String)((ArrayList)selectCond.get(2)).get(0);
            select.selectop = (String)selectCond.get(1);
            
            select.selectCondition += select.arg1;
            select.selectCondition += " ";
            select.selectCondition += select.selectop;
            select.selectCondition += " ";
            select.selectCondition += select.arg2;
        }       
        return select;
    }

    /**
     * Builds the subtree for one body atom nrel and joins it onto prev. The atom is matched
     * against the queries, then the rules, then the sources. Explicit facts for the predicate are
     * unioned in, and a predicate matched by none of these throws.
     */
    private static BaseNode doDataAccess(BaseNode prev, Node nrel, Node base, Node curNode, ArrayList rulelist) throws PrometheusException{

        BaseNode prev2 = null;
        // A constant argument becomes a fresh variable, selected on the constant above the call.
        ArrayList constSelects = new ArrayList();
        for (int i = 1; i < nrel.getArgs().size(); i++) {
            String arg = ((String)nrel.getArgs().get(i)).trim();
            if (arg.startsWith("\"")) {
                ArrayList cond = new ArrayList();
                // Example: with attrctr 4, a("x", Y) becomes a(newattr4, Y) plus the selection
                // newattr4 = "x".
                cond.add(new ArrayList(java.util.List.of("newattr"+attrctr)));
                cond.add("=");
                cond.add(new ArrayList(java.util.List.of(arg)));
                constSelects.add(new Node(OperationType.Select, cond));
                nrel.getArgs().set(i, "newattr"+attrctr++);
            }
        }
        
        String tmpstr = (String)nrel.getArgs().get(0);
        Node lhs = (Node)curNode.getArgs().get(0);
        String tmpstr2 = (String)lhs.getArgs().get(0);
        // An atom with the same predicate as the head of its own rule is a direct self-call and
        // becomes a RecursiveNode. Its attributes are the atom's arguments joined by commas, for
        // example anc__9 with X,Z.
        if (tmpstr.trim().equals(tmpstr2.trim())){
            RecursiveNode rec = new RecursiveNode(OperationType.RecursiveNode);
            rec.outputrel = (String)nrel.getArgs().get(0)+"__"+relctr;
            rec.outputattrs = "";
            for (int i = 1; i < nrel.getArgs().size(); i++)
                rec.outputattrs += nrel.getArgs().get(i).toString()+",";
            if (rec.outputattrs.length()>0)
                rec.outputattrs = rec.outputattrs.substring(0,rec.outputattrs.length()-1);
            relctr++;
            prev2 = rec;
        }
        // Queries are tried before rules, and rules before sources; the first match wins.
        if (prev2 == null)
            prev2 = checkForQuery(nrel, base, rulelist);
        if (prev2 == null)
            prev2 = checkForRule(nrel, base, rulelist);
        if (prev2 == null) {
            DataAccessNode daNode = new DataAccessNode(OperationType.DataAccess);
            daNode.outputrel = (String)nrel.getArgs().get(0)+"__"+relctr;
            relctr++;
            daNode.sourceName = (String)nrel.getArgs().get(0);
            daNode.attrList = "";
            daNode.outputattrs = new ArrayList();
            for (int i = 1; i < nrel.getArgs().size(); i++) {
            	daNode.attrList += nrel.getArgs().get(i).toString() + ",";
            	daNode.outputattrs.add(nrel.getArgs().get(i).toString());
            }
            daNode.attrList = daNode.attrList.substring(0, daNode.attrList.length()-1);
            
            // Sources are looked up in the second section. Each entry is a source name, optionally
            // in the form name@parent, followed by triples; the first and third items of each
            // triple go into actualattrs and the middle one into outputTypes. Example: books@lib,
            // title, string, t1 gives source books, parent lib, actualattrs [title, t1] and type
            // string.
            Node sources = (Node)base.getArgs().get(1);
            ArrayList capabilities = sources.getArgs();
            daNode.actualattrs = new ArrayList();
            boolean found = false;
            for (int j = 0; j < capabilities.size(); j++) {
                Node cap = (Node)capabilities.get(j);
                if (cap.getArgs().size()>1) {
                    String source = ((String)cap.getArgs().get(0)).trim();
					String sourceParent = "";
					if (source.indexOf("@")>-1) {
						sourceParent = source.substring(source.indexOf("@")+1);
						source = source.substring(0,source.indexOf("@"));
					}
                	if (daNode.sourceName.equals(source))
                	{
						daNode.setSourceParent(sourceParent);
                		found = true;
                		for (int i = 1; i < cap.getArgs().size(); i+=3) {
                			daNode.actualattrs.add(cap.getArgs().get(i));
                			daNode.actualattrs.add(cap.getArgs().get(i+2));
                			daNode.outputTypes.add(cap.getArgs().get(i+1));
                		}
            
                		// determine if the source is complete
                		ArrayList sourceLists = ((Node)base.getArgs().get(0)).getArgs();
                		// A source listed in the first section with the description complete is
                		// marked complete.
                		for (int k = 0; k < sourceLists.size(); k++)
                		{
                			Node relList = (Node)sourceLists.get(k);
                			if (relList.getArgs().size()>1) 
                			{
                				String sourceCurList = ((String)relList.getArgs().get(0)).trim();
                				String desc = ((String)relList.getArgs().get(1)).trim();
                				if (sourceCurList.equals(source) && desc.equals("complete"))
                					daNode.isComplete = true;
                			}
                		}
                	}
                }
            }

            // if a DataAccessNode is type Facts, we don't want it...
            daNode.addSourceTypeInfo(base);
            // A predicate whose type in the third section is Facts gets no data access node, so
            // only explicit facts can then supply it.
            ArrayList srcTypes = ((Node)base.getArgs().get(2)).getArgs();
            for (int i = 0; i < srcTypes.size(); i++) {
            	ArrayList srcInfo = ((Node)srcTypes.get(i)).getArgs();
            	String srcName = (String)srcInfo.get(0);
            	if (srcName.equals((String)nrel.getArgs().get(0))) {
            		String type = (String)srcInfo.get(1);
            		if (type != null && type.equalsIgnoreCase("Facts")) {
            			daNode = null;
            		}
            	}
            }
            
            // A source that is not listed in the second section gives no node here.
            if (found)
                prev2 = daNode;
            found = false;
        }
        
        // collect the explicit facts given for this predicate
        Node set2 = (Node)base.getArgs().get(6);
        ArrayList facts = set2.getArgs();
        String tmpstr2n = (String)nrel.getArgs().get(0);
        FactNode explicitFactNode = new FactNode(OperationType.Facts);
        ArrayList argsList = nrel.getArgs();
        for (int i = 0; i < facts.size(); i++)
        {
        	Node factRule = (Node)facts.get(i);
        	ArrayList factRuleArgs = factRule.getArgs();
        	String currentPredicate = ((String)factRuleArgs.get(0)).trim();
        	if (currentPredicate.equals(tmpstr2n.trim())) 
        	{
        		// A fact must have the same arity as the atom and contain only quoted constants;
        		// otherwise an exception is thrown. The quotes are stripped, so p("a","b") adds
        		// the row [a, b].
        		if (factRuleArgs.size() == argsList.size())
        		{
        			for (int j = 1; j < argsList.size(); j++)
        			{
        				if (!((String)factRuleArgs.get(j)).startsWith("\""))
        					throw new PrometheusException("ERROR:\none or more facts for predicate \""+nrel.getArgs().get(0)+"\" contain variables. Facts can only have constants, \ni.e. all arguments must start with \"\"\"!!!\nPlease check the domain file and edit incorrect facts.");
        			}
        			ArrayList curFact = new ArrayList();
        			for(int index = 1; index < factRuleArgs.size(); index++)
        			{
        				String currentFacArg = ((String)factRuleArgs.get(index)).trim();
        				currentFacArg = currentFacArg.substring(1, currentFacArg.length() - 1);
        				curFact.add(currentFacArg);
        			}
       				explicitFactNode.inputs.add(curFact);
        		}
            	else
            	{
                	throw new PrometheusException("ERROR:\none or more facts for the predicate \""+nrel.getArgs().get(0)+"\" contain different number of arguments!!!\nPlease check the domain file and edit incorrect facts.");
            	}
        	}
        }
        if (explicitFactNode.inputs.size() > 0)
        {
        	explicitFactNode.outputrel = tmpstr2n + "__" + relctr;
        	relctr++;
        	explicitFactNode.outputattrs = new ArrayList();
        	for (int i = 1; i < nrel.getArgs().size(); i++)
        	{
                explicitFactNode.outputattrs.add(nrel.getArgs().get(i));
        	}
        	explicitFactNode.inputrel = explicitFactNode.outputrel;
        	explicitFactNode.attrTypes = "";
        	// With no other node, every column is typed string, for example string,string for two
        	// arguments. Otherwise the types of the other node are reused.
        	if (prev2 == null)
        	{
        		for (int k = 1; k < argsList.size(); k++)
        			explicitFactNode.attrTypes += "string,";
        		explicitFactNode.attrTypes = explicitFactNode.attrTypes.substring(0, explicitFactNode.attrTypes.length() - 1);
        	}
        	else
        	{
            	explicitFactNode.attrTypes = prev2.getAttrTypes();
        	}
        	
        	explicitFactNode.actualattrs = new ArrayList();
        	// Each column gets a fresh actual name, such as X__7 when attrctr is 7, paired with
        	// the type string.
        	for (int m = 1; m < argsList.size(); m++)
        	{
        		explicitFactNode.actualattrs.add((String)argsList.get(m) + "__" + attrctr);
        		attrctr++;
        		explicitFactNode.actualattrs.add("string");
        	}
        	// Facts alone become the node. Otherwise they are unioned with the node from the
        	// query, rule or source, and both members get the union as their parent.
        	if (prev2 == null)
        		prev2 = explicitFactNode;
        	else
        	{
                UnionNode union = new UnionNode(OperationType.Union);
                union.outputrel = argsList.get(0) + "__" + relctr;
                relctr++;
                union.nodesToBeUnioned = new ArrayList();
                union.nodesToBeUnioned.add(prev2);
                union.nodesToBeUnioned.add(explicitFactNode);
                union.outputattrs = explicitFactNode.getAttrs();            
                for (int k=0; k<union.nodesToBeUnioned.size(); k++){
                	BaseNode temp_node2 = (BaseNode) union.nodesToBeUnioned.get(k);
                	temp_node2.parent = union;
                	union.nodesToBeUnioned.set(k,temp_node2);
                }
                prev2 = union;
        	}
        }

        if (prev2 == null) throw new PrometheusException("ERROR:\nThe predicate \""+nrel.getArgs().get(0)+"\" was not found!!!\nPlease check the domain file for a list of available predicates");            
        
        // A later atom is joined onto the earlier result on their shared attribute names. Example:
        // x,y and y,z give the condition l.y=r.y and the attributes x,y,z.
        if (prev != null){
            JoinNode join = new JoinNode(OperationType.Join);
            join.child1 = prev;
            join.child1.parent = join;
            join.child2 = prev2;
            join.child2.parent = join;
            join.outputrel = "join"+"__"+relctr;
            relctr++;
            join.joinCondition = findJoinCondition(join.child1.getAttrs(), 
                    join.child2.getAttrs());
            join.outputattrs = combineAttrs(join.child1.getAttrs(), join.child2.getAttrs());
            
            prev = join;
        }
        else{
            prev = prev2;
        }
        // Constant selections go above the join, so they filter the combined rows.
        for (int i = 0; i < constSelects.size(); i++)
            prev = doSelect(prev, (Node)constSelects.get(i));
        
        return prev;
    }

    /**
     * Walks the operator tree from bnode. For every RecursiveNode it finds, it locates or inserts
     * the RecursiveHeadNode that the node refers back to and stores it in rn.head. When descending
     * into the child of a project, select, data access or head node, or into a join's first child,
     * it sets that child's parent link, which the head search climbs. Pending branches are kept in
     * two parallel lists read from index 0, so they are visited in the order they were queued.
     */
    private static BaseNode processRecursion(BaseNode bnode) throws PrometheusException{
        ArrayList stack_of_nodes_to_be_visited = new ArrayList();
        ArrayList stack_of_joinnode_parents = new ArrayList();
        BaseNode curNode = bnode;
        BaseNode parent = null;
        while (curNode != null){
            // Types are compared by exact class name, so a subclass of any of these types is
            // treated as a leaf.
            if (curNode.getClass().getName().equals("prometheus.graph.UnionNode")){
                UnionNode un = (UnionNode) curNode;
                // The first member is visited now; the rest are queued with the union as their
                // parent.
                if (un.nodesToBeUnioned.size()>0){
                    parent = curNode;
                    curNode = (BaseNode)un.nodesToBeUnioned.get(0);
                    
                    for (int i = 1; i < un.nodesToBeUnioned.size(); i++){
                        stack_of_nodes_to_be_visited.add(un.nodesToBeUnioned.get(i));
                        stack_of_joinnode_parents.add(parent);                        
                    }
                }
            }
            else if (curNode.getClass().getName().equals("prometheus.graph.RecursiveNode")){
                // A RecursiveNode marks a call back into a predicate that is already being
                // expanded. The walk climbs the parent links. Nodes whose output relation does not
                // start with the prefix are passed over. The first one that does starts the head
                // section, and the climb stops at the first ancestor above that section whose name
                // no longer starts with it. A RecursiveHeadNode is then placed between that
                // ancestor and its child from the section, unless the topmost node of the section
                // is already a RecursiveHeadNode, and rn.head points to it. Example: rn named
                // anc__12 has prefix anc__; with ancestors anc__9 and then join__13, the head goes
                // between join__13 and anc__9.
                RecursiveNode rn = (RecursiveNode) curNode;
                boolean found_tail = false;
                boolean found_head = false;
                // The prefix is everything up to and including the first "__", so anc__12 gives
                // anc__, which ancestor__3 does not start with.
                String pref = rn.getOutputRel().substring(0,rn.getOutputRel().indexOf("__")+2);
                BaseNode childn = rn;
                parent = rn.parent;
                BaseNode recurParent = null;
                while (!found_tail){
                    if (!found_head && parent.getOutputRel().startsWith(pref)){ //equal op rel names
                        found_head = true;
                        recurParent = parent;
                        parent = parent.parent;
                    }
                    else if (found_head && !parent.getOutputRel().startsWith(pref)){
                        found_tail = true;
                        // When the topmost node of the section is already a head, it is reused.
                        // Otherwise a new head is placed between the ancestor found and its child.
                        if (recurParent.getClass().getName().equals("prometheus.graph.RecursiveHeadNode"))
                            rn.head = recurParent;
                        else if (parent.getClass().getName().equals("prometheus.graph.SelectNode")){
                            SelectNode sn = (SelectNode) parent;
                            RecursiveHeadNode rhn = new RecursiveHeadNode(OperationType.RecursiveHead);
                            rhn.child = sn.child;
                            rhn.child.parent = rhn;
                            sn.child = rhn;
                            rhn.parent = sn;
                            rn.head = rhn;
                        }
                        else if (parent.getClass().getName().equals("prometheus.graph.ProjectNode")){
                            ProjectNode pn = (ProjectNode) parent;
                            RecursiveHeadNode rhn = new RecursiveHeadNode(OperationType.RecursiveHead);
                            rhn.child = pn.child;
                            rhn.child.parent = rhn;
                            pn.child = rhn;
                            rhn.parent = pn;
                            rn.head = rhn;
                        }
                        else if (parent.getClass().getName().equals("prometheus.graph.JoinNode")){
                            JoinNode jn = (JoinNode) parent;
                            RecursiveHeadNode rhn = new RecursiveHeadNode(OperationType.RecursiveHead);
                            // The head is placed above the first join child whose name starts with
                            // the prefix.
                            if (jn.child1.getOutputRel().startsWith(pref)){
                                rhn.child = jn.child1;
                                jn.child1 = rhn;
                            }
                            else if (jn.child2.getOutputRel().startsWith(pref)){
                                rhn.child = jn.child2;
                                jn.child2 = rhn;
                            }
                            rhn.child.parent = rhn;
                            rhn.parent = jn;
                            rn.head = rhn;
                        }
                        else if (parent.getClass().getName().equals("prometheus.graph.UnionNode")){
                            UnionNode un = (UnionNode) parent;
                            RecursiveHeadNode rhn = new RecursiveHeadNode(OperationType.RecursiveHead);
                            for (int i=0; i<un.nodesToBeUnioned.size(); i++){
                                BaseNode tmp = (BaseNode) un.nodesToBeUnioned.get(i);
                                if (tmp.getOutputRel().startsWith(pref)){
                                    rhn.child = tmp;
                                    un.nodesToBeUnioned.set(i,rhn);
                                    // Setting i past the end stops the loop after the first
                                    // matching member.
                                    i=un.nodesToBeUnioned.size()+1;
                                }
                            }
                            rhn.child.parent = rhn;
                            rhn.parent = un;
                            rn.head = rhn;
                        }
                    }
                    else
                    {
                        recurParent = parent;
                        parent = parent.parent;
                    }
                    // Running off the top of the tree without finding the end of the section throws.
                    if (parent==null)
                        throw new PrometheusException("Error: the recursion of " + pref + " has no head");
                }
                //pop from stack
                if (stack_of_nodes_to_be_visited.size()==0){
                    // Handling a RecursiveNode ends the current path. The walk finishes when the
                    // queue is empty; otherwise it takes the next queued branch.
                    curNode = null;
                }
                else if (stack_of_nodes_to_be_visited.size()>0){
                    curNode = (BaseNode) stack_of_nodes_to_be_visited.get(0);
                    stack_of_nodes_to_be_visited.remove(0);
                    parent = (BaseNode) stack_of_joinnode_parents.get(0);
                    stack_of_joinnode_parents.remove(0);
                }
            }
            else if (curNode.getClass().getName().equals("prometheus.graph.ProjectNode")){
                ProjectNode pn = (ProjectNode) curNode;
                parent = curNode;
                curNode = pn.child;
                curNode.parent = pn;
            }
            else if (curNode.getClass().getName().equals("prometheus.graph.SelectNode")){
                SelectNode sn = (SelectNode) curNode;
                parent = curNode;
                curNode = sn.child;
                curNode.parent = sn;
            }
            else if (curNode.getClass().getName().equals("prometheus.graph.JoinNode")){
                JoinNode jn = (JoinNode) curNode;
                parent = curNode;
                curNode = jn.child1;
                curNode.parent = jn;
                stack_of_nodes_to_be_visited.add(jn.child2);
                stack_of_joinnode_parents.add(parent);
            }
            else if (curNode.getClass().getName().equals("prometheus.graph.OrderedJoinNode")){
                OrderedJoinNode jn = (OrderedJoinNode) curNode;
                parent = curNode;
                curNode = jn.child1;
                curNode.parent = jn;
                stack_of_nodes_to_be_visited.add(jn.child2);
                stack_of_joinnode_parents.add(parent);
            }
            else if (curNode.getClass().getName().equals("prometheus.graph.DataAccessNode")){
                DataAccessNode jn = (DataAccessNode) curNode;
                parent = curNode;
                curNode = jn.childNode;
                if (curNode!=null) curNode.parent = jn;
            }
            else if (curNode.getClass().getName().equals("prometheus.graph.RecursiveHeadNode")){
                RecursiveHeadNode jn = (RecursiveHeadNode) curNode;
                parent = curNode;
                curNode = jn.child;
                curNode.parent = jn;
            }
            else // a leaf (facts, constant relation)
                curNode = null;
            // Leaves, and data access nodes without a child, end the current path.
            if (curNode==null){
                //pop from stack
                if (stack_of_nodes_to_be_visited.size()==0){
                    curNode = null;
                }
                else if (stack_of_nodes_to_be_visited.size()>0){
                    curNode = (BaseNode) stack_of_nodes_to_be_visited.get(0);
                    stack_of_nodes_to_be_visited.remove(0);
                    parent = (BaseNode) stack_of_joinnode_parents.get(0);
                    stack_of_joinnode_parents.remove(0);
                }
            }
        }
        return bnode;
    }

    /**
     * Expands an atom through the rules in the fourth section whose head has the same predicate.
     * Each matching rule is unified with the atom and translated with this predicate added to the
     * rule list. If the predicate is already on the list, the first match returns a RecursiveNode
     * and the scan stops. One match is returned as is and several go under a UnionNode. No match
     * gives null, and so does any failed expansion.
     */
    private static BaseNode checkForRule(Node node, Node base, ArrayList rulelist) throws PrometheusException 
    {
        BaseNode prev = null;
        
        ArrayList triggeredRules = new ArrayList();
        ArrayList rulesList = ((Node)base.getArgs().get(3)).Clone().getArgs();
        String ruleHead = (String)node.getArgs().get(0);
        for (int i=0; i<rulesList.size(); i++){
            Node temp = (Node) rulesList.get(i);
            Node temp1 = (Node) temp.getArgs().get(0);
            String tmpstr = (String)temp1.getArgs().get(0);
            if (tmpstr.trim().equals(ruleHead.trim())){
                BaseNode tmpn = null;
                if (rulelist.indexOf(ruleHead.trim()) < 0){
                    // The list from BaseNode.aClone, with this predicate added, is passed down.
                    // Example: expanding anc puts anc on the list, so an anc atom in its body then
                    // becomes a RecursiveNode.
                    ArrayList rulelist1 = BaseNode.aClone(rulelist); 
                    rulelist1.add(ruleHead.trim());
                    tmpn = translateNode(unifyNodes(temp,node), base, rulelist1);
                    
                    //here needs to check for a constant value in the rule and make a project node on top
                    //if required
                    ArrayList attrs = temp1.getArgs();
                    boolean make_project = false;
                    for (int j=1; j<attrs.size(); j++){
                    	if (((String) attrs.get(j)).trim().startsWith("\"")){
                    		make_project = true;
                    		j = attrs.size()+1;
                    	}
                    }
                    // A rule head with a quoted constant is wrapped in a projection onto the
                    // caller's argument names. Example: head p("a", X) called as p(U, V) gives a
                    // projection whose condition is U,V.
                    if (make_project){
                    	ProjectNode pn = new ProjectNode(OperationType.Project);
                    	pn.outputrel = (String)temp1.getArgs().get(0) + "__" + relctr;
                    	relctr++;
                    	pn.child = tmpn;
                    	pn.child.parent = pn;
                        pn.projectCondition = "";
                        pn.outputvalues = new ArrayList();
                        for (int j=1; j<temp1.getArgs().size(); j++){                        
                            String temp_attr = ((String)temp1.getArgs().get(j)).trim();
                            
                        	//if it is a constant
                            if (temp_attr.startsWith("\"")){
                            	pn.outputvalues.add("\"\"");
                                pn.projectCondition += (String)node.getArgs().get(j) + ",";
                                pn.outputattrs.add((String)node.getArgs().get(j));
                            }
                            else{
                            	pn.outputvalues.add("\"\"");
                                pn.projectCondition += (String)node.getArgs().get(j) + ",";
                                pn.outputattrs.add((String)node.getArgs().get(j));
                            }
                        }
                        pn.projectCondition = pn.projectCondition.substring(0,pn.projectCondition.length()-1);
                    	tmpn = pn;
                    }                    
                }
                else{
                    RecursiveNode rec = new RecursiveNode(OperationType.RecursiveNode);
                    rec.outputrel = (String)node.getArgs().get(0)+"__"+relctr;
                    rec.outputattrs = "";
                    for (int k = 1; k < node.getArgs().size(); k++)
                        rec.outputattrs += node.getArgs().get(k).toString()+",";
                    if (rec.outputattrs.length()>0)
                        rec.outputattrs = rec.outputattrs.substring(0,rec.outputattrs.length()-1);
                    relctr++;
                    tmpn = rec;
                    i=rulesList.size()+1; //when we find a recursive node we need to exit right away
                }
                // If any matching rule cannot be translated, the whole expansion fails.
                if (tmpn == null) {
                    return null;
                }
                triggeredRules.add(tmpn);
            }
        }
        //make triggeredRules into a union here!!!!!
        if (triggeredRules.size()==0)
            prev = null;
        else if (triggeredRules.size()==1)
            prev = (BaseNode) triggeredRules.get(0);
        else{
            // Several matching rules are unioned, and each member is projected onto the caller's
            // arguments. A variable keeps its name, while a quoted constant becomes a column
            // const<j> with the constant as its value. Example: q(X, "b") gives the condition
            // X,const2.
            UnionNode un = new UnionNode(OperationType.Union);
            un.outputrel = (String)node.getArgs().get(0) + "__" + relctr;
            relctr++;
            un.outputattrs = "";
            for (int k = 1; k < node.getArgs().size(); k++)
            {
                un.outputattrs += node.getArgs().get(k)+",";
            }
            un.outputattrs = un.outputattrs.substring(0,un.outputattrs.length()-1);
            ArrayList tempArr = new ArrayList();
            for (int i=0; i<triggeredRules.size(); i++){
                BaseNode temp = (BaseNode) triggeredRules.get(i);
                
                ProjectNode pn = new ProjectNode(OperationType.Project);
                pn.outputrel = (String)node.getArgs().get(0) + "__" + relctr;
                relctr++;
                pn.child = temp;
                pn.child.parent = pn;
                pn.projectCondition = "";
                pn.outputvalues = new ArrayList();
                for (int j=1; j<node.getArgs().size(); j++){                        
                    String temp_attr = ((String)node.getArgs().get(j)).trim();
                    if (temp_attr.startsWith("\"")){                        
                        pn.outputvalues.add(temp_attr);
                        pn.projectCondition += "const"+j+",";
                        pn.outputattrs.add("const"+j);
                    }
                    else{
                        pn.outputvalues.add("\"\"");
                        pn.projectCondition += (String)node.getArgs().get(j) + ",";
                        pn.outputattrs.add((String)node.getArgs().get(j));
                    }
                }
                pn.projectCondition = pn.projectCondition.substring(0,pn.projectCondition.length()-1);
                tempArr.add(pn);
            }
            un.nodesToBeUnioned = tempArr;
    
            prev = un;
        }
        return prev;
    }

    /**
     * Like checkForRule, but matches against the queries in the sixth section, compares names
     * without trimming, and does no recursion check, passing the rule list on unchanged.
     */
    private static BaseNode checkForQuery(Node node, Node base, ArrayList rulelist) throws PrometheusException 
    {
        BaseNode prev = null;
        
        ArrayList triggeredRules = new ArrayList();
        ArrayList rulesList = ((Node)base.getArgs().get(5)).Clone().getArgs();
        String ruleHead = (String)node.getArgs().get(0);
        for (int i=0; i<rulesList.size(); i++){
            Node temp = (Node) rulesList.get(i);
            Node temp1 = (Node) temp.getArgs().get(0);
            String tmpstr = (String)temp1.getArgs().get(0);
            if (tmpstr.equals(ruleHead)){
                BaseNode tmpn = translateNode(unifyNodes(temp,node), base, rulelist);
                if (tmpn == null) {
                    return null;
                }
                triggeredRules.add(tmpn);
            }
        }
        //make triggeredRules into a union here!!!!!
        if (triggeredRules.size()==0)
            prev = null;
        else if (triggeredRules.size()==1)
            prev = (BaseNode) triggeredRules.get(0);
        else{
            UnionNode un = new UnionNode(OperationType.Union);
            un.outputrel = (String)node.getArgs().get(0) + "__" + relctr;
            relctr++;
            un.outputattrs = "";
            for (int k = 1; k < node.getArgs().size(); k++)
            {
                un.outputattrs += node.getArgs().get(k)+",";
            }
            un.outputattrs = un.outputattrs.substring(0,un.outputattrs.length()-1);
            
            ArrayList tempArr = new ArrayList();
            for (int i=0; i<triggeredRules.size(); i++){
                BaseNode temp = (BaseNode) triggeredRules.get(i);
                ProjectNode pn = new ProjectNode(OperationType.Project);
                pn.outputrel = (String)node.getArgs().get(0) + "__" + relctr;
                relctr++;
                pn.child = temp;
                pn.child.parent = pn;
                pn.projectCondition = "";
                pn.outputvalues = new ArrayList();
                for (int j=1; j<node.getArgs().size(); j++){                        
                    String temp_attr = ((String)node.getArgs().get(j)).trim();
                    if (temp_attr.startsWith("\"")){                        
                        pn.outputvalues.add(temp_attr);
                        pn.projectCondition += "const"+j+",";
                        pn.outputattrs.add("const"+j);
                    }
                    else{
                        pn.outputvalues.add("\"\"");
                        pn.projectCondition += (String)node.getArgs().get(j) + ",";
                        pn.outputattrs.add((String)node.getArgs().get(j));
                    }
                }
                pn.projectCondition = pn.projectCondition.substring(0,pn.projectCondition.length()-1);
                tempArr.add(pn);
            }
            un.nodesToBeUnioned = tempArr;
    
            prev = un;
        }
        return prev;
    }

    /**
     * Renames the rule n1 to the terms of the call n2. Wherever a head term differs from the call
     * term and is not a quoted constant, the pair of head term and call term is recorded.
     * Node.replace then applies each pair, in order, to the head and every body node, and each
     * node is passed to replacerest with the call's arguments. Example: head anc(X__2, Y__2)
     * called as anc(A, B) gives the pairs X__2 to A and Y__2 to B.
     */
    private static Node unifyNodes(Node n1, Node n2) throws PrometheusException  
    {
        ArrayList pairs = new ArrayList();
        Node n1head = (Node)n1.getArgs().get(0);
        
        // The arity check counts the predicate name too, so both sizes are one more than the
        // attribute counts shown in the message.
        if (n1head.getArgs().size() != n2.getArgs().size())
        {
        	throw new PrometheusException("SYNTAX ERROR:\nThe domain predicate \""+n1head.getArgs().get(0)+"\" has "+(String.valueOf(n1head.getArgs().size()-1))+" attributes, BUT \""+n2.getArgs().get(0)+"\" in the query has ONLY "+(String.valueOf(n2.getArgs().size()-1))+" !!!");
        }
        
        for (int i=0; i<n2.getArgs().size(); i++){
            String temp_n2 = (String) n2.getArgs().get(i);
            String temp_n1head = (String) n1head.getArgs().get(i);
            if (!temp_n1head.equals(temp_n2)){
                if (!temp_n1head.startsWith("\"")) //if not a constant
                {
                    pairs.add(temp_n1head);
                    pairs.add(temp_n2);
                }
            }
        }
        ArrayList results = new ArrayList();
        ArrayList curNodes = new ArrayList();
        for (int j=0; j<n1.getArgs().size(); j++){
            Node temp = (Node)n1.getArgs().get(j);            
            for (int i=0; i<pairs.size(); i+=2){                
                temp.replace((String)pairs.get(i), (String)pairs.get(i+1));
            }
            results = temp.replacerest(n2.getArgs(), results);
            curNodes.add(temp);
        }
        return new Node(OperationType.Rule, curNodes);
    }

    /**
     * Adds the projection for a rule head over prev. Variables keep their names, while a quoted
     * constant becomes a column const<i> with the constant as its value. Example: q(X, "a") gives
     * the condition X,const2. Every head variable must then appear among the attributes retrieved
     * anywhere below prev, or a syntax error is thrown. A null prev gives null.
     */
    private static BaseNode doHead(BaseNode prev, Node rule) throws PrometheusException 
    {
    	if (prev==null){
    		return null;
    	}
        HashSet attrs = new HashSet();
        prev.getAllRetrievedAttr(attrs);
        
        ProjectNode pn = new ProjectNode(OperationType.Project);
        pn.child = prev;
        pn.child.parent = pn;
        pn.outputrel = rule.getArgs().get(0).toString() + "__" + relctr;
        relctr++;
        pn.projectCondition = "";
        pn.outputvalues = new ArrayList();
        pn.outputattrs = new ArrayList();
        for (int i=1; i<rule.getArgs().size(); i++){                        
            String temp_attr = ((String)rule.getArgs().get(i)).trim();
            if (temp_attr.startsWith("\"")){
                pn.outputvalues.add(temp_attr);
                pn.projectCondition += "const"+i+",";
                pn.outputattrs.add("const"+i);
            }
            else{
                pn.outputvalues.add("\"\"");
                pn.projectCondition += (String)rule.getArgs().get(i) + ",";
                pn.outputattrs.add((String)rule.getArgs().get(i));
            }
        }
        pn.projectCondition = pn.projectCondition.substring(0,pn.projectCondition.length()-1);
        
        for (int k = 1; k < rule.getArgs().size(); k++)
        {
            String tmpstr = rule.getArgs().get(k).toString();
            if (!(attrs.contains(tmpstr) || tmpstr.startsWith("\"")))
            {
            	System.out.println("OOOOOOPS "+prev+" "+rule+" "+attrs);
                throw new PrometheusException("SYNTAX ERROR:\nThe attribute \""+tmpstr+"\" is not retrieved in the query body!!!");
            }
        }
        return pn;
    }

    /**
     * Joins the comma-separated names of both lists, trimmed, dropping repeats and keeping
     * first-seen order. Example: "a, b" and "b,c" give a,b,c.
     */
    public static String combineAttrs(String a1, String a2) {
        ArrayList all = new ArrayList();
        
        StringTokenizer st1 = new StringTokenizer(a1,",");
        while (st1.hasMoreTokens()) {
        	String temp = st1.nextToken().trim();
        	if (all.indexOf(temp)<0)
        		all.add(temp);
        }
        
        st1 = new StringTokenizer(a2,",");
        while (st1.hasMoreTokens()) {
        	String temp = st1.nextToken().trim();
        	if (all.indexOf(temp)<0)
        		all.add(temp);
        }
        
        String retval = "";
        for (int i=0; i<all.size(); i++)
        	retval += all.get(i)+",";
        retval = retval.substring(0,retval.length()-1);
        
        return retval;
    }

    /**
     * Builds an equi-join condition on every name seen more than once across both lists, including
     * a repeat within one list. Example: x,y and y,z give l.y=r.y; x,y and x,y give l.x=r.x and
     * l.y=r.y; with no shared name the condition is 1=1.
     */
    public static String findJoinCondition(String i1, String i2) {
        ArrayList all = new ArrayList();
        ArrayList common = new ArrayList();
        StringTokenizer st1 = new StringTokenizer(i1,",");
        while (st1.hasMoreTokens()) {
        	String temp = st1.nextToken().trim();
        	if (all.indexOf(temp)<0)
        		all.add(temp);
        	else
        		common.add(temp);
        }
        
        st1 = new StringTokenizer(i2,",");
        while (st1.hasMoreTokens()) {
        	String temp = st1.nextToken().trim();
        	if (all.indexOf(temp)<0)
        		all.add(temp);
        	else
        		common.add(temp);
        }
        
        String retval = "";
        for (int i=0; i<common.size(); i++)
        	retval += "l."+common.get(i) + "=r."+common.get(i) + " and ";
        // Removes the final " and ", which is five characters long.
        if (retval.length()>5)
        	retval = retval.substring(0,retval.length()-5);
        else 
        	retval = "1=1";
        
        return retval;
    }
}
