/*
 * Copies ontologies into the calobase database, reading them from the source database's
 * knowledge_source table or from the OWL registry. insertToDB receives each loaded element and
 * writes an ontology row, a source row, a provenance_element row for its URL and one
 * provenance_element_source row per source. insertToDB does not change the ontology's own URI.
 * loadFromDB sets that URI beforehand, moving it into the KSL registry, while source URIs only
 * pass through processUriStr and the user is not prompted. main runs only the database path.
 */
package iw.model.dbutil;

import iw.model.IWBase;
import iw.model.IWOntology;
import iw.model.IWSource;
import iw.model.owl.db.impl.DBOntologyImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportOntology {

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
  
  protected static void insertToDB(IWOntology ont){
	 try{
      // insertToDB opens and closes its own connection, so callers pass only the ontology.
      Connection con = TransferUtil.getCalobaseConnection();

	 
      String sql = "";
      // Nine bound values; the literal '2' sits before the version column and matches the type=2
      // filter used when reading.
      sql ="INSERT INTO ontology VALUES(?, ?, ?, ?, ?, ?,?,?,'2', ?,'');";
      System.out.println("Performing : " + sql);
      // The ontology URI is used exactly as stored on the object, so callers must set the final
      // URI first, as loadFromDB does. loadFromOWL inserts URIs unchanged.
      update(con, sql, ont.getURI(), ont.getFullName(), ont.getURL(),
              ont.getEnglishDescription(), ont.getEnglishExample(),
              TransferUtil.processUriStr(ont.getSubmitter().getURI()),
              ont.getFirstSubmissionDate(), ont.getLastSubmissionDate(), ont.getVersion());
      
      //insert a record into source table
      sql="INSERT INTO source VALUES(?, ?);";
      System.out.println("Performing : " + sql);
      // Adds a second row to the source table that pairs the same URI with the full name.
      update(con, sql, ont.getURI(), ont.getFullName());
	 
	  /*
	   * add provenance informations 
	   */

      //first source
	  if (ont.getURL().equals("")) {
	    // An empty URL is stored as SQL NULL in the provenance row, and any other URL is bound as
	    // text.
	    sql ="INSERT INTO provenance_element VALUES(?,null);";
	    System.out.println("Performing : " + sql);
	    update(con, sql, ont.getURI());
	  }
	  else {
	    sql ="INSERT INTO provenance_element VALUES(?,?);";
	    System.out.println("Performing : " + sql);
	    update(con, sql, ont.getURI(), ont.getURL());
	  }
	  //then sources
      for (Iterator sItor = ont.getSources().iterator(); sItor.hasNext();)
      {
          IWSource source =(IWSource)sItor.next();
          String tempURI = ont.getURI();
          String sourceURI = source.getURI();
          String sourceFullName =source.getFullName();
          // Source URIs get only the processUriStr rewrite here, with no registry move, and the
          // result is stored back on the source object.
          sourceURI = TransferUtil.processUriStr(sourceURI);
          source.setURI(sourceURI);
	      sql="INSERT INTO provenance_element_source VALUES(?, ?);";
		  System.out.println("Performing : " + sql);
		  update(con, sql, tempURI, sourceURI);
	  }	  
      con.close();

     }
	 catch (SQLException e){
	   // Only SQLException is handled. Other exceptions pass to the caller's per-element catch.
	   DBUtils.showException(e);
      }
      
 }
  protected static void loadFromOWL()
  { 
  
	  // 3 is the registry element type of ontologies
	  RegistryCrawling reader = new RegistryCrawling(3);
	  // Each crawled URL becomes a type-3 URI and is loaded from OWL. A failure on one element is
	  // logged and the loop continues.
	  for (Iterator itor = reader.iterator(); itor.hasNext(); ) {
	      String url = (String)itor.next();
	      String uri = IWBase.getURI(3, url);
	      try {
	         IWOntology ont = (IWOntology) IWBase.getModelElement(uri,"OWL");
	         insertToDB(ont);
	      } catch (Exception e) {
	    	  System.out.println("[IWOntology] Could not read ontology source at "+uri);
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
		// Only knowledge_source rows of type 2 are taken, the same value insertToDB writes as a
		// literal.
		s = "select URI from knowledge_source where type=2;";
		results = statement.executeQuery(s);
		List entityList = new ArrayList(results.getFetchSize());
		while (results.next()) {
          String uri = results.getString("URI");
	      entityList.add(uri);
		}
		results.close();
		// The URI list is read completely and the connection is closed before any element is
		// loaded.
		con.close();
		for (Iterator itor = entityList.iterator(); itor.hasNext(); ) {
		  String uri = (String)itor.next();
		  System.out.println("***************************************");
		  System.out.println("Reading element "+uri+"...");
		  try {
	         DBOntologyImpl ont = (DBOntologyImpl) IWBase.getModelElement(uri,"DB");
	         String newURI = TransferUtil.processUriStr(ont.getURI());
	         // replaceFirst treats REGISTRY as a regular expression and swaps only its first match
	         // for KSL_REGISTRY. setURI then makes insertToDB write this URI in every row.
	         newURI = newURI.replaceFirst(TransferUtil.REGISTRY, TransferUtil.KSL_REGISTRY);
	         ont.setURI(newURI);
	         System.out.println("new uri="+newURI);
	         System.out.println("new url="+ont.getURL());
	         System.out.println("new short name="+ont.getShortName());
	    	 System.out.println("new full name="+ont.getFullName());		    	  
	    	 
	    	 String submitterURI = TransferUtil.processUriStr(ont.getSubmitter().getURI());
	    	 System.out.println("new submitter="+submitterURI);
	    	 System.out.println("new first submitt time="+ont.getFirstSubmissionDate());		    	  
	    	 System.out.println("new last submit time="+ont.getLastSubmissionDate());		    	  			    	    	  
	    	 System.out.println("new english description="+ont.getEnglishDescription());
	    	 System.out.println("new english example="+ont.getEnglishExample());
	    	 
	         insertToDB(ont);
	         System.out.println("Ontology "+ont.getURI()+" inserted");
	      } catch (Exception e) {
	    	  // A failed ontology is logged and the loop continues with the next URI.
	    	  System.out.println("[ImportOntology] Could not read Ontology at "+uri);
	          e.printStackTrace();	
	      }
	 
	  }
    }
    catch(Exception e){
    	System.out.println("[ImportOntology] Could not read Ontology");
          e.printStackTrace();
    }
	  
    }

  
    public static void main(String[] args) {
      loadFromDB();
      // System.exit ends the JVM even if other threads are still running.
      System.exit(0);
    }
}
