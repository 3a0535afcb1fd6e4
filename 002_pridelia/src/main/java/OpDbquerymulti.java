/*
 * Runs each incoming query against one shared database connection and emits all result rows on
 * out_rel, tagging each row with the query that produced it. Queries that arrive before the
 * connection string are buffered. When the connection string arrives, the connection is opened and
 * processBuffer runs the buffered queries in arrival order; after that, on_query passes each new
 * query straight to processTuple. Every output tuple holds the result columns followed by an extra
 * column, named after the first attribute of the query input, containing the query text. The
 * connection stays open across queries until on_final closes it and ends the output with EOS.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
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
 * Operator that iteratively executes a query and passes the results of that query
 * to the output relation.  The purpose of this operator is very similar to the OpDbquery operator but
 * instead of executing a single query to a db, this operator will take in many incoming queries and output
 * the results of each query to the output relation.  There is a special attribute that is added to this
 * operator that corresponds to the input query from which each tuple was derived.
 */

public class OpDbquerymulti extends Operator
{
  /**
   * Per-transaction state guarded by the state lock; conn is shared by every query in the
   * transaction.
   */
  private class State implements OperatorState
  {
    public OutputArg out;
    public String  connStr,
            username,
            password,
            query,
            queryAttr;
    /**
     * Query strings received before a connection string, kept in arrival order.
     */
    public ArrayList buffer;
    public Connection conn;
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

  public void on_creation(LoadedPlan plan) throws OperatorException
  { PrideliaSystem.resolveDbDrivers(); }

  public void on_init(Transaction   tr,
                      InputArgSet   inputs,
                      OutputArgSet  outputs) throws OperatorException
  {
    State s = new State();
    s.out = outputs.getArg("out_rel");
    s.connStr = null;
    s.conn = null;
    s.query = null;
    s.buffer = new ArrayList();
    // Unlike OpDbquery, the default here is false, so a failing query aborts processing unless the
    // registry enables EOS-on-exception.
    s.eosUponSqlException=getRegistryValueAsBoolean("dbquery/eos_on_exception",false);
    createState(tr, s);
 }

  public void on_conn_str(Transaction tr,
                          InputArg    in) throws OperatorException
  {
    Lock lock = lockState(tr);
    try {
    State s = (State)getLockedState(tr, lock);

    if(s.connStr != null)
      throw new OperatorException("Multiple connect strings recieved - only one is allowed per transaction.");

    Tuple t = (Tuple)in.getObject();
    String url_usr_pass = (t.getValueAtPosition(0)).toString();
    try 
    {//parse connection information
      StringTokenizer strtok = new StringTokenizer(url_usr_pass,OConst.JDBC_DELIM);
      // Adjacent delimiters merge, so each of the three fields must be non-empty; too few tokens
      // is reported as a format error.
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
    

    
    // Opened once and reused for every query in the transaction until on_final closes it.
    s.conn = OUtil.getConnection(s.connStr, 
                                 s.username, 
                                 s.password,
                                 getRegistryValueAsString("database-path",""));
    
    // Runs the queries buffered so far; an empty buffer does nothing.
    processBuffer(tr, s);

    } finally {
      unlockState(tr,lock);
    }
  }

  public void on_conn_str_EOS(Transaction tr)
  { return; }
  
  public void on_query(Transaction tr,
                       InputArg    in) throws OperatorException
  {
    Lock lock = lockState(tr);
    try {
    State s = (State)getLockedState(tr, lock);

    Tuple t = (Tuple)in.getObject();
    // Refreshed from every query tuple, so buffered queries get whatever name is current when they
    // finally run.
    s.queryAttr = t.getAttrList().nameList()[0];
    String queryS = (t.getValueAtPosition(0)).toString();


    // Once a connection string has been received, queries run at once; before that they are only
    // buffered.
    if(s.connStr != null)
      processTuple(tr, s, queryS);
    else
      s.buffer.add(queryS);

    } finally {
      unlockState(tr,lock);
    }
  }
  
  public void on_query_EOS(Transaction tr)
  { return;  }

  public void processTuple(Transaction tr, State s, String query)
    throws OperatorException
  {
    try
    {
      Statement stmt = s.conn.createStatement();
      ResultSet rset = null;

      try 
      {
        log(4,
            "Executing query: ["+query+"].");
        rset = stmt.executeQuery(query);
        log(4,
            "Query successfully executed.");
      }
      catch(SQLException sql_exc)
      {
        // The shared connection stays open here. With eosUponSqlException the failed query yields
        // no rows, and later queries still run on the same connection.
        String sql_state=sql_exc.getSQLState();
        log(2,"Warning: SQL state code: ["+sql_state+"] returned.");
        if (s.eosUponSqlException) {
            log(0,"Not throwing exception due to SQL error.  Returning EOS instead.");
            return;
        }
        log(0,"Throwing exception due to SQL error.");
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
            a_list.add(new Attr(name, AttrType.convertJdbcToPrideliaType(jdbcType)));
          }
        //handle the special query attribute
        a_list.add(new Attr(s.queryAttr,"char"));
        
        AttrList schema = new AttrList(a_list); 

        Tuple t = null;
        int cnt = 0;
        while(rset.next())
          {
            t = new Tuple(schema);
            // One slot more than the result columns, for the query text: a two-column result gives
            // three values, the last being the query.
            Object[] nr_rows = new Object[nr_cols+1];
            for(int i = 1; i <= nr_cols; i++)
              {
                // JDBC columns are numbered from 1 while the array starts at 0.
                nr_rows[i-1] = rset.getString(i) ;
              } 
            //add the query to the last column of each tuple
            nr_rows[nr_cols] = query;
            t.setValues(nr_rows);
            s.out.putObject(tr, t);
            cnt++;
            if((cnt%OConst.BULK_LOG_EVERY)==0)
              log(4, "Processed ["+cnt+"] tuples.");      
          }
        
        log(4, "Finished processing ["+cnt+"] tuples.");


      rset.close();
      stmt.close();
    }
    catch(Exception e)
    { throw new OperatorException(e, "Database processing error during query ["
                                  +query+"]: "
                                  +e.getMessage()+" "
                                  +PrideliaUtil.throwableTraceToString(e)); }
    
  }

  private void processBuffer(Transaction tr, State s)
    throws OperatorException
  {
    Object[] queries = s.buffer.toArray();
    
    for(int i = 0; i < queries.length; i++)
    {
      processTuple(tr, s, (String)queries[i]);
    }  
    // Once the buffer is cleared, later queries reach processTuple only through on_query.
    s.buffer.clear();
  }

  public void on_final(Transaction tr)
    throws OperatorException
  {
    Lock lock = lockState(tr);
    State s = (State)getLockedState(tr, lock);
    try {
      // conn is null if no connection string arrived; buffered queries then never run and only EOS
      // is sent.
      if (s.conn != null)
        s.conn.close();
    } catch (SQLException sql_exc) {
        String sql_state = sql_exc.getSQLState();
        log(2,"Warning: SQL state code: ["+sql_state+"] returned.");
        // In both branches a close failure is only logged, and EOS is still sent before the method
        // returns.
        if (s.eosUponSqlException) {
          log(0,"Not throwing exception due to SQL error.  Returning EOS instead.");
          s.out.putEOS(tr);
          unlockState(tr,lock);
          return;
        }
        log(0,"Throwing exception due to SQL error.");
      }
    s.out.putEOS(tr);
    unlockState(tr,lock);
  }
}
