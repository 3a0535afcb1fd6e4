package pridelia.api;

import java.util.StringTokenizer;

/**
  * <p>Concrete class that encapsulates the parameters necessary
  * to connect to a database using JDBC.</p>
  */
public final class JdbcConnInfo {

	// the expected number of connection string components.
	private static final int NUM_CONN_STR_COMPONENTS = 3;

	private String m_url;
	private String m_username;
	private String m_password;

	/**
	  * Constructor that takes in the DBMS's connection URL and the
	  * database credentials.
	  * @param url the DBMS's connection URL.
	  * @param username the username to use for authenticating the
	  * connection request to the DBMS.
	  * @param password the password to use for authenticating the
	  * connection request to the DBMS.
	  */
	public JdbcConnInfo(String url, String username, String password) {
		// Values are stored as given; null is not checked here.
		setJdbcConnInfo(url, username, password);
	}

	/**                                                                                                                                 
	  * Constructor that takes in all of the connection parameters
	  * as a single delimited string.
	  * @param connString a delimited string of the form "url<delim>username<delim>password"
	  * that can be tokenized using the delimiter TConst.jdbcConnStrDelim.
	  */
	public JdbcConnInfo(String connString)
		throws PrideliaInternalException {

		// StringTokenizer treats every character of the delimiter string as a separator and skips
		// empty tokens, so an empty username or password collapses the count and is rejected. A
		// password containing a delimiter character yields too many tokens and is also rejected.
		StringTokenizer st = new StringTokenizer(connString, TConst.jdbcConnStrDelim);
		// Exactly three tokens are required; the exception message does not include the
		// connection string.
		if (st.countTokens() != NUM_CONN_STR_COMPONENTS) {
			throw
				new PrideliaInternalException
					("Connection string "
					+"is not legal: cannot extract connection URL, "
					+"username, and password.");
		}
		// Java evaluates arguments left to right, so the three nextToken() calls bind to url,
		// username and password in that order.
		setJdbcConnInfo(st.nextToken(), st.nextToken(), st.nextToken());
	}

	/**
	  * Used to initialize this object's DBMS-specific attributes.
	  * @param url the DBMS's connection URL.
	  * @param username the username to use for authenticating the
	  * connection request to the DBMS.
	  * @param password the password to use for authenticating the
	  * connection request to the DBMS.
	  */
	protected void setJdbcConnInfo(String url, String username, String password) {
		m_url = url;
		m_username = username;
		m_password = password;
	}

	/**
	  * Returns this object's connection URL.
	  * @return this object's connection URL.
	  */
	public String getUrl() {
		return m_url;
	}

	/**
	  * Returns this object's username.
	  * @return this object's username to use for authenticating the
	  * connection request to the DBMS.
	  */
	public String getUsername() {
		return m_username;
	}

	/**
	  * Returns this object's password.
	  * @return this object's password to use for authenticating the
	  * connection request to the DBMS.
	  */
	public String getPassword() {
		return m_password;
	}
}
