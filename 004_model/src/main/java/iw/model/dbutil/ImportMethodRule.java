/*
 * Copies method rules into the destination database, reading them from the source database's rule
 * table or from the OWL registry. Both loaders turn each URI into a model element through
 * IWBase.getModelElement and pass it to insertToDB. insertToDB rewrites the element's URIs with
 * TransferUtil.processUriStr, then writes one rule row, one provenance_element row and one
 * provenance_element_source row per source. For each source it asks on the console whether the URI
 * moves to the KSL registry, so a run needs an interactive keyboard. main runs only the database
 * path.
 */
package iw.model.dbutil;

import iw.model.IWBase;
import iw.model.IWMethodRule;
import iw.model.IWSource;
import iw.model.owl.db.impl.DBMethodRuleImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportMethodRule 
{
	// Runs an update statement with the given values bound as string parameters
	private static void update(Connection con, String sql, Object... values) throws SQLException {
		// Placeholders are filled in argument order starting at index 1. String.valueOf turns a
		// null value into the text "null", so a real SQL NULL has to be written as a literal in
		// the statement, as the provenance step does.
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, String.valueOf(values[i]));
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	protected static void insertToDB(IWMethodRule rule)
	{		
		try {
			  Connection con = TransferUtil.getDestConnection();
			
			  String sql = "";
			  // The rule's own URI is rewritten in place before anything is written, so the rule
			  // row, the provenance row and every source link all use the same rewritten URI.
			  rule.setURI(TransferUtil.processUriStr(rule.getURI()));
			
			  String submitterURI = TransferUtil.processUriStr(rule.getSubmitter().getURI());
			  // A rule without a language gets an empty string in that column, not NULL.
			  String language = "";
			  if(rule.getLanguage()!=null){
				  language = TransferUtil.processUriStr(rule.getLanguage().getURI());
			  }
			  // The twelve bound values fill the nine placeholders before the literal '2' and the
			  // three after it, and the five trailing columns get empty strings. The argument
			  // order below must follow the table's column order.
			  sql ="INSERT INTO rule VALUES(?, ?, ?, ?, ?, ?,?,?,?, '2', ?, ?, ?,'','','','','');";

			  System.out.println("Performing : " + sql);
			  update(con, sql, rule.getURI(), rule.getFullName(), rule.getURL(),
					  rule.getEnglishDescription(), rule.getEnglishExample(), submitterURI,
					  rule.getFirstSubmissionDate(), rule.getLastSubmissionDate(),
					  rule.getEnglishDescriptionTemplate(), rule.getRuleSpec(), language,
					  rule.getVerificationMethod());
		
			  /*
			   * add provenance informations 
			   */

		      //first source
			  if (rule.getURL() == null || rule.getURL().equals("")) {
			    // An empty or null URL is stored as SQL NULL.
			    sql ="INSERT INTO provenance_element VALUES(?,null);";
			    System.out.println("Performing : " + sql);
			    update(con, sql, rule.getURI());
			  }
			  else {
		        sql ="INSERT INTO provenance_element VALUES(?,?);";
			    System.out.println("Performing : " + sql);
			    update(con, sql, rule.getURI(), rule.getURL());
			  }
			  //then sources
		      for (Iterator sItor = rule.getSources().iterator(); sItor.hasNext();)
		      {
		          IWSource source =(IWSource)sItor.next();
		          String tempURI = rule.getURI();
		          String sourceURI = source.getURI();
		          String sourceFullName =source.getFullName();
		          sourceURI = TransferUtil.processUriStr(sourceURI);
		          // ask whether the source should be moved under the ksl registry
		          System.out.print(sourceFullName+" change to kslbase?");
		          if(TransferUtil.getYesNoFromKeyboard()){ 
		          // replaceFirst reads REGISTRY as a regular expression and changes only its first
		          // match. On a "no" answer the URI keeps just the processUriStr rewrite.
		          sourceURI = sourceURI.replaceFirst(TransferUtil.REGISTRY, TransferUtil.KSL_REGISTRY);}
		          // The rewritten URI is stored back on the source object, so any later use of the
		          // same object sees it.
		          source.setURI(sourceURI);
			      sql="INSERT INTO provenance_element_source VALUES(?, ?);";
				  System.out.println("Performing : " + sql);
				  update(con, sql, tempURI, sourceURI);
			  }	  

			  con.close();
		}
		catch (SQLException e) {
			  // Only SQLException is caught here. Other exceptions from the getters reach the
			  // caller, whose per-element catch logs them.
			  DBUtils.showException(e);
	    }	
	}

	protected static void loadFromOWL()
	{		
		// 16 is the registry element type of method rules
		RegistryCrawling reader = new RegistryCrawling(16);
		// Each crawled URL becomes a type-16 URI and is loaded from OWL. A failure on one element
		// is logged and the loop moves on to the next.
		for (Iterator itor = reader.iterator(); itor.hasNext(); ) {
			String url = (String)itor.next();
			String uri = IWBase.getURI(16, url);
			try {
				IWMethodRule mRule = (IWMethodRule) IWBase.getModelElement(uri,"OWL");		
				insertToDB(mRule);
			} catch (Exception e) {
				System.out.println("[IWProceduralRule] Could not read rule at "+uri);
				e.printStackTrace();	
			}
	    }
	}
	
	protected static void loadFromDB()
	{		
		try {
			Connection con = TransferUtil.getSourceConnection();
			Statement statement= con.createStatement();			  
			ResultSet results;
			String s;

			System.out.println("Performing query...");
			// Only rule rows of type 2 are imported.
			s = "select URI from rule where type=2 ;";
			results = statement.executeQuery(s);
			// getFetchSize only sets the starting capacity, so a driver that returns 0 still works
			// because the list grows as needed.
			List entityList = new ArrayList(results.getFetchSize());
			while (results.next()) {
	          String uri = results.getString("URI");
  		      entityList.add(uri);
			}
			results.close();
			// All URIs are read and the source connection is closed before any element is loaded,
			// so no result set stays open during the inserts.
			con.close();
			for (Iterator itor = entityList.iterator(); itor.hasNext(); ) {
			  String uri = (String)itor.next();
			  System.out.println("***************************************");
              System.out.println("Reading element "+uri+"...");
			 				
			  try {
		    	  DBMethodRuleImpl mRule = (DBMethodRuleImpl) IWBase.getModelElement(uri,"DB");      
		    	  // newURI is only printed. mRule keeps its stored URI until insertToDB rewrites
		    	  // it.
		    	  String newURI = TransferUtil.processUriStr(mRule.getURI());
		    	  System.out.println("new uri="+newURI);
		    	  System.out.println("new url="+mRule.getURL());
		    	  System.out.println("new short name="+mRule.getShortName());
		    	  System.out.println("new full name="+mRule.getFullName());		    	  
		    	  String submitterURI = TransferUtil.processUriStr(mRule.getSubmitter().getURI());
		    	  System.out.println("new submitter="+submitterURI);
		    	  System.out.println("new first submitt time="+mRule.getFirstSubmissionDate());		    	  
		    	  System.out.println("new last submit time="+mRule.getLastSubmissionDate());		    	  			    	    	  
		    	  System.out.println("new english description="+mRule.getEnglishDescription());
		    	  System.out.println("new english example="+mRule.getEnglishExample());
				  insertToDB(mRule);
				  System.out.println("MethodRule "+mRule.getURI()+" inserted");
			} catch (Exception e) {
				// A failure on one rule is logged and the loop continues with the next URI.
				System.out.println("[ImportMethodRule] Could not read MethodRule at "+uri);
				e.printStackTrace();	
			}
		  }
		}
		catch(Exception e)
		{
			// Reached when the connection or the query fails, in which case no rule is imported.
			System.out.println("[ImportMethodRule] Could not read MethodRule");
			e.printStackTrace();
		}		
	}

    public static void main(String[] args) {
    	loadFromDB();
        // System.exit ends the JVM even if other threads are still running.
        System.exit(0);
    }
}
