package pridelia.tools.client;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.TreeMap;

import pridelia.api.AdapterSet;
import pridelia.api.DatafileImportException;
import pridelia.api.Executor;
import pridelia.api.InputAdapter;
import pridelia.api.InputAdapterSet;
import pridelia.api.LoadedPlan;
import pridelia.api.OutputAdapter;
import pridelia.api.OutputAdapterSet;
import pridelia.api.PlanImage;
import pridelia.api.Relation;
import pridelia.api.StreamableDataObject;
import pridelia.api.PrideliaException;
import pridelia.api.PrideliaSystem;
import pridelia.api.ToolObject;
import pridelia.api.Transaction;
import pridelia.api.Tuple;
import pridelia.executor.pool.PErr;
import pridelia.executor.pool.POpStat;
import pridelia.executor.pool.PSysUtil;
import pridelia.executor.pool.PoolLoadedPlan;
import pridelia.executor.pool.PoolOpManager;
import pridelia.executor.pool.StreamableGroup;
import pridelia.tools.util.ImageLoader;

/**
 * Command-line version of the dataflow agent plan execution client.
 *
 */

public class CommandLineClient extends ToolObject
{

  /*
   *  CLASS CONSTANTS
   */

  // tool info

  private static String m_tnm =
      "PRIDELIA";
  private static String m_tds =
      "client for streaming dataflow agent plan execution system.";
  private static String m_tuse =
      "USAGE:\n" +
      "  java pridelia.tools.client.CommandLineClient <plan file> [data file] [repeat]\n" +
      "\n" +
      "NOTES:\n"  +
      "  - Only specify the basename of the plan file.\n" +
      "  - Data file specification is optional.  If omitted, data file will\n" +
      "    be based on the plan name.\n" +
      "  - Repeat is the number of runs of the plan (default 1).\n" +
      "\n" +
      "EXAMPLE:\n" +
      "  To execute 'agent.plan' with 'agent.data':\n" +
      "    % java pridelia.tools.client.CommandLineClient agent\n" +
      "\n" +
      "  To execute 'agent.plan' with 'test.data':\n" +
      "    % java pridelia.tools.client.CommandLineClient agent test.data\n";


  /*
   * ToolObject OVERRIDES
   */

  /** Returns invoked tool's name. */
  public String getToolName() { return m_tnm; }

  /** Returns a brief description of the invoked tool. */
  public String getToolDescription() { return m_tds; }

  /** Returns the usage message for the invoked tool. */
  public String getToolUsage() { return m_tuse; }


  /*
   *  INSTANCE VARIABLES
   */

  // - tool/class based settings
  private int m_repeat;         // number of times to repeat
  private long m_inFirst;       // used for time-to-first calculations
  private long m_outFirst;      // used for time-to-first calculations

  private static String m_str;  // timing summary of the last run
  private static int LDN = 70;  // number of dashes in the stats table rules

  // - parameter system settings
  private boolean m_asap;       // output asap or not
  private boolean m_header;     // print header info or not
  private boolean m_stats;      // save/show stats or not
  private boolean m_pauseBeforeAndAfter;

  // - output conduits
  private PrintWriter m_writer; // for writing output


  /*
   *  CONSTRUCTORS
   */

  public CommandLineClient()
  {
    // set the main thread name
    Thread.currentThread().setName("ClientMain");
  }


  /*
   *  GENERAL PROCEDURE METHODS
   */

  public void prologue(String args[])
  {
    // do common essential initialization
    toolInit(args, 1, 3); // toolObject init

    // # repeat
    m_repeat = (args.length == 3) ? Integer.parseInt(args[2]) : 1 ;

    // - get output options
    m_asap =
        PSysUtil.getRegistry().
        getValueAsBoolean("/system/tools/client/output/asap", true);
    // All three output settings default from the registry: asap on, header on, stats off.
    m_header =
        PSysUtil.getRegistry().
        getValueAsBoolean("/system/tools/client/output/header", true);
    m_stats =
        PSysUtil.getRegistry().
        getValueAsBoolean("/system/tools/client/output/stats", false);

    // - get pauses for instrumentation
    m_pauseBeforeAndAfter =
        PSysUtil.getRegistry().
        getValueAsBoolean("/system/tools/client/pause-before-and-after", false);
  }

  public void epilogue()
  {
    // do cleanup
    toolCleanup();
  }


  /*
   * AGENT OPERATION METHODS
   */

  /** Executes the specified plan on the specified data file. */
  public void execPlan(String planFile, String dataFile) throws Exception
  {
    // do pause pre-run if specified
    if (m_pauseBeforeAndAfter)
    {
      // Blocks until a line is entered on standard input. This gives a pause before loading, for
      // attaching instruments.
      new BufferedReader(new InputStreamReader(System.in)).readLine();
    }

    // get executor
    Executor executor = PrideliaSystem.getExecutor();

    // load plan image
    PlanImage image = null;
    try
    {
      // check use of image
      boolean useImage =
          PSysUtil.getRegistry().
          getValueAsBoolean("/system/tools/client/use-image", false);
      // The use-image registry flag is passed through to decide how the plan file is read. Any
      // failure here is fatal.
      image = ImageLoader.loadImageFromFile(getSystem(), planFile, useImage);
    }
    catch (Exception exc)
    {
      PErr.fatal(new PrideliaException(exc, "Plan I/O failed"),
                 "Error loading plan: " + exc.getMessage()
      );
    }

    // load and run the plan
    try
    {
      // have the executor load the image
      LoadedPlan loadedPlan = executor.loadPlan(image);

      // run the plan
      // - start the session
      loadedPlan.startSession();

      // repeat as specified
      while (m_repeat-- > 0)
      {
        // create a new thread for the client
        Thread thread = new Thread(new Runner(loadedPlan, dataFile, m_stats));
        thread.setName("ClientThread" + m_repeat);
        thread.start();
        // Joining before starting the next Runner keeps the runs from overlapping. They share
        // m_writer, m_inFirst, m_outFirst and m_str on the outer object.
        thread.join(); // join so we can repeat synchronously
        // Printed straight to System.out, and not through m_writer.
        if (m_repeat != 0) System.out.println(m_repeat);
      }

      // - end the session
      loadedPlan.endSession();

      // - wait for the client to finish
      int tuplesProcessed = 0;
      Object firstTupleTime = null;
      loadedPlan.waitUntilDone();

      // - clean up the plan
      loadedPlan.shutdown();

      // do pause post-run if specified
      if (m_pauseBeforeAndAfter)
      {
        new BufferedReader(new InputStreamReader(System.in)).readLine();
      }

      // shutdown the executor
      executor.shutdown();
    }
    catch (Exception exc)
    {
      PErr.fatal(new PrideliaException(exc, "Plan execution failed"),
                 "Error during plan execution: " + exc.getMessage()
      );
    }
  }


  /*
   *  RUNNER
   */
  public class Runner implements Runnable
  {
    private LoadedPlan plan;
    private String dataPath;

    // from outer class
    private boolean m_stats;

    /**
     * The stats flag is copied in when the Runner is built. m_header, m_asap and the timing fields
     * are still read from the outer object.
     */
    public Runner(LoadedPlan plan, String dataPath, boolean stats){
      this.plan = plan;
      this.dataPath = dataPath;
      m_stats = stats;
    }

    public void run(){
      AdapterSet adapters = null;
      InputAdapterSet inAdapterSet = null;

      // init
      adapters = plan.getAdapterSet();
      inAdapterSet = adapters.getInputAdapterSet();

      // - get output adapters
      OutputAdapterSet outAdapterSet =
          adapters.getOutputAdapterSet();

      // - set up inputs from the specified datafile
      Relation[] relations = null;
      ArrayList dataset = new ArrayList();
      try
      {
        relations = Relation.loadFromFile(dataPath);
      }
      catch (DatafileImportException exc)
      {
        PErr.fatal(new PrideliaException(exc, "Data file I/O failed"),
                   "Cannot load relations from datafile [" + dataPath + "]."
        );
        // Only runs if PErr.fatal returns. It keeps execution from reaching the later loop with
        // relations still null.
        System.exit(-1);
      }

      // run the client
      Transaction tx = null;
      try
      {
        // create a transaction for running the client
        tx = plan.createTransaction();
        tx.begin();

        // dump the data in one thread first
        long lastTupleTime = 0L;
        long endTime = 0L;
        m_inFirst = System.currentTimeMillis();
        m_outFirst = 0L;
        InputAdapter put = null;
        java.util.HashSet fed = new java.util.HashSet();

        for (int i = 0; i < relations.length; i++)
        {
          // get the appropriate input adapter
          try
          {
            // The input adapter's name is the plan name and the relation name joined by "_". A
            // relation with no such adapter, or whose lookup throws, is skipped without any error.
            put =
                inAdapterSet.getInputAdapter(plan.getPlanName() + "_" +
                                             relations[i].getName());
          }
          catch (Exception exc)
          {
            put = null;
          }
          // if the adapter found, streams data into it
          if (put != null)
          {
            // insert tuples into input adapter
            Object[] tuples = relations[i].getTupleSet().toArray();
            for (int j = 0; j < tuples.length; j++)
            {
              put.putObject(tx, (Tuple) tuples[j]);
            }
            // send EOS indicator
            put.putEOS(tx);
            fed.add(put);
          }
        }

        // inputs with no relation in the data file still need their EOS
        InputAdapter[] inAdapters = inAdapterSet.getInputAdapters();
        for (int i = 0; (inAdapters != null) && (i < inAdapters.length); i++)
        {
          if (!fed.contains(inAdapters[i]))
          {
            inAdapters[i].putEOS(tx);
          }
        }

        // end the input transaction
        tx.end();

        // read output data from the output adapters

        // choose output writer
        m_writer = new PrintWriter(new FileWriter(FileDescriptor.out));

        // dump each relation separately
        OutputAdapter get = null;
        int curTuple = 0;
        Tuple tuple = null;
        OutputAdapter[] outAdapters =
            outAdapterSet.getOutputAdapters();
        if (outAdapters != null)
        {
          for (int i = 0; i < outAdapters.length; i++)
          {
            // if the adapter found and is not at eos, get next tuple
            get = outAdapters[i];

            // print output relation indicator
            if (m_header)
            {
              println(makeDashesStr());
              println("RELATION: " + get.getName());
              print("   attrs: ");
            }

            // print output tuples
            int iterations = 0;
            // Reads from the same transaction that fed the inputs, until that adapter reports end
            // of stream. Adapters are drained one at a time, in array order.
            while (!get.atEOS(tx))
            {
              // The time to first output is taken on the first object of any adapter.
              if (m_outFirst == 0L)
              {
                if (m_stats) m_outFirst = System.currentTimeMillis();
              }
              lastTupleTime = System.currentTimeMillis();
              StreamableDataObject obj =
                  get.getObject(tx);
              // An object read from an output adapter is either a single Tuple or a
              // StreamableGroup of Tuples. A group prints its attribute header before its own
              // first tuple, so when headers are on, every group repeats the header.
              if (obj instanceof StreamableGroup)
              {
                StreamableGroup group = (StreamableGroup) obj;
                for (int j = 0; j < group.size(); j++)
                {
                  tuple = (Tuple) group.get(j);

                  // print tuple header if required
                  if (j == 0)
                  {
                    if (m_header)
                    {
                      println(tuple.getAttrList().toString());
                      println(makeDashesStr());
                    }
                  }
                  // print tuple
                  println(makeTupleOutputStr(tuple, curTuple));
                  curTuple++;
                }

              }

              else
              {
                tuple = (Tuple) obj;

                // print tuple header if required
                if (iterations == 0)
                {
                  if (m_header)
                  {
                    println(tuple.getAttrList().toString());
                    println(makeDashesStr());
                  }
                }
                // print tuple
                println(makeTupleOutputStr(tuple, curTuple));
                curTuple++;
              }
              iterations++;
            }
            if (m_header)
            {
              // An adapter that produced nothing still ends the "attrs:" line that was printed
              // with print.
              if (iterations == 0)
              {
                println("");
              }
              println(makeDashesStr());
            }

            // if unbuffered, do needed flush
            if (!m_asap)
            {
              m_writer.flush();
            }
          }
        }

        plan.waitUntilDone();

        // now get the stats info

        if (m_stats)
        {
          long end = System.currentTimeMillis();
          // Time to first stays 0 when there was no output, or when the output timestamp is not
          // later than the input start. Note that m_outFirst is only set when stats are on.
          long timeToFirst = ( ( (curTuple > 0) &&
                                (m_outFirst > m_inFirst ) ) ?
                              (m_outFirst - m_inFirst) : 0L );
          // Measured from the start of input to when the last getObject call began, and not to
          // when that tuple was printed.
          long timeToLast = ( (curTuple > 0) ?
                              (lastTupleTime - m_inFirst) : 0L );
          long timeToEOS = end - m_inFirst;
          m_str = "" + timeToFirst + " " + timeToLast + " " + timeToEOS;
          println("");
          println("RUNTIME STATS: ");

          println(indent() + "* Time to first tuple       = " + timeToFirst +
                  " ms");
          println(indent() + "* Time to last tuple        = " + timeToLast +
                  " ms");
          println(indent() + "* Time to eos               = " + timeToEOS +
                  " ms");
          println(indent() + "* Number of tuples          = " + curTuple);
          println(indent() + "* Avg throughput (ms/tuple) = " +
                  (curTuple > 0 ? ( (lastTupleTime - m_inFirst) / curTuple) : 0L) +
                  " ms");
          println("");
          println("INDIVIDUAL OPERATOR STATS: ");
          PoolOpManager[] managers =
              ((PoolLoadedPlan) plan).getPoolOpManagerSet().getAllManagers();
          println(indent() + makeDashesStr(LDN));
          println(indent() + fit(" Operator ", 18) +
                  fit("| T-Time", 12) +
                  fit("| M-Time", 10) +
                  fit("| D-Time", 12) +
                  fit("| D-Inv", 8) +
                  fit("| D-Time/inv", 13));
          println(indent() + makeDashesStr(LDN));
          // group operator rows by average D-time, printed highest first
          TreeMap timeMap = new TreeMap();
          for (int i = 0; i < managers.length; i++)
          {
            POpStat stats = managers[i].getOpStat();
            // An operator that was never invoked gets an average of 0.0, which avoids dividing by
            // zero. It also groups all such operators under one key, so they print last.
            Double dTimeAve = new Double( (stats.getDInvokes() == 0) ?
                                         0.0 :
                                         ( (double) stats.getDTime() /
                                          stats.getDInvokes()));
            String row = fit(" " + managers[i].getInstanceName(), 18) +
                    fit("| " + stats.getTotalTime() + " ms", 12) +
                    fit("| " + stats.getMTime() + " ms", 10) +
                    fit("| " + stats.getDTime() + " ms", 12) +
                    fit("| " + stats.getDInvokes(), 8) +
                    fit("| " + precise(dTimeAve.doubleValue(), 1) + " ms", 12);
            // Several operators can have the same average, so each key holds a list of rows and
            // does not map to a single row.
            ArrayList stringList = (ArrayList) timeMap.get(dTimeAve);
            if (stringList == null)
            {
              stringList = new ArrayList();
              timeMap.put(dTimeAve, stringList);
            }
            stringList.add(row);
          }

          Object[] lists = timeMap.values().toArray();
          // TreeMap keeps its keys in ascending order, so walking the values array backwards
          // prints the rows with the highest average D-time first. Rows that share the same
          // average keep the order in which the managers were listed.
          for (int i = lists.length - 1; i >= 0; i--)
          {
            ArrayList a = (ArrayList) lists[i];
            for (int j = 0; j < a.size(); j++)
            {
              println(indent() + ( (String) a.get(j)));

            }
          }

          println(indent() + makeDashesStr(LDN));
        }

        // if unbuffered, do needed flush
        if (!m_asap)
        {
          m_writer.flush();
        }
      }
      catch (Exception exc)
      {
        PErr.fatal(new PrideliaException(exc, "Plan execution failed"),
                   "Error during plan execution: " + exc.getMessage()
        );
      }
    }
  }

  protected double precise(double number, int decimalPlaces){
    // The factor is 10 to the power decimalPlaces. With one place, 3.47 * 10 = 34.7, cast to
    // int 34, divided by 10 gives 3.4. The int cast truncates toward zero and does not round, so
    // -3.47 gives -3.4.
    int factor = (int) Math.pow(10, decimalPlaces);
    return ((double) ((int) (number * factor)))/factor;
  }

  protected String indent() { return "  "; }

  protected String fit(String str, int len)
  {
    String ret = "";
    int strLen = str.length();
    if (strLen < len)
    {
      ret = str;
      for (int i = strLen; i < len; i++)
      {
        ret += " ";
      }
    }
    else
    {
      // A string of len characters or more is cut to len characters; a shorter string is padded
      // with spaces to exactly len.
      ret = str.substring(0, len);
    }
    return ret;
  }

  protected String flushOutputStr(String str)
  {
    System.out.println(str);
    return "";
  }

  protected void println(String str) {
    m_writer.println(str);
    if ( m_asap ) m_writer.flush();
  }
  protected void print(String str) {
    m_writer.print(str);
    if ( m_asap ) m_writer.flush();
  }

  private String makeDashesStr()
  {
    return "----------------------------------------------";
  }

  private String makeDashesStr(int num)
  {
    String ret = "";
    for (int i = 0; i < num; i++)
    {
      ret += "-";
    }
    return ret;
  }


  /*
   * TUPLE PROCESSING METHODS
   */

  /** Generates the output line for the specified tuple. */
  protected String makeTupleOutputStr(Tuple tuple, int tNum)
  {
    String ret = "";

    // if indicated, write elapsed time and tuple number
    if (m_stats)
    {
      // The elapsed time since input began is padded with zeros to five digits, so 950 shows as
      // "00950" and 12000 as "12000".
      long curTime = System.currentTimeMillis() - m_inFirst;
      ret +=
          ( ret +
            "@" +
            String.format("%05d", curTime) + ":" + tNum +
            " -- " + tuple.toString()
            );
    }
    else
    {
      ret += "" + ret + tuple.toString();
    }

    // return string
    return ret;
  }


  /*
   * MAIN METHOD
   */

  public static void main(String[] argv) throws Exception
  {
    // create the tool object
    CommandLineClient tool = new CommandLineClient();

    // initialize tool
    tool.prologue(argv);

    // load and execute plan
    tool.execPlan(argv[0], ( (argv.length == 1) ?
                            ( argv[0] + ".data" ) :
                            ( argv[1] ) ) );

    // do epilogue
    tool.epilogue();
  }
}
