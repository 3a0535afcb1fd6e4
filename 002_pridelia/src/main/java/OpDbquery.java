/*
 * Runs one SQL query and emits its result rows as tuples on out_rel. The query text and the
 * connection string arrive on separate inputs in either order, and whichever handler receives the
 * second of them calls processBuffer. processBuffer opens a connection, executes the query,
 * derives the output schema from the result set's column names and JDBC types, sends each row as a
 * tuple of strings, and closes what it opened. on_final then ends the output with EOS, including
 * after an SQL failure that was swallowed because of the eos_on_exception registry setting.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

import pridelia.api.Attr;
import pridelia.api.AttrList;
import pridelia.api.AttrType;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.LoadedPlan;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.PrideliaSystem;
import pridelia.api.PrideliaUtil;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

/*
 * Operator that executes a query and passes the results of that query
 * to the output relation.
 */

public class OpDbquery extends Operator
{
  /**
   * Per-transaction state, read and changed only while the state lock is held.
   */
  private class State implements OperatorState
  {
    public OutputArg out;
    public String connStr,
           username,
           password,
           query;
    /**
     * Defaults to true here, so a failing query ends the output empty unless the registry says
     * otherwise.
     */
    public boolean eosUponSqlException;
  }

  public QueueDesc[] getInputs()
  { return new QueueDesc[] 
    { 
     new QueueDesc("query", 1), 
     new QueueDesc("conn_str", 1),
    }; }

  public QueueDesc[] getOutputs()
  { return new QueueDesc[] 
    { 
     new QueueDesc("out_rel", 1)
    }; }

  /**
   * Database drivers are resolved once when the plan is loaded, not for each transaction.
   */
  public void on_creation(LoadedPlan plan) throws OperatorException
  { PrideliaSystem.resolveDbDrivers(); }

  public void on_init(Transaction   tr,
                      InputArgSet   inputs,
                      OutputArgSet  outputs) throws OperatorException
  {
    State s = new State();
    s.out = outputs.getArg("out_rel");
    s.connStr = null;
    s.query = null;
    //this registry setting determines whether an sql exception ends the
    //output with EOS instead of being thrown
    s.eosUponSqlException=getRegistryValueAsBoolean("dbquery/eos_on_exception",true);
    createState(tr, s);
 }

  public void on_conn_str(Transaction tr,
                          InputArg    in) throws OperatorException
  {
    Lock lock = lockState(tr);
    // The finally block releases the lock even when parsing or the query throws.
    try {
    State s = (State)getLockedState(tr, lock);

    if(s.connStr != null)
      throw new OperatorException("Multiple connect strings recieved - only one is allowed per transaction.");

    Tuple t = (Tuple)in.getObject();
    String url_usr_pass = (t.getValueAtPosition(0)).toString();

    try 
    {//parse connection information
      // Adjacent delimiters count as one, so url, username and password must each be non-empty;
      // fewer than three tokens makes nextToken throw, which is reported as a format error.
      StringTokenizer strtok = new StringTokenizer(url_usr_pass,OConst.JDBC_DELIM);
      s.connStr = strtok.nextToken();
      s.username = strtok.nextToken();
      s.password = strtok.nextToken();	
    }
    catch(Exception e)
    { 
      throw new OperatorException(
				"Format of connection string is incorrect.  Format should be [url"+
				     OConst.JDBC_DELIM+"username"+OConst.JDBC_DELIM+"password]");
    }
    
    // If the query arrived first, both pieces are now present and the query runs immediately.
    if(s.query != null)
    { 
      processBuffer(tr, s);
    }

    } finally {
      unlockState(tr,lock);
    }
  }

  public void on_conn_str_EOS(Transaction tr)
  { return;  }
  
  public void on_query(Transaction tr,
                       InputArg    in) throws OperatorException
  {
    Lock lock = lockState(tr);
    try {
    State s = (State)getLockedState(tr, lock);

    // A second query or connection string is rejected before processBuffer, so it runs at most
    // once per transaction.
    if(s.query != null)
      throw new OperatorException("Multiple queries recieved - only one is allowed per transaction.");
    else
    {
      Tuple t = (Tuple)in.getObject();
      s.query = (t.getValueAtPosition(0)).toString();
    }

    if(s.connStr != null)
    { 
      processBuffer(tr, s);
    }

    } finally {
      unlockState(tr,lock);
    }
  }
  
  public void on_query_EOS(Transaction tr)
  { return;  }

  public void processBuffer(Transaction tr, State s)
    throws OperatorException
  {
    try
    {
      // The connection is opened here and closed at the end of this call, so it serves just this
      // one query.
      Connection conn = OUtil.getConnection(s.connStr, 
                                            s.username, 
                                            s.password,
                                            getRegistryValueAsString("database-path",""));

      Statement stmt = conn.createStatement();
      ResultSet rset = null;

      try 
      {
        log(4,
            "Executing query: ["+s.query+"].");
        rset = stmt.executeQuery(s.query);
        log(4,
            "Query successfully executed.");
      }
      catch(SQLException sql_exc)
      {
        // On failure the statement and connection are closed before deciding. With
        // eosUponSqlException the method returns with nothing emitted, and on_final still sends
        // EOS, so downstream sees an empty relation.
        String sql_state=sql_exc.getSQLState();
        log(2,"Warning: SQL state code: ["+sql_state+"] returned.");
        stmt.close();
        conn.close();
        if (s.eosUponSqlException) {
            log(0,"Not throwing exception due to SQL error.  Returning EOS instead.");
            return;
        }
        log(0,"Throwing exception due to SQL error.");
        // The outer catch wraps the rethrown exception with the query text and its stack trace.
        throw sql_exc;
      }


      ResultSetMetaData rsMD = null;
      rsMD = rset.getMetaData();

      int nr_cols = rsMD.getColumnCount();      
      Vector a_list = new Vector();
      for(int i = 1; i <= nr_cols; i++)
      {
        
        String name = rsMD.getColumnName(i);
        int jdbcType = rsMD.getColumnType(i);
        // Column types are converted for the schema, but every value below is read with getString,
        // so the tuples carry strings.
        a_list.add(new Attr(name, AttrType.convertJdbcToPrideliaType(jdbcType)));
      }

      AttrList schema = new AttrList(a_list); 

      Tuple t = null;
      int cnt = 0;
      
      while(rset.next())
      {
        t = new Tuple(schema);
        Object[] nr_rows = new Object[nr_cols];
        for(int i = 1; i <= nr_cols; i++)
        {
          // JDBC columns are numbered from 1 while the array starts at 0, hence i-1.
          nr_rows[i-1] = rset.getString(i) ;
        } 
        t.setValues(nr_rows);
        s.out.putObject(tr, t);
        cnt++;
        if((cnt%OConst.BULK_LOG_EVERY)==0)
          log(4, "Processed ["+cnt+"] tuples.");      
      }
      
      log(4, "Finished processing ["+cnt+"] tuples.");

      rset.close();
      stmt.close();
      conn.close();
    }
    catch(Exception e)
    { throw new OperatorException(e, "Database processing error during query ["
                                  +s.query+"]: "
                                  +e.getMessage()+" "
                                  +PrideliaUtil.throwableTraceToString(e)); }
  }

  public void on_final(Transaction tr)
    throws OperatorException
  {
    Lock lock = lockState(tr);
    State s = (State)getLockedState(tr, lock);
    // EOS is sent whether or not the query ran, so the output relation is terminated either way.
    s.out.putEOS(tr);
    unlockState(tr,lock);
  }
}
