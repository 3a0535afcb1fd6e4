/*
 * Stores derived inference rules (rows in the rule table with Type 3) in a relational database and
 * reads them back. Loading selects the rule row by URI and lets DBInferenceRuleImpl fill the
 * shared inference-rule fields. It then attaches the rule node set, trying the database first and
 * OWL second, and the axioms listed in rule_axiom, trying OWL first and the database second.
 * Insert, update and delete keep the rule, rule_axiom and rule_node_set tables in step, then hand
 * the auxiliary tables to DBInferenceRuleImpl. The rule node set is written as a tree by walking
 * inference steps down to their antecedent node sets.
 */
package iw.model.owl.db.impl;

import iw.model.IWAxiom;
import iw.model.IWBase;
import iw.model.IWDerivedRule;
import iw.model.IWInferenceStep;
import iw.model.IWNodeSet;
import iw.model.dbutil.DBUtils;
import iw.model.owl.db.DBDerivedRule;
import iw.model.owl.impl.OWLDerivedRuleImpl;
import iw.model.owl.impl.OWLModelElementImpl;
import iw.model.owl.impl.OWLNodeSetImpl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class DBDerivedRuleImpl 
extends OWLDerivedRuleImpl 
implements DBDerivedRule, Serializable {

  // for rule_node_set
  Hashtable _ht = new Hashtable();
	
  public static int loadedDerivedRules() {
    return DBUtils.Config.loaded(8);
  }
  
  public static IWDerivedRule loadDerivedRule(String uRI) throws Exception {
	  DBDerivedRuleImpl derivedRule = null;
	  Connection conn = null;
	
	  try {
		  conn = DBUtils.Config.connect();
		  Statement stmt = conn.createStatement();
		  // Type=3 selects derived rules only, the same value that getPropertiesValueString and
		  // getPropertiesNameValueString write; if several rows match, only the first is read.
		  PreparedStatement ps = conn.prepareStatement("SELECT * FROM rule WHERE Type=3 AND URI=?");
		  ps.setString(1, uRI);
		  ResultSet rs = ps.executeQuery();
		  if (rs.next()) {
			  // rs.getRow() passes the current row number along, and stmt shares this connection,
			  // so both must stay open until toDerivedRule returns.
			  derivedRule = (DBDerivedRuleImpl) toDerivedRule(new DBDerivedRuleImpl(), stmt, rs, rs.getRow());
		  } else {
			  // A missing URI is not an error here: a message is printed and null is returned.
			  System.out.println("DBDerivedRuleImpl.loadDerivedRule: get DerivedRule failed for URI: " + uRI);
		  }
	  } catch (SQLException s) {
		  // Only SQLException is caught and turned into a null result; other exceptions propagate,
		  // and the finally block closes the connection in both cases.
		  DBUtils.showException(s);
		  return null;
	  } finally {
		  if (conn != null)
			  conn.close();
	  }
	  
	  return derivedRule;
  }
  
  /**
   * Convert result set to IWDerivedRule
   * 
   * @param derivedRule
   * @param stmt
   * @param rs
   * @param row
   * @return
   * @throws java.lang.Exception
   */
  protected static IWDerivedRule toDerivedRule(IWDerivedRule derivedRule, Statement stmt, ResultSet rs, int row) 
  throws Exception {
	  SQLException ex = null;
	  Connection conn = null;	  
	  
	  // The parent conversion runs first so that getURI() is already set when the rule_axiom query
	  // below binds it.
	  try {
		  // using parent type
		  derivedRule = (IWDerivedRule) DBInferenceRuleImpl.toInferenceRule(derivedRule, stmt, rs, row);
		  
		  // retrieve rule node set
		  String ruleNodeSetUri = rs.getString("Nodeset_URI");
		  // A null or empty Nodeset_URI, or a URI neither loader finds, leaves the rule node set
		  // unset without any error.
		  if (ruleNodeSetUri != null && !ruleNodeSetUri.equals("")) {
			  // try DB first
			  IWNodeSet ns = DBNodeSetImpl.loadNodeSet(ruleNodeSetUri);
			  if (ns == null) {
				  // check OWL
				  ns = OWLNodeSetImpl.loadNodeSet(ruleNodeSetUri);
			  }
			  if (ns != null) {
				  derivedRule.setRuleNodeSet(ns);
			  }
		  }
		  
		  // This opens a second connection, separate from the one behind stmt and rs, which the
		  // caller owns and closes.
		  conn = DBUtils.Config.connect();
		  PreparedStatement psAxiom = conn.prepareStatement("SELECT * FROM rule_axiom WHERE Rule_URI=?");
		  psAxiom.setString(1, derivedRule.getURI());
		  ResultSet rsAxiom = psAxiom.executeQuery();
		  while (rsAxiom.next()) {
			  IWAxiom temp = null;
			  // try OWL first
			  temp = (IWAxiom) IWBase.getModelElement(rsAxiom.getString("Axiom_URI"), "OWL");
			  // A URI found in neither OWL nor the database yields null, and that null is still
			  // passed to addAxiom.
			  if (temp == null)	// not found in OWL, try DB
				  temp = (IWAxiom) IWBase.getModelElement(rsAxiom.getString("Axiom_URI"), "DB");
			  
			  derivedRule.addAxiom(temp);
		  }
	  } catch (SQLException e) {
		  System.out.println("DBDerivedRuleImpl.toDerivedRule failed. " + e.getMessage());
		  DBUtils.showException(e);
		  // The exception is kept so the finally block can close this connection before rethrowing
		  // it to the caller.
		  ex = e;
	  } finally {
		  if (conn != null && !conn.isClosed()) {
			  conn.close();
		  }
		  
		  if (ex != null)
			  throw ex;
	  }

	  return derivedRule;
  }
  
  /**
   * Insert this rule into database
   * 
   * @throws java.lang.Exception
   */
  public void insertDerivedRule() throws Exception {
	  Connection conn = DBUtils.Config.connect();

	  String sql = "";
	  
	  // The only placeholder added by getPropertiesValueString is the one for Nodeset_URI, so
	  // binding it as parameter 1 assumes the parent's value string adds none of its own.
	  sql = "INSERT INTO rule VALUES(" + getPropertiesValueString() + ");";
	  PreparedStatement psRule = conn.prepareStatement(sql);
	  // A rule without a node set stores SQL NULL in Nodeset_URI.
	  psRule.setString(1, getRuleNodeSet() == null ? null : getRuleNodeSet().getURI());
	  psRule.executeUpdate();
	  psRule.close();

	  PreparedStatement psAxiom = conn.prepareStatement("INSERT INTO rule_axiom VALUES(?, ?)");
	  Iterator it = this.getAxioms().iterator();
	  while (it.hasNext()) {
		  psAxiom.setString(1, this.getURI());
		  psAxiom.setString(2, ((IWAxiom)it.next()).getURI());
		  psAxiom.executeUpdate();
	  }
	  psAxiom.close();

	  if (conn != null)
		  conn.close();
	  
	  // rule node set
	  insertRuleNodeSet(getRuleNodeSet());
	  
	  // insert into aux tables
	  DBInferenceRuleImpl.insertAuxTables(this);

	  storeDerivedRule();
  }
  
  /**
   * Insert RuleNodeSet tree
   * 
   * @param node
   * @throws java.lang.Exception
   */  
  public void insertRuleNodeSet(IWNodeSet node) throws Exception {
	  Connection conn = DBUtils.Config.connect();
	  Statement stmt = conn.createStatement();

	  String sql = "";
	  
	  // With a null node, the method only opens and closes a connection.
	  if (node != null) {
		  insertOneRuleNodeSet(stmt, node);
		  
		  // search down
		  Iterator pit = node.getInferenceSteps().iterator();
		  while (pit.hasNext()) {
			  List ps = ((IWInferenceStep)pit.next()).getAntecedentNodes();
			  for (Iterator i = ps.iterator(); i.hasNext();) 
				  insertRuleNodeSet((IWNodeSet) i.next());
		  }
	  }
	  
	  if (stmt != null)
		  stmt.close();
	  
	  if (conn != null)
		  conn.close();
  }
  
  private void insertOneRuleNodeSet(Statement stmt, IWNodeSet ns) throws Exception {
	  String sql = "";

	  String ruleNodeSetUri = ns.getURI();
	  
	  // duplicateNodeSet counts NS_URI across all rules, so a node set already linked to any rule,
	  // this one included, gets no new row.
	  if (ns != null && stmt != null && !duplicateNodeSet(ruleNodeSetUri)) {
		  // key into _ht for this node set
		  String strHash = OWLModelElementImpl.toHash(ns, ruleNodeSetUri, _ht);

		  PreparedStatement ps = stmt.getConnection().prepareStatement("INSERT INTO rule_node_set VALUES(?, ?, ?)");
		  ps.setString(1, ruleNodeSetUri);
		  ps.setString(2, this.getURI());
		  ps.setString(3, String.valueOf(_ht.get(strHash)));
		  ps.executeUpdate();
		  ps.close();
	  }
  }
  
  /**
   * Delete this rule from database
   * 
   * @throws java.lang.Exception
   */
  public void deleteDerivedRule() throws Exception {
	  Connection conn = DBUtils.Config.connect();
	  Statement stmt = conn.createStatement();
  
	  String sql = "";
	  
	  // delete rule
	  PreparedStatement psRule = conn.prepareStatement("DELETE FROM rule where uri=?");
	  // The delete matches on URI alone and does not check Type.
	  psRule.setString(1, this.getURI());
	  psRule.executeUpdate();
	  psRule.close();
	  
	  // delete rule_axiom
	  PreparedStatement psAxiom = conn.prepareStatement("DELETE FROM rule_axiom where Rule_URI=?");
	  psAxiom.setString(1, this.getURI());
	  psAxiom.executeUpdate();
	  psAxiom.close();

	  // delete rule_node_set
	  PreparedStatement psNodeSet = conn.prepareStatement("DELETE FROM rule_node_set where Rule_URI=?");
	  psNodeSet.setString(1, this.getURI());
	  psNodeSet.executeUpdate();
	  psNodeSet.close();

	  if (conn != null)
		  conn.close();
	  
	  // The rule's database rows are removed first, then the auxiliary-table rows, then the
	  // in-memory entry, and finally the cached copy is evicted.
	  DBInferenceRuleImpl.deleteFromAuxTables(this);
	  
	  removeDerivedRule();
	  
	  IWBase.removeFromCache(getURI());	  
  }
  
  /**
   * Update this rule to database
   * 
   * @throws java.lang.Exception
   */  
  public void updateDerivedRule() throws Exception {
	  // The URL check runs before anything is changed, so a clash leaves both the database and the
	  // cache untouched.
	  if (DBProvenanceElementImpl.duplicateURL(this))
		  throw new Exception("URL " + this.getURL() + " already exists in database.");

	  // The cached copy is evicted first so that later lookups reload the updated rule.
	  IWBase.removeFromCache(getURI());
	  
	  Connection conn = DBUtils.Config.connect();
	  Statement stmt = conn.createStatement();

	  String sql = "";
	  
	  // update rule
	  sql = "UPDATE rule SET " + getPropertiesNameValueString() + 
	  "WHERE URI = ?";
	  // Parameter 1 is the Nodeset_URI placeholder from getPropertiesNameValueString, and
	  // parameter 2 is the WHERE URI.
	  PreparedStatement psRule = conn.prepareStatement(sql);
	  psRule.setString(1, getRuleNodeSet() == null ? null : getRuleNodeSet().getURI());
	  psRule.setString(2, this.getURI());
	  psRule.executeUpdate();
	  psRule.close();
  
	  // update rule_node_set
	  PreparedStatement psNodeSet = conn.prepareStatement("DELETE FROM rule_node_set WHERE Rule_URI = ?");
	  psNodeSet.setString(1, this.getURI());
	  psNodeSet.executeUpdate();
	  psNodeSet.close();
	  // Node-set rows are replaced by deleting and reinserting them; because duplicateNodeSet
	  // checks every rule, a node set still linked to another rule is not reinserted for this one.
	  insertRuleNodeSet(getRuleNodeSet());
	  
	  // delete and then insert rule_axiom
	  PreparedStatement psDelAxiom = conn.prepareStatement("DELETE FROM rule_axiom WHERE Rule_URI = ?");
	  psDelAxiom.setString(1, this.getURI());
	  psDelAxiom.executeUpdate();
	  psDelAxiom.close();
	  // Axiom links are fully replaced, so axioms removed from this rule lose their rule_axiom
	  // rows.
	  PreparedStatement psAxiom = conn.prepareStatement("INSERT INTO rule_axiom VALUES(?, ?)");
	  Iterator it = this.getAxioms().iterator();
	  while (it.hasNext()) {
		  String strURI = ((IWAxiom)it.next()).getURI();
		  psAxiom.setString(1, this.getURI());
		  psAxiom.setString(2, strURI);
		  psAxiom.executeUpdate();
	  }
	  psAxiom.close();

	  if (conn != null)
		  conn.close();
	  
	  DBInferenceRuleImpl.updateAuxTables(this);
	  
	  storeDerivedRule();
  }
  
  /**
   * Return a list of name & value pairs for DerivedRule
   * 
   * @return
   */  
  private String getPropertiesNameValueString() {
	  String str = DBInferenceRuleImpl.getPropertiesNameValueString(this);
	  // The update fixes Type to 3 and blanks or nulls the columns that do not apply to derived
	  // rules.
	  str += ", " + " Type = '3', ";
	  str += " RuleSpec = '', ";
	  str += " Language_URI = null, ";
	  str += " Verification_method = '',";
	  str += " Nodeset_URI = ?, ";
	  str += " From_language_URI = null,";
	  str += " To_language_URI = null,";
	  str += " From_expression = '',";
	  str += " To_expression = ''";
	  
	  return str;
  }

  /**
   * Return a list of values for DerivedRule
   * 
   * @return
   */  
  private String getPropertiesValueString() {
	  String str = DBInferenceRuleImpl.getPropertiesValueString(this);
	  // The values are positional and must follow the rule table's column order; the fifth added
	  // value, the ?, is Nodeset_URI.
	  str += ", " + "'3', ";
	  str += "'', ";
	  str += "'', ";
	  str += "'',";
	  str += "?, ";
	  str += "null, ";
	  str += "null, ";
	  str += "'', ";
	  str += "''";
	  
	  return str;
  }  
	
  
  /**
   * Check if ns is duplicate in rule_node_set table. 
   *  
   * @param nsURI
   * @return
   * @throws java.lang.Exception
   */
  protected static boolean duplicateNodeSet(String nsURI) 
  throws Exception {
	  boolean bDup = false;
	  ResultSet rs = null;
	  int num = 0;
	  
	  // A null or empty URI returns false without querying the database.
	  if (nsURI != null && !nsURI.equals("")) {
		  Connection conn = DBUtils.Config.connect();
		  PreparedStatement stmt = conn.prepareStatement("select count(*) from rule_node_set where (NS_URI=?)");
		  stmt.setString(1, nsURI);
		  rs = stmt.executeQuery();
		  // count(*) yields one row, so num ends up as the number of rule_node_set rows for this
		  // URI, for example 2 gives true.
		  while (rs.next()) {
			  num = rs.getInt(1);
		  }
		  
		  if (num > 0)
			  bDup = true;
		  else
			  bDup = false;
		  
		  if (rs != null)
			  rs.close();
		  
		  if (conn != null)
			  conn.close();
	  }
	  
	  return bDup;
  }  
}
