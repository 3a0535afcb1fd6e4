/*
 * Marks a task row as stopped in a database once four single-valued inputs have arrived: a JDBC
 * connection string, a user name, a password and an id. The three connection inputs may come in
 * any order, and whichever handler fills the last of them opens the connection. If the id is
 * already known at that point, the update runs at once; otherwise on_elfid runs it when the id
 * arrives. All shared values live in State and are read and written under the operator's state
 * lock. A second value on any input raises an OperatorException.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class OpCancel_task extends Operator {
	/**
	 * Holds the input values, the driver class name read at init and the open connection; each
	 * input field stays null until its tuple arrives, which is how the handlers tell what is still
	 * missing.
	 */
	private class State implements OperatorState {
		public String elfid;
		public String username;
		public String passwd;
		public String conn_string;
		public String query;
		public Connection conn;
		public String classname;
	}

	/**
	* SERVICE METHOD: getInputs
	*/
	public QueueDesc[] getInputs() {
		// Four inputs, each taking a single tuple whose first value is read as a string.
		QueueDesc[] inQ = new QueueDesc[4];
		inQ[0] = new QueueDesc("elfid", 1);
		inQ[1] = new QueueDesc("conn_string", 1);
		inQ[2] = new QueueDesc("username", 1);
		inQ[3] = new QueueDesc("passwd", 1);
		return inQ;
	}

	/**
	* SERVICE METHOD: getOutputs
	*/
	public QueueDesc[] getOutputs() {
		// No output queues: the only effect of this operator is the database update.
		return null;
	}

	public void on_init(Transaction t, InputArgSet inargs, OutputArgSet outargs) throws OperatorException {
		State s = new State();
		// the JDBC driver class comes from the registry
		s.classname = getRegistryValueAsString(OConst.rJdbcDriver, OConst.rdJdbcDriver);

		Lock l = lockState(t);
		setState(t, l, s);
		unlockState(t, l);
	}

	public void on_conn_string(Transaction t, InputArg inarg) throws OperatorException {
		Lock l = lockState(t);
		State s = (State) getLockedState(t, l);
		// this should only have one input
		if (s.conn_string == null) {
			Tuple tup = (Tuple) inarg.getObject();
			s.conn_string = tup.getValueAtPosition(0).toString();

			// Only the last of the three connection inputs to arrive sees both others non-null, so
			// the connection is opened once.
			if ((s.username != null) && (s.passwd != null)) {
				connect(s);

				if (s.elfid != null) executeQuery(s, t);
			}
			unlockState(t, l);

		} else {
			throw new OperatorException("ERROR: OpCancel_task; multiple input for conn_string " + s.conn_string);
		}
	}

	public void on_conn_string_EOS(Transaction t) {
		/* no op */
	}

	public void on_username(Transaction t, InputArg inarg) throws OperatorException {
		Lock l = lockState(t);
		State s = (State) getLockedState(t, l);
		// this should only have one input
		if (s.username == null) {
			Tuple tup = (Tuple) inarg.getObject();
			s.username = tup.getValueAtPosition(0).toString();

			if ((s.conn_string != null) && (s.passwd != null)) {
				connect(s);

				if (s.elfid != null) executeQuery(s, t);
			}
			unlockState(t, l);
		} else {
			throw new OperatorException("ERROR: OpCancel_task; multiple input for username " + s.username);
		}
	}

	public void on_username_EOS(Transaction t) {
		/* no op */
	}

	public void on_passwd(Transaction t, InputArg inarg) throws OperatorException {
		Lock l = lockState(t);
		State s = (State) getLockedState(t, l);
		// this should only have one input
		if (s.passwd == null) {
			Tuple tup = (Tuple) inarg.getObject();
			s.passwd = tup.getValueAtPosition(0).toString();

			if ((s.username != null) && (s.conn_string != null)) {
				connect(s);

				if (s.elfid != null) executeQuery(s, t);
			}
			unlockState(t, l);
		} else {
			throw new OperatorException("ERROR: OpCancel_task; multiple input for passwd");
		}
	}

	public void on_passwd_EOS(Transaction t) {
		/* no op */
	}

	public void on_elfid(Transaction t, InputArg inarg) throws OperatorException {
		Lock l = lockState(t);
		State s = (State) getLockedState(t, l);
		// this should only have one input
		if (s.elfid == null) {
			Tuple tup = (Tuple) inarg.getObject();
			s.elfid = tup.getValueAtPosition(0).toString();

			// A non-null connection means all three connection values arrived and connect
			// succeeded; otherwise the update waits for the last connection input to run it.
			if (s.conn != null) executeQuery(s, t);
			unlockState(t, l);
		} else {
			throw new OperatorException("ERROR: OpCancel_task; multiple input for elfid " + s.elfid);
		}
	}

	public void on_elfid_EOS(Transaction t) {
		/* no op */
	}

	void connect(State s) throws OperatorException {
		try {
			// dynamically load the class -- baldly assuming that
			// the classname being passed in as a parameter
			// is correct
			Class.forName(s.classname);

			// establish a connection to the DB
			s.conn = DriverManager.getConnection(s.conn_string, s.username, s.passwd);
		} catch (Exception e) {
			// Any load or connect failure is rethrown carrying only the original exception's text.
			throw new OperatorException("ERROR:OpCancel_task; " + e.toString());
		}
	}

	void executeQuery(State s, Transaction t) throws OperatorException {
		try {
			// The id is bound as a statement parameter instead of being joined into the SQL text.
			String q = "update isi_tasks set stop=1, when=1 where elfid = ?";
			PreparedStatement stat = s.conn.prepareStatement(q);
			stat.setString(1, s.elfid);
			int retval = stat.executeUpdate();

			// An update count other than 1, such as 0 for an unknown id or 2 for a repeated one,
			// is only logged and does not fail the operator.
			if (retval != 1) {
				log(0,
				"CancelTask returned unexpected results.  " +
				"Attempted to execute [" + q + "] but this " +
				"returned [" + retval + "], when only [1] " +
				"was expected.");
			}

			// close the statement
			stat.close();
		} catch (Exception ex) {
			throw new OperatorException("ERROR:OpCancel_task; " + ex.toString());
		} finally {
			// close the connection to the db, also when the update failed
			try {
				// Errors from close are swallowed, so they don't replace an exception already
				// thrown by the update.
				s.conn.close();
			} catch (Exception e) {
			}
		}
	}

	public void on_final(Transaction t) throws OperatorException {
		// no op	
	}

}
