/*
 * Records schedules in a task table over JDBC and emits the task_id given to each one. Schedule
 * tuples are buffered until the conn_str queue supplies connection details; after that, buffered
 * and later schedules go through processTuple in arrival order. processTuple opens the connection
 * on first use, creates the task table if it is missing, picks max(task_id)+1, inserts and
 * commits, then outputs the id. The name queue is accepted and ignored. on_final sends EOS and
 * closes the connection.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.JdbcConnInfo;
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
*
* This operator takes each schedule, inserts it into the task 
* database under a new task_id and outputs that task_id.
*
*/

public class OpSchedule extends Operator {

	public OpSchedule() {}

	public QueueDesc[] getInputs() {
		return new QueueDesc[] { new QueueDesc("name", 1),
								 new QueueDesc("schedule", 1),
								 new QueueDesc("conn_str", 1)};
	}

	public QueueDesc[] getOutputs() {
		return new QueueDesc[] { new QueueDesc("task_id", 1) };
	}

	public void on_init(Transaction t, InputArgSet in_args, 
						OutputArgSet out_args) throws OperatorException {
		State s = new State();
		
		s.scheduleBuf = new ArrayList();
		s.password = null;
		s.username = null;
		s.conn = null;
		s.connDone = false;
		s.schedDone = false;
		s.out = out_args.getArg("task_id");
		s.jci = null;
		
		// The driver class and the task table name come from registry values with defaults from
		// OConst; the driver is resolved before any connection is opened.
		OUtil.resolveJdbcDriverClass(getRegistryValueAsString(OConst.rJdbcDriver,
														OConst
														.rdJdbcDriver));
		s.taskTableName = getRegistryValueAsString(OConst.rTaskTableName,
													OConst.rdTaskTableName);
														
		Lock os = lockState(t);
		setState(t, os, s);
		unlockState(t, os);
	} 

	public void on_name(Transaction t, InputArg port) throws OperatorException {
	}

	public void on_name_EOS(Transaction t) throws OperatorException {
	}

	/**
	 * A schedule goes straight to the database once the connect string is known; before that it
	 * waits in scheduleBuf.
	 */
	public void on_schedule(Transaction t, InputArg port) throws OperatorException {
		Lock os = lockState(t);
		State s = (State)getLockedState(t, os);

		Tuple data = OUtil.getTuple(port);
		if (s.connDone) {
			processTuple(t, s, data);
		} else {
			s.scheduleBuf.add(data);
		}
		s.schedDone = true;
		unlockState(t, os);
	}
	
	public void on_schedule_EOS(Transaction t) throws OperatorException {	}

	/**
	 * Only one connect string is allowed; its first value is parsed into JdbcConnInfo, and then
	 * any buffered schedules are written.
	 */
	public void on_conn_str(Transaction t, InputArg port) throws OperatorException {
		Tuple data = OUtil.getTuple(port);
		Lock os = lockState(t);
		State s = (State)getLockedState(t, os);
		if (s.connDone == true) 
			throw new OperatorException("Multiple connect strings " +
										"recieved.");
		String conn_str = data.getValueAtPosition(0).toString();
		try {
			s.jci = new JdbcConnInfo(conn_str);
			if (s.scheduleBuf.size() > 0) processBuffer(t, s);
			// connDone is set only after the buffer is flushed. If parsing or processing fails,
			// the exception is printed and an OperatorException is thrown.
			s.connDone = true;
		} catch (Exception ual) {
			ual.printStackTrace();
			unlockState(t, os);
			throw new OperatorException("Unable to process connect string " +
										"or buffered schedules.");
		}
		unlockState(t, os);
	}
	
	public void on_conn_str_EOS(Transaction t) throws OperatorException {
	}
	
	/**
	 * EOS is sent first; a failure while closing the connection is printed and ignored.
	 */
	public void on_final(Transaction t) throws OperatorException {
		Lock os = lockState(t);
		State s = (State)getLockedState(t, os);
		s.out.putEOS(t);
		if (s.conn != null) {
			try {
				s.conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			s.conn = null;
		}
		unlockState(t, os);
	} 

	////////////////////////////////////////////////////////
	private class State implements OperatorState {
		/**
		 * Schedule tuples waiting for the connect string, in arrival order.
		 */
		public ArrayList scheduleBuf;
		public String username;
		public String password;
		/**
		 * Open connection; null until the first schedule is written and again after on_final.
		 */
		public Connection conn;
		public String taskTableName;
		/**
		 * connDone becomes true once the connect string is parsed and the buffer flushed; it
		 * decides whether new schedules are written or buffered.
		 */
		public boolean schedDone, usernameDone, passwordDone, connDone;
		public OutputArg out;
		/**
		 * Parsed URL, user name and password used to open the connection.
		 */
		public JdbcConnInfo jci;
	}

	private void processBuffer
		(Transaction t, State s) throws OperatorException {

		for (int i = 0; i < s.scheduleBuf.size(); i++) {
			Tuple data = (Tuple)s.scheduleBuf.get(i);
			processTuple(t, s, data);
		}
	}
	
	private void processTuple
		(Transaction t, State s, Tuple data) throws OperatorException {
		
		// The connection is opened lazily, once, and then reused; auto-commit is turned off so
		// each insert is committed explicitly below.
		if (s.conn == null) {
			try {
				s.conn = DriverManager.getConnection
							(s.jci.getUrl(),
							 s.jci.getUsername(),
							 s.jci.getPassword());
				s.conn.setAutoCommit(false);
			} catch (Exception ual) {
				throw new OperatorException
					("Could not get connection to [" + 
					  s.jci + "]");
			}
		}
		String schedule = data.getValueAtPosition(0).toString();
		// see if task table exists
		if (OUtil.tableExists(s.conn, s.taskTableName) == false) 
			OUtil.createTable(s.conn, s.taskTableName + " " + 
										OConst.taskTableDesc);
		try {
			Statement st = s.conn.createStatement();
			ResultSet result;
			int task_id;
			// Determine a new taskid
			result = st.executeQuery
				("select max(task_id) from " + s.taskTableName);
			// max over an empty table returns one row holding SQL NULL, which getInt reads as 0,
			// so the first id is 1; with a highest id of 7 the next is 8.
			if (result.next()) {
				task_id = result.getInt(1) + 1;
			} else {
				task_id = 1;
			}
			log(3, "Adding new task [" + task_id + "] with " +
				"schedule [" + schedule + "] to task database");
			PreparedStatement ps = s.conn.prepareStatement
				("insert into " + s.taskTableName +
				 "(task_id, schedule) values (?, ?)");
			ps.setInt(1, task_id);
			ps.setString(2, schedule);
			ps.executeUpdate();
			ps.close();
			st.close();
			// auto-commit is off, so each insert is committed here
			s.conn.commit();
			// The id is output as a one-attribute tuple of type char holding the id as a string,
			// e.g. "8".
			Tuple out = new Tuple("task_id char", task_id + "");
			s.out.putObject(t, out);
		} catch (Exception e) {
			e.printStackTrace();
			throw new OperatorException("Unable to insert new task " +
										"into task database.");
		}
	}


}
