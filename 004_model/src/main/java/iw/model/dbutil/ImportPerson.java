/*
 * Copies persons from the source database's person table into the calobase database. loadFromDB
 * reads every URI first, then for each one loads the element, rewrites its URI with processUriStr
 * and passes it to insertPerson. insertPerson runs over a fresh calobase connection that
 * loadFromDB closes afterwards. It writes the person row, a source row, a provenance_element row
 * and one provenance_element_source row per source, and it rewrites source URIs without prompting.
 */
package iw.model.dbutil;

import iw.model.IWBase;
import iw.model.IWPerson;
import iw.model.IWSource;
import iw.model.owl.db.impl.DBPersonImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportPerson {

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
   * Writes through the caller's connection and leaves it open, so the caller is responsible for
   * closing it.
   */
  protected static void insertPerson(IWPerson person, Connection con){
	  
	 try{
      String sql = "";
      sql ="INSERT INTO person VALUES(?, ?, ?, ?, ?, ?,?,?);";

      System.out.println("Performing : " + sql);
      // The eight values follow the table's column order, with the submitter URI rewritten by
      // processUriStr.
      update(con, sql, person.getURI(), person.getFullName(), person.getURL(),
              person.getEnglishDescription(), person.getEnglishExample(),
              TransferUtil.processUriStr(person.getSubmitter().getURI()),
              person.getFirstSubmissionDate(), person.getLastSubmissionDate());
      
      //insert a record into source table
      sql="INSERT INTO source VALUES(?, ?);";
      System.out.println("Performing : " + sql);
      // Adds a second row to the source table that pairs the person's URI with the full name.
      update(con, sql, person.getURI(), person.getFullName());
	 
	  /*
	   * add provenance informations 
	   */

      //first source
	  if (person.getURL().equals("")) {
	    // An empty URL is stored as SQL NULL, and any other URL is bound as text.
	    sql ="INSERT INTO provenance_element VALUES(?,null);";
	    System.out.println("Performing : " + sql);
	    update(con, sql, person.getURI());
	  }
	  else {
	    sql ="INSERT INTO provenance_element VALUES(?,?);";
	    System.out.println("Performing : " + sql);
	    update(con, sql, person.getURI(), person.getURL());
	  }
	  //then sources
      for (Iterator sItor = person.getSources().iterator(); sItor.hasNext();)
      {
          IWSource source =(IWSource)sItor.next();
          String tempURI = person.getURI();
          String sourceURI = source.getURI();
          String sourceFullName =source.getFullName();
          // Source URIs get only the processUriStr rewrite, which is also stored back on the
          // source object.
          sourceURI = TransferUtil.processUriStr(sourceURI);
          source.setURI(sourceURI);
	      sql="INSERT INTO provenance_element_source VALUES(?, ?);";
		  System.out.println("Performing : " + sql);
		  update(con, sql, tempURI, sourceURI);
	  }	  
     }
	 catch (SQLException e) {
	   // Only SQLException is caught. It is reported and the method returns normally, so
	   // loadFromDB still closes the connection.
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
		  s = "select URI,name from person;";
		  results = statement.executeQuery(s);
		  List entityList = new ArrayList();
		  while (results.next()) {
	          // Only the URI column of each row is kept.
	          String uri = results.getString("URI");
  		      entityList.add(uri);
		  }
		  results.close();
		  // All URIs are collected and the source connection is closed before any person is
		  // loaded.
		  con.close();
		  for (Iterator itor = entityList.iterator(); itor.hasNext(); ) {
			  String uri = (String)itor.next();
			  System.out.println("***************************************");
              System.out.println("Reading element "+uri+"...");
              
              try {
            	    DBPersonImpl person = (DBPersonImpl) IWBase.getModelElement(uri,"DB");
                    // A null element is reported and skipped, and no calobase connection is opened
                    // for it.
                    if (person!=null){
		    	    // The URI is rewritten on the object before insertion, so every row
		    	    // insertPerson writes uses the new URI.
		    	    String newURI = TransferUtil.processUriStr(person.getURI());
		    	    person.setURI(newURI);
		    	    System.out.println("new uri="+newURI);
		    	    System.out.println("new url="+person.getURL());
		    	    System.out.println("new short name="+person.getShortName());
		    	    System.out.println("new full name="+person.getFullName());		    	  
		    	    String submitterURI = TransferUtil.processUriStr(person.getSubmitter().getURI());
		    	    System.out.println("new submitter="+submitterURI);
		    	    System.out.println("new first submitt time="+person.getFirstSubmissionDate());		    	  
		    	    System.out.println("new last submit time="+person.getLastSubmissionDate());		    	  			    	    	  
		    	    System.out.println("new english description="+person.getEnglishDescription());
		    	    System.out.println("new english example="+person.getEnglishExample());
		    	    // Each person gets a fresh calobase connection, which is closed here because
		    	    // insertPerson leaves it open.
		    	    con = TransferUtil.getCalobaseConnection();
			    	insertPerson(person,con);
			    	con.close();
			        System.out.println("person "+person.getURI()+" inserted");
                   }
                   else System.out.println("loading result null");
               } 
              catch (Exception e) {
					// A failed person is logged and the loop continues with the next URI.
					System.out.println("[ImportPerson] Could not read person at "+uri);
					e.printStackTrace();	
               }
		  }
		 
	  }
	  catch(Exception e){
		  System.out.println("[ImportPerson] Could not read persons");
		  e.printStackTrace();
	  }

  	
  }

    public static void main(String[] args) {
      loadFromDB();
      // System.exit ends the JVM even if other threads are still running.
      System.exit(0);
    }
}
