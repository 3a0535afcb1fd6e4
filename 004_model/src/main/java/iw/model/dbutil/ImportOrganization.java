/*
 * Copies organizations from the source database's organization table into the calobase database.
 * loadFromDB first collects every URI, then for each one loads the element, rewrites its URI with
 * processUriStr, opens a calobase connection and passes it to insertOrganization.
 * insertOrganization writes the organization row, a source row, a provenance_element row and one
 * provenance_element_source row per source. For each source it asks on the console whether the URI
 * moves to the KSL registry, so a run needs an interactive keyboard.
 */
package iw.model.dbutil;

import iw.model.IWBase;
import iw.model.IWOrganization;
import iw.model.IWSource;
import iw.model.owl.db.impl.DBOrganizationImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportOrganization 
{
	// Runs an update statement with the given values bound as string parameters
	private static void update(Connection con, String sql, Object... values) throws SQLException {
		// Placeholders are filled from index 1 in argument order, and a null value is bound as the
		// text "null".
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, String.valueOf(values[i]));
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	  
	/**
	 * Writes through the connection the caller passes and closes that connection itself once all
	 * rows are written.
	 */
	protected static void insertOrganization(IWOrganization org, Connection con){
		 try{	  
		      String sql = "";
			  sql ="INSERT INTO organization VALUES(?, ?, ?, ?, ?, ?,?,?);";
		      System.out.println("Performing : " + sql);
		      // The eight values follow the table's column order: URI, full name, URL,
		      // description, example, rewritten submitter URI, first and last submission dates.
		      update(con, sql, org.getURI(), org.getFullName(), org.getURL(),
		    		  org.getEnglishDescription(), org.getEnglishExample(),
		    		  TransferUtil.processUriStr(org.getSubmitter().getURI()),
		    		  org.getFirstSubmissionDate(), org.getLastSubmissionDate());
	      
		      //insert a record into source table
		      sql="INSERT INTO source VALUES(?, ?);";
		      System.out.println("Performing : " + sql);
		      // Adds a second row to the source table that pairs the organization's URI with its
		      // full name.
		      update(con, sql, org.getURI(), org.getFullName());

			  /*
			   * add provenance informations 
			   */

		      //first source
			  if (org.getURL().equals("")) {
			    // An empty URL is stored as SQL NULL, and any other URL is bound as text.
			    sql ="INSERT INTO provenance_element VALUES(?,null);";
			    System.out.println("Performing : " + sql);
			    update(con, sql, org.getURI());
			  }
			  else {
			    sql ="INSERT INTO provenance_element VALUES(?,?);";
			    System.out.println("Performing : " + sql);
			    update(con, sql, org.getURI(), org.getURL());
			  }
			  //then sources
		      for (Iterator sItor = org.getSources().iterator(); sItor.hasNext();)
		      {
		          IWSource source =(IWSource)sItor.next();
		          String tempURI = org.getURI();
		          String sourceURI = source.getURI();
		          String sourceFullName =source.getFullName();
		          sourceURI = TransferUtil.processUriStr(sourceURI);
		          // ask whether the source should be moved under the ksl registry
		          System.out.print(sourceFullName+" change to kslbase?");
		          if(TransferUtil.getYesNoFromKeyboard()){ 
		            // replaceFirst reads REGISTRY as a regular expression and changes only its
		            // first match. On a "no" answer the URI keeps only the processUriStr rewrite.
		            sourceURI = sourceURI.replaceFirst(TransferUtil.REGISTRY, TransferUtil.KSL_REGISTRY);
		          }
		          // The final source URI is stored back on the source object as well as written to
		          // the link row.
		          source.setURI(sourceURI);
			      sql="INSERT INTO provenance_element_source VALUES(?, ?);";
				  System.out.println("Performing : " + sql);
				  update(con, sql, tempURI, sourceURI);
			  }	  

			  con.close();
		}
		catch (SQLException e) {
			  // Only SQLException is caught here. It is reported and the method returns normally
			  // to loadFromDB.
			  DBUtils.showException(e);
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
			  s = "select URI,name from organization;";
			  results = statement.executeQuery(s);
			  List entityList = new ArrayList();
			  List passList = new ArrayList();
			  while (results.next()) {
		          // Only the URI column of each row is collected.
		          String uri = results.getString("URI");
	  		      entityList.add(uri);
  		       
			  }
			  results.close();
			  // The source connection is closed before loading starts, and the variable is later
			  // reused for calobase connections.
			  con.close();
			  for (Iterator itor = entityList.iterator(); itor.hasNext(); ) {
				  String uri = (String)itor.next();
				  System.out.println("***************************************");
	              System.out.println("Reading element "+uri+"...");
	              try {
			    	  DBOrganizationImpl org = (DBOrganizationImpl) IWBase.getModelElement(uri,"DB");
			    	  // The organization's own URI gets only the processUriStr rewrite, with no
			    	  // registry move, and setURI makes every inserted row use it.
			    	  String newURI = TransferUtil.processUriStr(org.getURI());
			    	  org.setURI(newURI);
			    	  System.out.println("new uri="+newURI);
			    	  System.out.println("new url="+org.getURL());
			    	  System.out.println("new short name="+org.getShortName());
			    	  System.out.println("new full name="+org.getFullName());		    	  
			    	  String submitterURI = TransferUtil.processUriStr(org.getSubmitter().getURI());
			    	  System.out.println("new submitter="+submitterURI);
			    	  System.out.println("new first submitt time="+org.getFirstSubmissionDate());		    	  
			    	  System.out.println("new last submit time="+org.getLastSubmissionDate());		    	  			    	    	  
			    	  System.out.println("new english description="+org.getEnglishDescription());
			    	  System.out.println("new english example="+org.getEnglishExample());
				      // Each organization is inserted over a fresh calobase connection.
				      con = TransferUtil.getCalobaseConnection();
				      insertOrganization(org, con);
				      con.close();
				      System.out.println("org "+org.getURI()+" inserted");
				  } catch (Exception e) {
					// A failed organization is logged and the loop continues with the next URI.
					System.out.println("[ImportOrganization] Could not read Organization at "+uri);
					e.printStackTrace();		
				  }
			  }
		 }
		 catch(Exception e){
		  System.out.println("[ImportOrganization] Could not read Organizations");
		  e.printStackTrace();
		 }
 	}

    public static void main(String[] args) {
    	loadFromDB();
        // System.exit ends the JVM even if other threads are still running.
        System.exit(0);

    }

}
