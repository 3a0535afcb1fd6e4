package iw.model.owl.db.impl;

import iw.model.IWInferenceRule;
import iw.model.owl.db.DBInferenceRule;
import iw.model.owl.impl.OWLInferenceRuleImpl;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Shared helpers for rule subclasses. They add EnglishDescriptionTemplate to the provenance
 * element columns for loading, writing and the aux tables.
 */
public abstract class DBInferenceRuleImpl 
extends OWLInferenceRuleImpl 
implements DBInferenceRule, Serializable {

  /**
   * Convert result set to IWInferenceRule
   * 
   * @param inferenceRule
   * @param stmt
   * @param rs
   * @param row
   * @return
   * @throws java.lang.Exception
   */
  protected static IWInferenceRule toInferenceRule(IWInferenceRule inferenceRule, Statement stmt, ResultSet rs, int row) 
  throws Exception {
	  inferenceRule = (IWInferenceRule) DBProvenanceElementImpl.toProvenanceElement(inferenceRule, stmt, rs, row);
	  
	  // retrieve EnglishDescriptionTemplate
	  String desc = rs.getString("EnglishDescriptionTemplate");
	  // A null column leaves the object's current template unchanged.
	  if (desc != null) {
		  inferenceRule.setEnglishDescriptionTemplate(desc);
	  }
	  
	  return inferenceRule;
  }

  /**
   * Insert the rule's entries into the aux tables
   * 
   * @param inferenceRule
   * @throws java.lang.Exception
   */
  public static void insertAuxTables(IWInferenceRule inferenceRule) throws Exception {
	  DBProvenanceElementImpl.insertAuxTables(inferenceRule);
  }

  /**
   * Delete the rule's entries from the aux tables
   * 
   * @param inferenceRule
   * @throws java.lang.Exception
   */
  public static void deleteFromAuxTables(IWInferenceRule inferenceRule) throws Exception {
	  DBProvenanceElementImpl.deleteFromAuxTables(inferenceRule);
  }

  /**
   * Update the rule's entries in the aux tables
   * 
   * @param inferenceRule
   */
  public static void updateAuxTables(IWInferenceRule inferenceRule) {
	  DBProvenanceElementImpl.updateAuxTables(inferenceRule);
  }

  /**
   * Return a list of name & value pairs for InferenceRule
   * 
   * @return
   */
  public static String getPropertiesNameValueString(IWInferenceRule inferenceRule) {
	  String str = DBProvenanceElementImpl.getPropertiesNameValueString(inferenceRule);
	  // String.valueOf stores a null template as the text "null", which loading later reads back
	  // as that text.
	  str += ", " + " EnglishDescriptionTemplate = " + DBProvenanceElementImpl.quote(String.valueOf(inferenceRule.getEnglishDescriptionTemplate())) + " ";
	  
	  return str;
  }

  /**
   * Return a list of values for InferenceRule
   * 
   * @return
   */
  public static String getPropertiesValueString(IWInferenceRule inferenceRule) {
	  String str = DBProvenanceElementImpl.getPropertiesValueString(inferenceRule);
	  // Must take the same position after the provenance values as the name/value form above.
	  str += ", " + DBProvenanceElementImpl.quote(String.valueOf(inferenceRule.getEnglishDescriptionTemplate())) + " ";
	  
	  return str;
  }
}
