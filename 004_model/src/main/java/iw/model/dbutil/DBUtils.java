/*
 * Holds one set of database settings and hands out JDBC connections, either from a container
 * DataSource looked up by JNDI name (web mode) or through DriverManager using a driver class and a
 * URL (non-web mode). The static Config instance is built once at class load from the current
 * application parameters: appType picks which block of settings loadDBConfigParams copies into a
 * fresh instance, and the built-in defaults stay when nothing is found. getTable maps numeric
 * element codes to table expressions, and loaded counts rows through Config with them.
 */
package iw.model.dbutil;

import iw.model.util.ConfigParamsLoader;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DBUtils {
	
	/**
	 * Appended verbatim to JDBCURL in non-web mode, so the base URL must end where the suffix
	 * begins.
	 */
	private String _connectionString = "";
	/**
	 * Cached after the first successful JNDI lookup; it stays null after a failure, so the next
	 * call looks it up again.
	 */
	private DataSource _ds = null;
	/**
	 * True selects the JNDI DataSource path in connect, false the DriverManager path.
	 */
	private boolean _webApp = true;

	private String dataSourceJNDIName = "java:comp/env/jdbc/IWBase";
	private String JDBCDriverClassName = "com.mysql.jdbc.Driver";
	private String JDBCURL = "jdbc:mysql://db.example/";
	
	/**
	 * Creates default configuration
	 */
	public DBUtils ()  { 
	}
	public String getConnectionString () {
		return _connectionString;
	}
	public void setConnectionString (String cs) {
		_connectionString = cs;
	}
	public boolean getWebApp () {
		return _webApp;
	}
	public void setWebApp (boolean webApp) {
		_webApp = webApp;
	}
	/**
	 * Lazily looks up the DataSource and caches it, logging and returning null when the context
	 * cannot be created, when the lookup throws, or when the bound object is not a DataSource,
	 * since the cast then throws and is caught.
	 */
	public DataSource getDataSource () {
		if (_ds == null) {
				Context ctx = null;
			
				try {
					ctx = new InitialContext();
					if(ctx == null ) {
						System.out.println(
							"[DBUtils:getDataSource] "
								+ "Could not get initial context.");
						return null;
					}
				} catch (Exception e) {
					 System.out.println(
						"[DBUtils:getDataSource] "
							+ "Error getting initial context.");
					e.printStackTrace();
					return null;
				}
				
				try {
					_ds = (DataSource)ctx.lookup(dataSourceJNDIName);
					if(_ds == null) {
						System.out.println(
								"[DBUtils:getDataSource] Could not get DataSource "+dataSourceJNDIName+" ." 
								);
						return null;
					}
				} catch (Exception e) {
					System.out.println("[DBUtils:getDataSource] Error getting DataSource.");
					e.printStackTrace();
					return null;
				}
			
		}
		return _ds;
	}
		
	/**
	 * Only prints to standard output and does not rethrow; other classes call it to log SQL
	 * failures.
	 */
	public static void showException (SQLException e) {
		System.out.println ("SQLException: " + e.getMessage());
		System.out.println ("SQLState: " + e.getSQLState());
		System.out.println ("VendorError: " + e.getErrorCode());
	}
	
	/**
	 * Loading the driver class lets it register itself with DriverManager before getConnection is
	 * asked for the URL; either failure is logged and gives null.
	 */
	private Connection connectNonWeb () {
		Connection conn = null;
		try {
			Class.forName (JDBCDriverClassName).newInstance ();
		}
		catch (Exception e) {
			 System.out.println("[DBUtils:connextNonWeb] JDBC is not OK");
			 return conn;
		}
		try {
			conn = DriverManager.getConnection(JDBCURL+_connectionString);
		}
		catch (java.sql.SQLException e) {
			 System.out.println("[DBUtils:connectNonWeb] Could not get a JDBC connection");
			showException(e);
			return null;
		}
		System.out.println("a connection is made to nonWeb");
		return conn;
	}
	
	/**
	 * Never throws: every failure is logged and yields null, so callers must check the result. The
	 * caller owns the returned connection and must close it, as loaded does.
	 */
	public Connection connect () {
		Connection conn = null;
			
		if(_webApp) {
			try {
				
				// getDataSource fills _ds as a side effect, and the next line reads the field
				// directly, so this call must come first.
				if (getDataSource() != null) {
					conn = _ds.getConnection();
				} 	
				else {
					System.out.println(
						"[DBUtils:connect] "
							+ "Could not get DataSource.");
					return null;
				}
			} catch (Exception e) {
					System.out.println(
						"[DBUtils:connect] "
							+ "Error getting DataSource.");
				e.printStackTrace();
				return null;
			}
		}
		else {
			conn = connectNonWeb();
			
			// A null from connectNonWeb is only logged here and is still returned to the caller.
			if(conn == null) {
				System.out.println(
						"[DBUtils:connect] "
							+ "Error trying connectNonWeb.");
			}
		}			
		return conn;
	}
	
	/**
	 * These strings are spliced after FROM when building SQL, so the ones carrying a WHERE clause
	 * are valid only at the end of a FROM clause.
	 */
	public static final String DB_INFERENCE_ENGINE="inference_engine";
	public static final String DB_PRIMITIVE_RULE="rule WHERE Type=1 OR Type=2";
	public static final String DB_ONTOLOGY="ontology WHERE Type=2";
	public static final String DB_ORGANIZATION="organization";
	public static final String DB_SOURCE="source";
	public static final String DB_LANGUAGE_AXIOM_SET="ontology WHERE Type=1";
	public static final String DB_AXIOM="axiom";
	public static final String DB_LANGUAGE="language";
	public static final String DB_INFERENCE_RULE="rule";
	public static final String DB_TEAM="team";
	public static final String DB_PERSON="person";
	public static final String DB_PUBLICATION="publication";
	public static final String DB_DECLARATIVE_RULE="rule WHERE Type=1";
	public static final String DB_METHOD_RULE="rule WHERE Type=2";
	public static final String DB_DERIVED_RULE="rule WHERE Type=3";
	public static final String DB_TRANSLATION_RULE="rule WHERE Type=4";
	
	/**
	 * Codes 1 to 17 are mapped, except 11, and any other code gives "". Several cases return
	 * literals equal to the constants above; for example 15 gives "rule WHERE Type=1" and 8 gives
	 * the derived-rule filter "rule WHERE Type=3".
	 */
	public static String getTable (int element) {
		switch (element) {
			case 1: return DB_INFERENCE_ENGINE;
			case 2: return DB_PRIMITIVE_RULE;
			case 3: return DB_ONTOLOGY;
			case 4: return DB_ORGANIZATION;
			case 5: return DB_SOURCE;
			
			case 6: return DB_LANGUAGE_AXIOM_SET;
			case 7: return "axiom";
			case 8: return "rule WHERE Type=3";
			case 9: return "language";
			case 10: return "rule";
			case 12: return "team";
			case 13: return "person";
			case 14: return "publication";
			
			case 15: return "rule WHERE Type=1";
			case 16: return "rule WHERE Type=2";
			case 17: return "rule WHERE Type=4";			
		}
		return "";
	}
	
	/**
	 * Counts the element's rows through the shared Config, not through this instance's settings.
	 * Returns 0 if the query yields no row and -1 on SQLException or when no connection is
	 * available. An unknown code builds "SELECT
	 * count(*) FROM ;", which fails and so gives -1.
	 */
	public int loaded (int element) {
		int count=0;
		ResultSet rs;
		Connection c = null;
		Statement s = null;
		
		try {
			c = Config.connect();
			if (c == null) return -1;
			s = c.createStatement();
			// For code 3 this runs "SELECT count(*) FROM ontology WHERE Type=2;".
			rs = s.executeQuery("SELECT count(*) FROM "+getTable(element)+";");
			if (rs.next()) {
				count = rs.getInt(1);
			}
			if (rs != null) rs.close();
		}
		catch (SQLException e) {
			showException (e);
			return -1;
		}
		finally {
			// Closing in finally releases the statement and connection on both success and
			// failure; close errors are only logged, so they never change the returned count.
			if (s != null) try { s.close(); } catch (SQLException e2) { showException (e2); }
			if (c != null) try { c.close(); } catch (SQLException e2) { showException (e2); }
		}
		return count;
	}

	public String getDataSourceJNDIName() {
		return dataSourceJNDIName;
	}

	public void setDataSourceJNDIName(String name) {
		dataSourceJNDIName = name;
	}
    
	public String getJDBCDriverClassName() {
		return JDBCDriverClassName;
	}

	public void setJDBCDriverClassName(String name) {
		JDBCDriverClassName = name;
	}
	
	public String getJDBCURL() {
		return JDBCURL;
	}

	public void setJDBCURL(String url) {
		JDBCURL = url;
	}	
	
	/**
	 * Configurater
	 */
	public static DBUtils Config = initConfig ();
	
	/**
	 * Runs during class initialization, so the parameter loader must already be able to supply a
	 * non-null map. Only the first value of appType and appURI is used, after trimming; appURI is
	 * read only when appType has a value. When loadDBConfigParams returns null, the default
	 * instance stays: web mode with the default JNDI name.
	 */
	static DBUtils initConfig () {
		DBUtils dbUtil = new DBUtils();
		String appType = "";
		String appURI = "";
		
		Map params= null; //parameters from the config file
		
		params = ConfigParamsLoader.getInstance().getCurrentAppParameters();
		
		if(!params.isEmpty()) {
			List value = (List)params.get("appType");
			if((value != null) && (value.size() > 0)) {
				appType = ((String)value.get(0)).trim();
				value = (List)params.get("appURI");
				if((value != null) && (value.size() > 0)) {
					appURI = ((String)value.get(0)).trim();
				}			
				
				if(!appType.equals("")) {
					// a type with no settings of its own keeps the defaults
					DBUtils loaded = loadDBConfigParams(appType, appURI);
					if (loaded != null)
						dbUtil = loaded;
				}							
			}
		}						
		return dbUtil;
	}
	
	/**
	 * Fetches the list of parameter maps for appType and builds a new instance from one of them,
	 * copying up to four optional settings. Absent keys keep the constructor defaults. BCORE,
	 * BNODE and EXPLAINER get web mode; BROWSER, HANDLER and PROOFGEN get non-web mode. API, any
	 * unknown type, an empty list, or BNODE with no matching entry all return null.
	 */
	public static DBUtils loadDBConfigParams(String appType, String appURI) {
		
		DBUtils retDBU = null;
		URL url=null;
		List params= null; //parameters from the config file
		Map appParams=  null;
		List value = null;
		String str = null;

		
		params = ConfigParamsLoader.getInstance().getAppParameters(appType);
	
		// An empty list skips every branch, so retDBU stays null.
		if(params.size() > 0){
			if (appType.equals("BCORE")) {
				appParams = (Map)params.get(0);
				retDBU = new DBUtils();
				if(appParams.get("DataSourceJNDIName") != null){
					value = (List)appParams.get("DataSourceJNDIName");
					// Only the first list element is used; a key that is present with an empty
					// list makes get(0) throw, and a null first element leaves the default
					// untouched.
					str = (String)value.get(0);
					if (str != null) retDBU.setDataSourceJNDIName(str);
				}
				if(appParams.get("JDBCDriverClassName") != null){
					value = (List)appParams.get("JDBCDriverClassName");
					str = (String)value.get(0);
					if (str != null) retDBU.setJDBCDriverClassName(str);
				}
				if(appParams.get("JDBCURL") != null){
					value = (List)appParams.get("JDBCURL");
					str = (String)value.get(0);
					if (str != null) retDBU.setJDBCURL(str);
				}
				if(appParams.get("connectionString") != null){
					value = (List)appParams.get("connectionString");
					str = (String)value.get(0);
					if (str != null) retDBU.setConnectionString(str);
				}				
				retDBU.setWebApp(true);
			}
				
			// Unlike the other types, which read the first map, BNODE searches all its maps for
			// the entry whose appURI equals the one passed in.
			if (appType.equals("BNODE")) {
				if(appURI != null) {
					URL url1=null;
					Map tmp= null; 
					int k = params.size();
					for(int i=0; i<k;i++) {
						tmp = (Map)params.get(i);
						if(tmp.get("appURI") != null) {
							value = (List)tmp.get("appURI");
							str = (String)value.get(0);
							// A malformed URL in either the entry or the argument is printed and
							// the search moves on to the next entry.
							try {
								url =  new URL(str);
								url1 =  new URL(appURI);	
								// URL.equals compares protocol, host, port and file, and can
								// resolve host names, so differently spelled URLs for the same
								// host may match; the first match wins because of the break.
								if(url.equals(url1)) {
								    appParams = tmp;
									break;
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				}				

				// appParams is still null here when appURI was null or no entry matched, so null
				// is returned.
				if(appParams != null) {
					retDBU = new DBUtils();
					if(appParams.get("DataSourceJNDIName") != null){
						value = (List)appParams.get("DataSourceJNDIName");
						str = (String)value.get(0);
						if (str != null) retDBU.setDataSourceJNDIName(str);
					}
					if(appParams.get("JDBCDriverClassName") != null){
						value = (List)appParams.get("JDBCDriverClassName");
						str = (String)value.get(0);
						if (str != null) retDBU.setJDBCDriverClassName(str);
					}
					if(appParams.get("JDBCURL") != null){
						value = (List)appParams.get("JDBCURL");
						str = (String)value.get(0);
						if (str != null) retDBU.setJDBCURL(str);
					}
					if(appParams.get("connectionString") != null){
						value = (List)appParams.get("connectionString");
						str = (String)value.get(0);
						if (str != null) retDBU.setConnectionString(str);
					}				
					retDBU.setWebApp(true);
				}
			}
			
			if (appType.equals("BROWSER")) {
				appParams = (Map)params.get(0);
				retDBU = new DBUtils();
				if(appParams.get("DataSourceJNDIName") != null){
					value = (List)appParams.get("DataSourceJNDIName");
					str = (String)value.get(0);
					if (str != null) retDBU.setDataSourceJNDIName(str);
				}
				if(appParams.get("JDBCDriverClassName") != null){
					value = (List)appParams.get("JDBCDriverClassName");
					str = (String)value.get(0);
					if (str != null) retDBU.setJDBCDriverClassName(str);
				}
				if(appParams.get("JDBCURL") != null){
					value = (List)appParams.get("JDBCURL");
					str = (String)value.get(0);
					if (str != null) retDBU.setJDBCURL(str);
				}
				if(appParams.get("connectionString") != null){
					value = (List)appParams.get("connectionString");
					str = (String)value.get(0);
					if (str != null) retDBU.setConnectionString(str);
				}
				// Non-web mode makes connect use DriverManager with JDBCURL plus connectionString
				// instead of JNDI.
				retDBU.setWebApp(false);
			}
			
			if (appType.equals("EXPLAINER")) {
				appParams = (Map)params.get(0);
				retDBU = new DBUtils();
				if(appParams.get("DataSourceJNDIName") != null){
					value = (List)appParams.get("DataSourceJNDIName");
					str = (String)value.get(0);
					if (str != null) retDBU.setDataSourceJNDIName(str);
				}
				if(appParams.get("JDBCDriverClassName") != null){
					value = (List)appParams.get("JDBCDriverClassName");
					str = (String)value.get(0);
					if (str != null) retDBU.setJDBCDriverClassName(str);
				}
				if(appParams.get("JDBCURL") != null){
					value = (List)appParams.get("JDBCURL");
					str = (String)value.get(0);
					if (str != null) retDBU.setJDBCURL(str);
				}
				if(appParams.get("connectionString") != null){
					value = (List)appParams.get("connectionString");
					str = (String)value.get(0);
					if (str != null) retDBU.setConnectionString(str);
				}				
				retDBU.setWebApp(true);
				
			}
			
			if (appType.equals("HANDLER")) {
				appParams = (Map)params.get(0);
				retDBU = new DBUtils();
				if(appParams.get("DataSourceJNDIName") != null){
					value = (List)appParams.get("DataSourceJNDIName");
					str = (String)value.get(0);
					if (str != null) retDBU.setDataSourceJNDIName(str);
				}
				if(appParams.get("JDBCDriverClassName") != null){
					value = (List)appParams.get("JDBCDriverClassName");
					str = (String)value.get(0);
					if (str != null) retDBU.setJDBCDriverClassName(str);
				}
				if(appParams.get("JDBCURL") != null){
					value = (List)appParams.get("JDBCURL");
					str = (String)value.get(0);
					if (str != null) retDBU.setJDBCURL(str);
				}
				if(appParams.get("connectionString") != null){
					value = (List)appParams.get("connectionString");
					str = (String)value.get(0);
					if (str != null) retDBU.setConnectionString(str);
				}				
				retDBU.setWebApp(false);
			}	

			// API matches but builds nothing, so retDBU stays null and initConfig keeps its
			// defaults.
			if (appType.equals("API")) {
			}			

			if (appType.equals("PROOFGEN")) {
				appParams = (Map)params.get(0);
				retDBU = new DBUtils();
				if(appParams.get("DataSourceJNDIName") != null){
					value = (List)appParams.get("DataSourceJNDIName");
					str = (String)value.get(0);
					if (str != null) retDBU.setDataSourceJNDIName(str);
				}
				if(appParams.get("JDBCDriverClassName") != null){
					value = (List)appParams.get("JDBCDriverClassName");
					str = (String)value.get(0);
					if (str != null) retDBU.setJDBCDriverClassName(str);
				}
				if(appParams.get("JDBCURL") != null){
					value = (List)appParams.get("JDBCURL");
					str = (String)value.get(0);
					if (str != null) retDBU.setJDBCURL(str);
				}
				if(appParams.get("connectionString") != null){
					value = (List)appParams.get("connectionString");
					str = (String)value.get(0);
					if (str != null) retDBU.setConnectionString(str);
				}				
				retDBU.setWebApp(false);
			}				
		}			
		return retDBU;
	}
	
	
}
