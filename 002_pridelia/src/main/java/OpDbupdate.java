/*
 * Runs one SQL update over JDBC. The statement text and the connection details arrive on two
 * separate input queues. A State object created in on_init holds the parsed connection string, the
 * open Connection, the query and a running count, and the handlers change it under the state lock.
 * Whichever of on_conn_str and on_query completes the pair calls executeUpdate, so the inputs may
 * arrive in either order. Each queue accepts one value and rejects a second, and on_final logs the
 * count.
 */
import java.sql.Connection;
import java.sql.Statement;
import java.util.StringTokenizer;

import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.PrideliaSystem;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class OpDbupdate extends Operator {
  private class State implements OperatorState {
    public int count;
    public String username;
    public String password;
    public String connStr;
    public String query;
    public Connection conn; // We create one connection for the duration of this op in this state
  }

  public QueueDesc[] getInputs() {
    return new QueueDesc[] {
      new QueueDesc("query", 1),
      new QueueDesc("conn_str", 1)
    };
  }

  public QueueDesc[] getOutputs() {
    return null; // connects to destination
  }

  public void on_init(Transaction xtn, InputArgSet iargs, OutputArgSet oargs)
                                      throws OperatorException {
    // Only count needs setting; every other field starts null, and the handlers treat null as not
    // received yet.
    State st = new State();
    st.count = 0;
    Lock lock = lockState(xtn);
    setState(xtn, lock, st);
    unlockState(xtn, lock);
  }

  /**
   * Holds the state lock across parsing, connecting and the update, and the finally releases it
   * even when any of them throws.
   */
  public void on_conn_str(Transaction xtn, InputArg x)
                                      throws OperatorException {
    Lock lock = lockState(xtn);
    try {
    State st = (State)getLockedState(xtn, lock);
    // A non-null connStr means an earlier connection string was already parsed, even if connecting
    // then failed, so a second one is rejected.
    if (st.connStr != null) {
      throw new OperatorException("Multiple connect strings recieved - only one is allowed per transaction.");
    }
    Tuple tup = (Tuple)x.getObject();
    String str = tup.getValueAtPosition(0).toString();
    // Split the connection string into url, username and password, then connect;
    // the update runs as soon as a query is also available.
    try {
      // StringTokenizer treats each character of JDBC_DELIM as a separator and skips empty tokens.
      // Fewer than three tokens makes nextToken throw, which the catch turns into the format
      // error, and tokens past the third are ignored; with delimiter D, urlDuserDpw gives url,
      // user and pw, but urlDuser fails on the password.
      StringTokenizer st2 = new StringTokenizer(str, OConst.JDBC_DELIM);
      st.connStr = st2.nextToken();
      st.username = st2.nextToken();
      st.password = st2.nextToken();
    } catch (Exception e) {
      throw new OperatorException("Format of connection string is incorrect.  Format should be [url"
                                + OConst.JDBC_DELIM + "username" + OConst.JDBC_DELIM + "password]");
    }
    connect(st);
    // The query may have arrived first, when on_query skipped the update because conn was still
    // null, so it is run here.
    if (st.query != null) {
      executeUpdate(st, xtn);
    }
    } finally {
      unlockState(xtn, lock);
    }
  }

  public void on_conn_str_EOS(Transaction xtn) {
  }

  public void on_query(Transaction xtn, InputArg x)
                                      throws OperatorException {
    Lock lock = lockState(xtn);
    State st = (State)getLockedState(xtn, lock);
    // Only the first query is kept; a second one throws.
    if (st.query == null) {
      Tuple tup = (Tuple)x.getObject();
      st.query = tup.getValueAtPosition(0).toString();
      try {
        // A null conn means the connection string has not been handled yet; on_conn_str will run
        // the update once it connects.
        if (st.conn != null) {
          executeUpdate(st, xtn);
        }
      } finally {
        //-- Now release the lock --//
        unlockState(xtn, lock);
      }
    } else {
      // The lock is released before throwing because this branch sits outside the try/finally
      // above.
      unlockState(xtn, lock);
      throw new OperatorException("ERROR: OpDbUpdate; multiple input for query " + st.query);
    }
  }

  public void on_query_EOS(Transaction xtn) {
  }

  //--------------------------------------------------------------------------//

  public void connect(State st)
                                      throws OperatorException {
    // Drivers are resolved before each connection attempt, and any failure, including a driver or
    // login error, is rethrown as an OperatorException so the calling handler's finally still
    // unlocks the state.
    try {
      PrideliaSystem.resolveDbDrivers();
      st.conn = OUtil.getConnection(st.connStr, st.username, st.password, getRegistryValueAsString("database-path", ""));
    } catch (Exception e) {
      throw new OperatorException("ERROR:OpDbUpdate; " + e.toString());
    }
  }

  /**
   * Requires both conn and query to be set. It runs the query once, counts it if it is an insert,
   * and closes the statement and the connection in st.conn whether or not the update succeeds.
   */
  public void executeUpdate(State st, Transaction xtn)
                                      throws OperatorException {
    Statement stmt = null;
    try {
      // Now create a statement and spit out our request
      stmt = st.conn.createStatement();
      stmt.executeUpdate(st.query);
      // Only lower-case queries that start with "insert" are counted.
      if (st.query.startsWith("insert")) {
        st.count++;
        // A progress line is logged only when count lands on a multiple of BULK_LOG_EVERY, not for
        // every counted insert.
        if (st.count % OConst.BULK_LOG_EVERY == 0) {
          log(4, "Updated [" + st.count + "] rows.");
        }
      }
      // Clean up
      stmt.close();
      st.conn.close();
    } catch (Exception e) {
      throw new OperatorException("ERROR:OpDbUpdate; for query " + st.query + e.toString());
    } finally {
      // The finally repeats both closes with errors ignored, so the statement and connection are
      // released even when the update throws; closing an already closed JDBC Statement or
      // Connection has no effect.
      try {
        if (stmt != null) stmt.close();
      } catch (Exception ignored) {
      }
      try {
        st.conn.close();
      } catch (Exception ignored) {
      }
    }
  }

  public void on_final(Transaction xtn)
                                      throws OperatorException {
    // Reads the state without taking the lock; count holds the insert queries counted by
    // executeUpdate.
    State st = (State)getState(xtn);
    // Just print off a count of the # rows we've inserted.
    log(4, "Finished updating [" + st.count + "] rows.");
  }
}
