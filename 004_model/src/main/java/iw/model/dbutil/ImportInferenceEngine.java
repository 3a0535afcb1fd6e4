/*
 * Copies inference-engine records into the destination database, either from entries found by a
 * registry crawl and parsed as OWL or from every URI in the source database's inference_engine
 * table. Both loaders hand each element to insertToDB. insertToDB rewrites the element's URI with
 * TransferUtil.processUriStr, then writes the engine row, its provenance_element row, one
 * provenance_element_source row per source and one inference_engine_rule row per rule. Each source
 * triggers a yes/no prompt on the console, so a run needs someone at the keyboard. main runs only
 * the database path.
 */
package iw.model.dbutil;

import iw.model.IWBase;
import iw.model.IWInferenceEngine;
import iw.model.IWPrimitiveRule;
import iw.model.IWSource;
import iw.model.owl.db.impl.DBInferenceEngineImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportInferenceEngine {
  
  
  /**
   * Mutates the engine it is given: its URI and each source's URI are replaced by their rewritten
   * forms before being written, so afterwards the object no longer holds its original URIs. A
   * SQLException at any step skips the remaining inserts for this engine and is reported through
   * DBUtils.showException. Rows already executed are not rolled back here.
   */
  protected static void insertToDB(IWInferenceEngine inferenceEngine) {
    try {
      Connection conn = TransferUtil.getDestConnection();
      PreparedStatement stmt;
      String strSQL = "";
      
      //write to the database
      inferenceEngine.setURI(TransferUtil.processUriStr(inferenceEngine.getURI()));
      strSQL = "INSERT INTO inference_engine VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?);";
      stmt = conn.prepareStatement(strSQL);
      // String.valueOf turns a null object into the text "null", so an absent field is stored as
      // that text rather than as SQL NULL.
      stmt.setString(1, String.valueOf(inferenceEngine.getURI()));
      stmt.setString(2, String.valueOf(inferenceEngine.getFullName()));
      stmt.setString(3, String.valueOf(inferenceEngine.getURL()));
      stmt.setString(4, String.valueOf(inferenceEngine.getEnglishDescription()));
      stmt.setString(5, String.valueOf(inferenceEngine.getEnglishExample()));
      // An engine without a submitter gets an empty submitter.
      stmt.setString(6, String.valueOf(TransferUtil.submitterURI(inferenceEngine)));
      stmt.setString(7, String.valueOf(inferenceEngine.getFirstSubmissionDate()));
      stmt.setString(8, String.valueOf(inferenceEngine.getLastSubmissionDate()));
      stmt.setString(9, String.valueOf(inferenceEngine.getVersion()));
      System.out.println("Performing : " + strSQL);
      stmt.executeUpdate();
          
        // An empty or missing URL is stored as SQL NULL in provenance_element, unlike the main
        // row, which keeps the empty string.
        if(inferenceEngine.getURL() == null || inferenceEngine.getURL().equals("")) {
          strSQL = "INSERT INTO provenance_element VALUES(?, null);";
          stmt = conn.prepareStatement(strSQL);
          stmt.setString(1, String.valueOf(inferenceEngine.getURI()));
        }
        else {
          strSQL = "INSERT INTO provenance_element VALUES(?, ?);";
          stmt = conn.prepareStatement(strSQL);
          stmt.setString(1, String.valueOf(inferenceEngine.getURI()));
          stmt.setString(2, String.valueOf(inferenceEngine.getURL()));
        }
        System.out.println("Performing : " + strSQL);
        stmt.executeUpdate();
      
      for(Iterator iterSource = inferenceEngine.getSources().iterator();iterSource.hasNext();) {
          String ksUri = inferenceEngine.getURI();
          //insert p_e_s
          IWSource source = (IWSource)iterSource.next();
          // Each source URI is rewritten first, then the operator is asked on the console whether
          // to move it to the KSL registry; the call blocks once per source.
          String sourceUri = TransferUtil.processUriStr(source.getURI());
          String sourceName = source.getFullName();
          System.out.print(sourceName + " change to kslbase?");
          boolean flag = TransferUtil.getYesNoFromKeyboard();
          if(flag) {
            // replaceFirst reads REGISTRY as a regular expression and swaps only its first match.
            // A URI with no match is left unchanged even after a yes.
            sourceUri = sourceUri.replaceFirst(TransferUtil.REGISTRY, TransferUtil.KSL_REGISTRY);
          }
          // Writing the final URI back onto the source makes the insert below, and any later user
          // of this source object, see the same value.
          source.setURI(sourceUri);
          strSQL = "INSERT INTO provenance_element_source VALUES(?, ?);";
          stmt = conn.prepareStatement(strSQL);
          stmt.setString(1, String.valueOf(inferenceEngine.getURI()));
          stmt.setString(2, String.valueOf(source.getURI()));
        System.out.println("Performing : " + strSQL);
        stmt.executeUpdate();
      }
      
      //IWInferenceEngineRule
      if(inferenceEngine.getInferenceEngineRules() != null && 
         inferenceEngine.getInferenceEngineRules().size() > 0) {
        for(Iterator iterInferenceEngineRule = inferenceEngine.getInferenceEngineRules().iterator();
            iterInferenceEngineRule.hasNext();) {
          IWPrimitiveRule inferEngRule 
            = (IWPrimitiveRule)iterInferenceEngineRule.next();
          strSQL = "INSERT INTO inference_engine_rule VALUES(?, ?);";
          stmt = conn.prepareStatement(strSQL);
          stmt.setString(1, String.valueOf(inferenceEngine.getURI()));
          // Rule URIs get the same processUriStr rewrite as the engine URI, but without the
          // registry prompt that sources get.
          stmt.setString(2, String.valueOf(TransferUtil.processUriStr(inferEngRule.getURI())));
        System.out.println("Performing : " + strSQL);
        stmt.executeUpdate();
        }
      }
        
      // Reached only when every insert above succeeded.
      conn.close();
        
    }
    catch(SQLException sqle) {
      DBUtils.showException(sqle);
    }

  }
  
  
  /**
   * Crawls registry type 1, parses each entry as OWL and inserts it into the destination.
   */
  protected static void loadFromOWL() {
    // Crawls registry type 1. Each crawled address is turned into an element URI by IWBase.getURI
    // with the same type, loaded as OWL and inserted. A failure on one entry is printed and the
    // crawl continues with the next.
    RegistryCrawling crawler = new RegistryCrawling(1);
    for(Iterator iterURLs = crawler.iterator();iterURLs.hasNext();) {
      String currentUrl = (String)iterURLs.next();
      String ie = IWBase.getURI(1, currentUrl);
      try {
        IWInferenceEngine inferenceEngine 
          = (IWInferenceEngine)IWBase.getModelElement(ie, "OWL");
        insertToDB(inferenceEngine);
      }
      catch(Exception e) {
        System.out.println(
          "[IWInferenceEngine] Could not read publication at " + ie);
        e.printStackTrace();
      }
    }
  }
  
  
  /**
   * Imports every engine listed in the source database. All URIs are read and the source
   * connection is closed before any element is loaded, so no result set stays open while the
   * per-element loads and inserts run.
   */
  protected static void loadFromDB() {
    try {
      Connection conn = TransferUtil.getSourceConnection();
      Statement stmt = conn.createStatement();
      String strSQL = "select URI from inference_engine;";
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
          DBInferenceEngineImpl inferenceEngine 
            = (DBInferenceEngineImpl)IWBase.getModelElement(currentUri, "DB");
          // newURI is only printed for the operator. insertToDB does its own rewrite of the
          // still-unchanged URI.
          String newURI = TransferUtil.processUriStr(inferenceEngine.getURI());
          System.out.println("new uri=" + newURI);
          System.out.println("new url=" + inferenceEngine.getURL());
          System.out.println("new short name=" + inferenceEngine.getShortName());
          System.out.println("new full name=" + inferenceEngine.getFullName());
         
          String submitter 
            = TransferUtil.submitterURI(inferenceEngine);
          System.out.println("new submitter=" + submitter);
          System.out.println("new first submitt time=" 
                             + inferenceEngine.getFirstSubmissionDate());
          System.out.println("new last submit time=" 
                             + inferenceEngine.getLastSubmissionDate());
          System.out.println("new english description=" 
                             + inferenceEngine.getEnglishDescription());
          System.out.println("new english example=" 
                             + inferenceEngine.getEnglishExample());
          
          insertToDB(inferenceEngine);
          System.out.println("InferenceEngine " + inferenceEngine.getURI() + " inserted");
        }
        catch(Exception e) {
          System.out.println(
            "[ImportInferenceEngine] Could not read InferenceEngine at " + currentUri);
          e.printStackTrace();
        }
      }      
      
    }
    catch(Exception ex) {
      System.out.println(
        "[ImportInferenceEngine] Could not read InferenceEngine");
      ex.printStackTrace();
    }
  }
  
  public static void main(String [] args) {
    loadFromDB();
    // Exits with status 0 whether or not individual elements failed, because those failures are
    // only logged.
    System.exit(0);
  }
}
