/*
 * Imports language axiom sets into the destination database, either from a type-6 registry crawl
 * parsed as OWL or from the source database's knowledge_source rows of type 1. insertToDB writes
 * one set at a time: an ontology row, a source row, a provenance_element row, one
 * provenance_element_source row per source and one ontology_axiom row per axiom. Every one of
 * these rows is keyed on the set's URI after rewriting by TransferUtil.processUriStr. Two static
 * connections hold the shared state: connOld serves only the URI query, and conn serves the
 * inserts.
 */
package iw.model.dbutil;

import iw.model.IWAxiom;
import iw.model.IWBase;
import iw.model.IWLanguageAxiomSet;
import iw.model.IWSource;
import iw.model.owl.db.impl.DBLanguageAxiomSetImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ImportLAS {
  /**
   * Source-database connection used only by loadFromDB to read the URI list. It is closed before
   * any set is imported.
   */
  private static Connection connOld;
  /**
   * Each insertToDB call replaces this with a fresh destination connection and closes it after the
   * last insert succeeds.
   */
  private static Connection conn;
  
  /**
   * Mutates the set it is given: its URI and each source's URI are overwritten with their
   * rewritten forms. A SQLException ends this set's import at the failing statement, is reported
   * through DBUtils.showException, and leaves earlier rows in place.
   */
  protected static void insertToDB(IWLanguageAxiomSet las) {
    try {
      conn = TransferUtil.getDestConnection();
      PreparedStatement stmt;
      String strSQL = "";
      
      las.setURI(TransferUtil.processUriStr(las.getURI()));
      
      //ONTOLOGY
      strSQL = "INSERT INTO ontology VALUES(?, ?, ?, ?, ?, ?, ?, ?, '1', ?, ?);";
      stmt = conn.prepareStatement(strSQL);
      stmt.setString(1, String.valueOf(las.getURI()));
      stmt.setString(2, String.valueOf(las.getFullName()));
      stmt.setString(3, String.valueOf(las.getURL()));
      stmt.setString(4, String.valueOf(las.getEnglishDescription()));
      stmt.setString(5, String.valueOf(las.getEnglishExample()));
      stmt.setString(6, String.valueOf(TransferUtil.submitterURI(las)));
      stmt.setString(7, String.valueOf(las.getFirstSubmissionDate()));
      stmt.setString(8, String.valueOf(las.getLastSubmissionDate()));
      stmt.setString(9, String.valueOf(las.getVersion()));
      
      // Without a language the column gets an empty string, not SQL NULL. Otherwise the language
      // URI is rewritten the same way as the set's own URI.
      if(las.getLanguage() != null) {
        stmt.setString(10, String.valueOf(TransferUtil.processUriStr(las.getLanguage().getURI())));
      }
      else {
        stmt.setString(10, "");
      }
      
      System.out.println("Performing : " + strSQL);
      stmt.executeUpdate();

      //source
      strSQL = "INSERT INTO source VALUES(?, ?);";
      stmt = conn.prepareStatement(strSQL);
      stmt.setString(1, String.valueOf(las.getURI()));
      stmt.setString(2, String.valueOf(las.getFullName()));
      System.out.println("Performing : " + strSQL);
      stmt.executeUpdate();
	  
      // An empty or missing URL becomes SQL NULL here, while the ontology row keeps it as "".
      if(las.getURL() == null || las.getURL().equals("")) {
          strSQL = "INSERT INTO provenance_element VALUES(?, null);";
          stmt = conn.prepareStatement(strSQL);
          stmt.setString(1, String.valueOf(las.getURI()));
        }
        else {
          strSQL = "INSERT INTO provenance_element VALUES(?, ?);";
          stmt = conn.prepareStatement(strSQL);
          stmt.setString(1, String.valueOf(las.getURI()));
          stmt.setString(2, String.valueOf(las.getURL()));
        }
        System.out.println("Performing : " + strSQL);
        stmt.executeUpdate();
      
      for(Iterator iterSource = las.getSources().iterator();iterSource.hasNext();) {
          String ksUri = las.getURI();
          //insert p_e_s
          IWSource source = (IWSource)iterSource.next();
          // Each source is rewritten and then confirmed interactively. A yes replaces the first
          // regex match of REGISTRY with KSL_REGISTRY; a no keeps the rewritten URI as is.
          String sourceUri = TransferUtil.processUriStr(source.getURI());
          String sourceName = source.getFullName();
          System.out.print(sourceName + " change to kslbase?");
          boolean flag = TransferUtil.getYesNoFromKeyboard();
          if(flag) {
            sourceUri = sourceUri.replaceFirst(TransferUtil.REGISTRY, TransferUtil.KSL_REGISTRY);
          }
          // Setting the URI on the source object means the row below stores the final, possibly
          // registry-swapped value.
          source.setURI(sourceUri);
          strSQL = "INSERT INTO provenance_element_source VALUES(?, ?);";
          stmt = conn.prepareStatement(strSQL);
          stmt.setString(1, String.valueOf(las.getURI()));
          stmt.setString(2, String.valueOf(source.getURI()));
        System.out.println("Performing : " + strSQL);
        stmt.executeUpdate();
      }
      
      // A set without an axiom list writes no ontology_axiom rows.
      for(Iterator iterAxioms = las.getAxioms() == null ? Collections.EMPTY_LIST.iterator() : las.getAxioms().iterator(); iterAxioms.hasNext();) {
        IWAxiom axiom = (IWAxiom)iterAxioms.next();
        strSQL = "INSERT INTO ontology_axiom VALUES(?, ?);";
        stmt = conn.prepareStatement(strSQL);
        stmt.setString(1, String.valueOf(las.getURI()));
        // Axiom URIs are rewritten before insertion, but they are never offered the registry swap.
        stmt.setString(2, String.valueOf(TransferUtil.processUriStr(axiom.getURI())));
        System.out.println("Performing : " + strSQL);
        stmt.executeUpdate();
      }
      
      conn.close();
      
    }
    catch(SQLException sqle) {
      DBUtils.showException(sqle);
    }
    
  }
  
  
  /**
   * Crawls registry type 6 and converts each address with IWBase.getURI of the same type before
   * loading it as OWL. One unreadable entry is logged and skipped without stopping the crawl.
   */
  protected static void loadLASs() {
    RegistryCrawling crawler = new RegistryCrawling(6);
    for(Iterator iterURLs = crawler.iterator();iterURLs.hasNext();) {
      String currentUrl = (String)iterURLs.next();
      String lasAddr = IWBase.getURI(6, currentUrl);
      try {
        IWLanguageAxiomSet las = (IWLanguageAxiomSet)IWBase.getModelElement(lasAddr, "OWL");
        insertToDB(las);
      }
      catch(Exception e) {
        System.out.println(
          "[IWLanguageAxiomSet] Could not read knowledge source at " + lasAddr);
        e.printStackTrace();
      }
    }
  }

  
  protected static void loadFromDB() {
    try {
      connOld = TransferUtil.getSourceConnection();
      Statement stmt = connOld.createStatement();
      // Only knowledge_source rows with type 1 are taken. Each must load as a
      // DBLanguageAxiomSetImpl; if it does not, the cast fails and that URI is logged and skipped.
      String strSQL = "select URI from knowledge_source where type=1 ;";
      System.out.println("Performing query...");
      ResultSet rs = stmt.executeQuery(strSQL);
       
      //first get all the uris;
      List uris = new ArrayList(rs.getFetchSize());
      while(rs.next()){
        String uri = rs.getString("URI");
        uris.add(uri);
      }
      rs.close();
      connOld.close();
      
      for(Iterator iterURLs = uris.iterator();iterURLs.hasNext();) {
        String currentUri = (String)iterURLs.next();
        System.out.println("***************************************");
        System.out.println("Reading element " + currentUri + "...");
        try {
          DBLanguageAxiomSetImpl las 
            = (DBLanguageAxiomSetImpl)IWBase.getModelElement(currentUri, "DB");
          // Printed only. insertToDB computes the rewritten URI again from the set's unchanged
          // URI.
          String newURI = TransferUtil.processUriStr(las.getURI());
          System.out.println("new uri=" + newURI);
          System.out.println("new url=" + las.getURL());
          System.out.println("new short name=" + las.getShortName());
          System.out.println("new full name=" + las.getFullName());
         
          String submitter 
            = TransferUtil.submitterURI(las);
          System.out.println("new submitter=" + submitter);
          System.out.println("new first submitt time=" 
                             + las.getFirstSubmissionDate());
          System.out.println("new last submit time=" 
                             + las.getLastSubmissionDate());
          System.out.println("new english description=" 
                             + las.getEnglishDescription());
          System.out.println("new english example=" 
                             + las.getEnglishExample());
          
          insertToDB(las);
          System.out.println("LanguageAxiomSet " + las.getURI() + " inserted");
        }
        catch(Exception e) {
          System.out.println(
            "[ImportLanguageAxiomSet] Could not read LanguageAxiomSet at " + currentUri);
          e.printStackTrace();
        }
      }      
      
    }
    catch(Exception ex) {
      System.out.println(
        "[ImportLanguageAxiomSet] Could not read LanguageAxiomSet");
      ex.printStackTrace();
    }
  }


  public static void main(String [] args) {
    loadFromDB();
    // The exit status is always 0, since failed sets are only logged.
    System.exit(0);
  }
  
}
