/*
 * Imports language records into the destination database, either from a type-9 registry crawl
 * parsed as OWL or from every URI in the source database's language table. Both loaders pass each
 * element to insertToDB. insertToDB rewrites the URI with TransferUtil.processUriStr, writes the
 * language row and its provenance_element row, and then writes one provenance_element_source row
 * per source after asking the operator about each source on the console.
 */
package iw.model.dbutil;

import iw.model.IWBase;
import iw.model.IWLanguage;
import iw.model.IWSource;
import iw.model.owl.db.impl.DBLanguageImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportLanguage {
  
  
  /**
   * Changes the language it is given: its URI becomes the processUriStr form, and each source's
   * URI becomes its final rewritten value. A SQLException stops this language's inserts at the
   * failing statement and goes to DBUtils.showException, with earlier rows left in place.
   */
  protected static void insertToDB(IWLanguage language) {
    try {
      Connection conn = TransferUtil.getDestConnection();
      PreparedStatement stmt;
      String strSQL = "";
      
      //write to the database
      language.setURI(TransferUtil.processUriStr(language.getURI()));
      strSQL = "INSERT INTO language VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?);";
      stmt = conn.prepareStatement(strSQL);
      // String.valueOf stores a null object as the text "null", not SQL NULL.
      stmt.setString(1, String.valueOf(language.getURI()));
      stmt.setString(2, String.valueOf(language.getFullName()));
      stmt.setString(3, String.valueOf(language.getURL()));
      stmt.setString(4, String.valueOf(language.getEnglishDescription()));
      stmt.setString(5, String.valueOf(language.getEnglishExample()));
      // A language without a submitter gets an empty submitter.
      stmt.setString(6, String.valueOf(TransferUtil.submitterURI(language)));
      stmt.setString(7, String.valueOf(language.getFirstSubmissionDate()));
      stmt.setString(8, String.valueOf(language.getLastSubmissionDate()));
      // The ninth column holds the language's escape character.
      stmt.setString(9, String.valueOf(language.getEscapeCharacter()));
      System.out.println("Performing : " + strSQL);
      stmt.executeUpdate();
          
        // An empty or missing URL maps to SQL NULL.
        if(language.getURL() == null || language.getURL().equals("")) {
          strSQL = "INSERT INTO provenance_element VALUES(?, null);";
          stmt = conn.prepareStatement(strSQL);
          stmt.setString(1, String.valueOf(language.getURI()));
        }
        else {
          strSQL = "INSERT INTO provenance_element VALUES(?, ?);";
          stmt = conn.prepareStatement(strSQL);
          stmt.setString(1, String.valueOf(language.getURI()));
          stmt.setString(2, String.valueOf(language.getURL()));
        }
        System.out.println("Performing : " + strSQL);
        stmt.executeUpdate();
      
      for(Iterator iterSource = language.getSources().iterator();iterSource.hasNext();) {
          String ksUri = language.getURI();
          //insert p_e_s
          IWSource source = (IWSource)iterSource.next();
          // Each source URI is rewritten, then the operator's yes swaps the first regex match of
          // REGISTRY for KSL_REGISTRY. The prompt blocks once per source.
          String sourceUri = TransferUtil.processUriStr(source.getURI());
          String sourceName = source.getFullName();
          System.out.print(sourceName + " change to kslbase?");
          boolean flag = TransferUtil.getYesNoFromKeyboard();
          if(flag) {
            sourceUri = sourceUri.replaceFirst(TransferUtil.REGISTRY, TransferUtil.KSL_REGISTRY);
          }
          // Storing the final URI on the source makes the inserted link row and the object agree.
          source.setURI(sourceUri);
          strSQL = "INSERT INTO provenance_element_source VALUES(?, ?);";
          stmt = conn.prepareStatement(strSQL);
          stmt.setString(1, String.valueOf(language.getURI()));
          stmt.setString(2, String.valueOf(source.getURI()));
        System.out.println("Performing : " + strSQL);
        stmt.executeUpdate();
      }
      
      // Reached only if every insert above succeeded.
      conn.close();
        
    }
    catch(SQLException sqle) {
      DBUtils.showException(sqle);
    }

  }
  
  
  protected static void loadFromOWL() {
    // Crawls registry type 9, converting each address with IWBase.getURI of the same type and
    // loading it as OWL. A failing entry is logged and the crawl continues.
    RegistryCrawling crawler = new RegistryCrawling(9);
    for(Iterator iterURLs = crawler.iterator();iterURLs.hasNext();) {
      String currentUrl = (String)iterURLs.next();
      String is = IWBase.getURI(9, currentUrl);
      try {
        IWLanguage language = (IWLanguage)IWBase.getModelElement(is, "OWL");
        insertToDB(language);
      }
      catch(Exception e) {
        System.out.println(
          "[IWLanguage] Could not read language at " + is);
        e.printStackTrace();
      }
    }
  }
  
  
  protected static void loadFromDB() {
    try {
      Connection conn = TransferUtil.getSourceConnection();
      Statement stmt = conn.createStatement();
      String strSQL = "select URI from language;";
      System.out.println("Performing query...");
      ResultSet rs = stmt.executeQuery(strSQL);
      
      //first get all the uris;
      List uris = new ArrayList(rs.getFetchSize());
      while(rs.next()){
        String uri = rs.getString("URI");
        uris.add(uri);
      }
      rs.close();
      conn.close();
      
      for(Iterator iterURLs = uris.iterator();iterURLs.hasNext();) {
        String currentUri = (String)iterURLs.next();
        System.out.println("***************************************");
        System.out.println("Reading element " + currentUri + "...");
        try {
          DBLanguageImpl language 
            = (DBLanguageImpl)IWBase.getModelElement(currentUri, "DB");
          // Printed for the operator only. insertToDB performs its own rewrite of the original
          // URI.
          String newURI = TransferUtil.processUriStr(language.getURI());
          System.out.println("new uri=" + newURI);
          System.out.println("new url=" + language.getURL());
          System.out.println("new short name=" + language.getShortName());
          System.out.println("new full name=" + language.getFullName());
         
          String submitter 
            = TransferUtil.submitterURI(language);
          System.out.println("new submitter=" + submitter);
          System.out.println("new first submitt time=" 
                             + language.getFirstSubmissionDate());
          System.out.println("new last submit time=" 
                             + language.getLastSubmissionDate());
          System.out.println("new english description=" 
                             + language.getEnglishDescription());
          System.out.println("new english example=" 
                             + language.getEnglishExample());
          
          insertToDB(language);
          System.out.println("Language " + language.getURI() + " inserted");
        }
        catch(Exception e) {
          System.out.println(
            "[ImportLanguage] Could not read Language at " + currentUri);
          e.printStackTrace();
        }
      }      
      
    }
    catch(Exception ex) {
      System.out.println(
        "[ImportLanguage] Could not read Language");
      ex.printStackTrace();
    }
  }
  
  public static void main(String [] args) {
    loadFromDB();
    // Exits with status 0 even when some languages failed, because those failures are only logged.
    System.exit(0);
  }
}
