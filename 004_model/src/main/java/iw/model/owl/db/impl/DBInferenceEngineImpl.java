/*
 * Stores an inference engine in relational tables and rebuilds it from them. Insert writes the
 * inference_engine row, then one inference_engine_rule row per attached rule, then the aux tables,
 * then calls storeInferenceEngine. Update keeps that order but first rejects a duplicate URL and
 * evicts the cached copy, and it replaces the rule links by deleting and re-inserting them. Load
 * selects the row by URI and hands it to toInferenceEngine, which reads the rule links over a
 * second connection. Each method opens its own connection and rethrows a caught SQLException only
 * after the finally block has closed that connection.
 */
package iw.model.owl.db.impl;

import iw.model.IWBase;
import iw.model.IWInferenceEngine;
import iw.model.IWPrimitiveRule;
import iw.model.dbutil.DBUtils;
import iw.model.owl.db.DBInferenceEngine;
import iw.model.owl.impl.OWLInferenceEngineImpl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

public class DBInferenceEngineImpl 
extends OWLInferenceEngineImpl 
implements DBInferenceEngine, Serializable {
	
	/**
	 * Passes 1 to DBUtils.Config.loaded and returns whatever count it reports.
	 */
	public static int loadedInferenceEngines() {
		return DBUtils.Config.loaded(1);
	}

	/**
	 * Insert this InferenceEngine into database
	 * @throws java.lang.Exception
	 */
	public void insertInferenceEngine() throws Exception {
		Connection conn = null;
		// Holds a caught SQLException so that it can be rethrown after the connection is closed.
		SQLException ex = null;
		
		try {
			conn = DBUtils.Config.connect();
			Statement stmt = conn.createStatement();
	
			// insert IE into inference_engine
			String sql = "";
			// The value list ends with a single "?" for Version, so Version is bound as parameter
			// 1. Any provenance values before it must therefore already be inlined into the
			// string.
			sql = "INSERT INTO inference_engine VALUES(" + getPropertiesValueString() + ");";
			PreparedStatement psEngine = conn.prepareStatement(sql);
			psEngine.setString(1, this.getVersion());
			psEngine.executeUpdate();
			psEngine.close();
	
			// insert IE_IR relations into inference_engine_rule
			PreparedStatement psRule = conn.prepareStatement("INSERT INTO inference_engine_rule VALUES(?, ?)");
			Iterator it = this.getInferenceEngineRules().iterator();
			// Writes one link row per rule, pairing this engine's URI with the rule's URI. An
			// empty rule set writes no links.
			while (it.hasNext()) {
				psRule.setString(1, this.getURI());
				psRule.setString(2, ((IWPrimitiveRule)it.next()).getURI());
				psRule.executeUpdate();
			}
		} catch (SQLException e) {
			System.out.println("DBInferenceEngineImpl.insertInferenceEngine failed. " + e.getMessage());
			ex = e;
		} finally {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
	
			// The aux-table insert and storeInferenceEngine below run only when no SQLException
			// was caught, because this throw leaves the method first.
			if (ex != null)
				throw ex;
		}
		
		// insert into aux tables
		DBProvenanceElementImpl.insertAuxTables(this);
		
		storeInferenceEngine();
	}

	/**
	 * Update this inference engine to database
	 * @throws java.lang.Exception
	 */
	public void updateInferenceEngine() throws Exception {
		// The duplicate-URL check runs before any cache or database change, so a rejected update
		// leaves both untouched.
		if (DBProvenanceElementImpl.duplicateURL(this))
		  throw new Exception("URL " + this.getURL() + " already exists in database.");

		Connection conn = null;
		SQLException ex = null;
		
		// Drops the cached entry for this URI before the rows change.
		IWBase.removeFromCache(getURI());
		
		try {
			conn = DBUtils.Config.connect();
			Statement stmt = conn.createStatement();
	
			String sql = "";
	
			// update inference_engine
			sql = "UPDATE inference_engine SET " + getPropertiesNameValueString() + 
			"WHERE URI = ?";
			PreparedStatement psEngine = conn.prepareStatement(sql);
			// Version is the first placeholder, from the name/value list, and the URI in the WHERE
			// clause is the second.
			psEngine.setString(1, this.getVersion());
			psEngine.setString(2, this.getURI());
			psEngine.executeUpdate();
			psEngine.close();
	
			// delete and then insert InferenceEngine_Rule
			PreparedStatement psDelete = conn.prepareStatement("DELETE FROM inference_engine_rule WHERE IE_URI = ?");
			psDelete.setString(1, this.getURI());
			psDelete.executeUpdate();
			psDelete.close();
			PreparedStatement psRule = conn.prepareStatement("INSERT INTO inference_engine_rule VALUES(?, ?)");
			
			Iterator it = this.getInferenceEngineRules().iterator();				
			while (it.hasNext()) {
				String strURI = ((IWPrimitiveRule)it.next()).getURI();
				psRule.setString(1, this.getURI());
				psRule.setString(2, strURI);
				psRule.executeUpdate();
			}
		} catch (SQLException e) {
			System.out.println("DBInferenceEngineImple.updateInferenceEngine failed. " + e.getMessage());
			ex = e;
		} finally {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
			
			if (ex != null)
				throw ex;
		}
		
		// update aux tables
		DBProvenanceElementImpl.updateAuxTables(this);
		
		storeInferenceEngine();
	}
	
	/**
	 * Load InferenceEngine from database based on a URI
	 * @param uri
	 * @return
	 * @throws java.lang.Exception
	 */
	public static IWInferenceEngine loadInferenceEngine(String uri) throws Exception {
		IWInferenceEngine inferenceEngine = null;
		Connection conn = null;
		SQLException ex = null;
		
		try {
			conn = DBUtils.Config.connect();
			Statement sql = conn.createStatement();
			PreparedStatement ps = conn.prepareStatement("SELECT * FROM inference_engine WHERE URI=?");
			ps.setString(1, uri);
			ResultSet rs = ps.executeQuery();
			// Only the first matching row is used. When no row matches, the method returns null
			// instead of throwing.
			if (rs.next()) {
				inferenceEngine = new DBInferenceEngineImpl();
				// The result set is positioned on the found row, so rs.getRow() passes that row's
				// index (1 here) to the converter.
				inferenceEngine = toInferenceEngine(inferenceEngine, sql, rs, rs.getRow());
			} else {
				System.out.println("DBInferenceEngineImpl.loadInferenceEngine: get InferenceEngine failed for URI: " + uri);
			}
		} catch (SQLException e) {
			System.out.println("DBInferenceEngineImple.loadInferenceEngine failed. " + e.getMessage());
			DBUtils.showException(e);
			ex = e;
		} finally {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
			
			if (ex != null)
				throw ex;
		}
		
	    return inferenceEngine;	
	}

	/**
	 * Convert result set to inference engine object
	 * @param inferenceEngine
	 * @param stmt
	 * @param rs
	 * @param row
	 * @return
	 * @throws java.lang.Exception
	 */
	public static IWInferenceEngine toInferenceEngine(IWInferenceEngine inferenceEngine, Statement stmt, ResultSet rs, int row) 
	throws Exception {
		Connection conn = null;
		SQLException ex = null;
		
		try {
			// The cast requires the passed engine to be a DBInferenceEngineImpl. Any other type
			// throws ClassCastException, which skips the SQLException handler.
			inferenceEngine = (DBInferenceEngineImpl) DBProvenanceElementImpl.toProvenanceElement(inferenceEngine, stmt, rs, row);
			inferenceEngine.setVersion(rs.getString("Version"));

			// Opens a second connection while the caller's connection and result set are still
			// open.
			conn = DBUtils.Config.connect();
			PreparedStatement psIR = conn.prepareStatement("SELECT * FROM inference_engine_rule WHERE IE_URI=?");
			psIR.setString(1, inferenceEngine.getURI());
			ResultSet rsIR = psIR.executeQuery();
			while (rsIR.next()) {
				IWPrimitiveRule temp = null;
				// Each rule is looked up with "DB" first, and with "OWL" only when the "DB" lookup
				// returns null.
				temp = (IWPrimitiveRule) IWBase.getModelElement(rsIR.getString("IR_URI"), "DB");
				if (temp == null)
					temp = (IWPrimitiveRule) IWBase.getModelElement(rsIR.getString("IR_URI"), "OWL");
				inferenceEngine.addInferenceEngineRule(temp);
			}
		} catch (SQLException e) {
			System.out.println("DBInferenceEngineImple.toInferenceEngine failed. " + e.getMessage());
			DBUtils.showException(e);
			ex = e;
		} finally {
			if (conn != null && !conn.isClosed())
				conn.close();
			
			if (ex != null)
				throw ex;
		}
		
		return inferenceEngine;
	}

	/**
	 * Return a list of name & value pairs of DBInferenceEngine properties
	 * @return
	 */
	private String getPropertiesNameValueString() {
		String str = DBProvenanceElementImpl.getPropertiesNameValueString(this);
		// Appends the Version placeholder after the provenance assignments. This gives the update
		// statement its first bound parameter, followed by the URI in its WHERE clause.
		str += ", " +
		       " Version = ? ";
		return str;
	}
	
	/**
	 * Return a list of values of DBInferenceEngine properties
	 * @return
	 */
	private String getPropertiesValueString() {
		String str = DBProvenanceElementImpl.getPropertiesValueString(this);
		// Appends the Version placeholder as the last value, matching the single parameter that
		// the insert binds.
		str += ", " +
		       "? ";
		return str;
	}
}
