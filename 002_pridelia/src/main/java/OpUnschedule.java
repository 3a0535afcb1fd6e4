/*
 * Deletes tasks from a task table over JDBC. Each req_task_id tuple carries a task ID, and every
 * ID that is deleted is sent on to ver_task_id. The connect string, username and password each
 * arrive once on their own input. Task tuples that arrive before all three are known wait in
 * taskBuf, and whichever of the three arrives last flushes it. One connection is opened on the
 * first task and reused, each delete is committed separately, and on_final sends the end marker
 * and closes the connection.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

/**
 * Unschedules a task by deleting the referenced task from the
 * task database.
 */
public class OpUnschedule
extends Operator
{
  private class State
  implements OperatorState
  {
  	/**
  	 * Task tuples received before the connect string, username and password are all known.
  	 */
  	public ArrayList taskBuf;
		public String username;
		public String password;
		public String taskTableName;
		public Connection conn;
		public String connStr;
		public boolean scheduleDone;
		/**
		 * Each flag is set when its value arrives, and its handler throws if a second value comes.
		 */
		public boolean usernameDone;
		public boolean passwordDone;
		public boolean connDone;
		public OutputArg out;
	}	

  public QueueDesc[] getInputs()
  {
    return new QueueDesc[] { new QueueDesc("req_task_id", 1), 
			     new QueueDesc("conn_str", 1), 
			     new QueueDesc("username", 1), 
			     new QueueDesc("password", 1) };
  }

  public QueueDesc[] getOutputs()
  { 
  	return (new QueueDesc[] { new QueueDesc("ver_task_id", 1) });
	}

  public void on_init(Transaction trans, InputArgSet in, OutputArgSet out) 
  throws OperatorException
  {
  	State local = new State();

    local.taskBuf   = new ArrayList();
    local.password  = null;
    local.username  = null;
    local.conn      = null;
    local.connDone  = false;
    local.passwordDone = false;
    local.usernameDone = false;
    local.out = out.getArg("ver_task_id");
    // Loads the driver class named in the registry so that DriverManager can find it when
    // processTuple first connects.
    OUtil.resolveJdbcDriverClass(
    	getRegistryValueAsString(OConst.rJdbcDriver, OConst.rdJdbcDriver));
    local.taskTableName = getRegistryValueAsString
			(OConst.rTaskTableName, OConst.rdTaskTableName);

    Lock lock = lockState(trans);
    setState(trans, lock, local);
    unlockState(trans, lock);
  }

  public void on_req_task_id(Transaction trans, InputArg input)
  throws OperatorException
  {
    Lock lock = lockState(trans);
    State local = (State)getLockedState(trans, lock);

    Tuple t = OUtil.getTuple(input);

    // A task can be deleted only once all three connection values are known; otherwise it waits
    // for the last of them.
    if(local.usernameDone && local.passwordDone && local.connDone)
      processTuple(trans, local, t);
    else
    	local.taskBuf.add(t);
    unlockState(trans, lock);
  }

  public void on_req_task_id_EOS(Transaction trans)
  throws OperatorException 
  {
  }

  public void on_conn_str(Transaction trans, InputArg arg)
  throws OperatorException
  {
		Tuple t = OUtil.getTuple(arg);

		Lock lock = lockState(trans);
		State local = (State)getLockedState(trans, lock);

		// A second connect string is rejected rather than replacing the first.
		if (local.connDone)
    	throw new OperatorException("Multiple connect strings recieved.");

		local.connDone = true;
		local.connStr = t.getValueAtPosition(0).toString();

		// If the username and password are already here, this value completes the set, so any
		// waiting tasks are processed now.
		if(local.usernameDone && local.passwordDone && local.taskBuf.size() > 0)
			processBuffer(trans, local);

		unlockState(trans, lock);
  }

  public void on_conn_str_EOS(Transaction trans)
  throws OperatorException
  {}

  public void on_username(Transaction trans, InputArg arg)
  throws OperatorException
  {
		Tuple t = OUtil.getTuple(arg);

		Lock lock = lockState(trans);
		State local = (State)getLockedState(trans, lock);

    if(local.usernameDone)
      throw new OperatorException("Multiple usernames recieved.");
      
		local.usernameDone = true;
    local.username = t.getValueAtPosition(0).toString();
    
    if(local.connDone && local.passwordDone && local.taskBuf.size() > 0)
      processBuffer(trans, local);

		unlockState(trans, lock);
  }

  public void on_username_EOS(Transaction trans)
  throws OperatorException
  {}

  public void on_password(Transaction trans, InputArg arg)
  throws OperatorException
  {
    Tuple t = OUtil.getTuple(arg);

		Lock lock = lockState(trans);
		State local = (State)getLockedState(trans, lock);

    if(local.passwordDone)
      throw new OperatorException("Multiple passwords recieved.");
      
		local.passwordDone = true;
    local.password = t.getValueAtPosition(0).toString();

    if(local.connDone && local.usernameDone && local.taskBuf.size() > 0)
      processBuffer(trans, local);

		unlockState(trans, lock);
  }

	public void on_password_EOS(Transaction trans)
  {}

  public void on_final(Transaction trans)
  throws OperatorException
  {
    Lock lock = lockState(trans);
		State local = (State)getLockedState(trans, lock);

		local.out.putEOS(trans);
		// A connection exists only if at least one task was processed; a failure to close it is
		// printed and does not stop on_final.
		if (local.conn != null) {
			try {
				local.conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			local.conn = null;
		}

    unlockState(trans, lock);
  }

  private void processBuffer(Transaction trans, State local)
  throws OperatorException
  {
  	for(int i = 0; i < local.taskBuf.size(); i++)
  		processTuple(trans, local, (Tuple)local.taskBuf.get(i));
  }

  private void processTuple(Transaction trans, State local, Tuple t)
  throws OperatorException
  {
    // Opened on the first task; auto-commit is turned off so that the commit below ends each
    // delete on its own.
    if(local.conn == null)
    {
      try
      {
				local.conn = DriverManager.getConnection
					(local.connStr, local.username, local.password);
				local.conn.setAutoCommit(false);
      }
      catch(Exception e)
      { throw new OperatorException("Could not get connection to [" +
			    local.connStr + "]"); }
    }

    int taskID = -1;
    String temp = t.getValueAtPosition(0).toString();

    // Only a parsed int goes into the SQL text. For the input "42" the statement is delete from
    // <table> where task_id = 42.
    try
    { taskID = Integer.parseInt(temp); } 
    catch(Exception e)
    { throw new OperatorException("The task ID [" + temp + "] is not valid."); }

		try
    {
			Statement stmt = local.conn.createStatement();

			String query = "delete from " + local.taskTableName + " where task_id = " +
						taskID;
			log(3, "Deleting task [" + taskID + "] from task database.");

			stmt.executeUpdate(query);
			stmt.close();
			local.conn.commit();

			// The sent ID is built from the parsed int, so the input "042" goes out as "42".
			Tuple out = new Tuple("task_id char", ("" + taskID));
			local.out.putObject(trans, out);
		}
		catch(Exception e)
    { 
			e.printStackTrace();
			// A failure in the delete, close or commit is printed and rethrown, and the commit is
			// skipped for this task.
			throw new OperatorException
						("Unable to delete task [" + taskID + "] from task database."); 
		}
	}
}
