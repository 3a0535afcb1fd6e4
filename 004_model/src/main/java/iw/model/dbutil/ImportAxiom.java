/*
 * Copies axiom records from a source database into a destination database, or alternatively from a
 * crawled OWL registry. loadFromDB first collects every URI in the source axiom table. It then
 * loads each URI as a model element and passes it to insertToDB, which writes one axiom row, one
 * provenance_element row and one provenance_element_source row per source. Element, submitter and
 * language URIs go through TransferUtil.processUriStr before they are stored. Each source URI also
 * waits on a keyboard yes/no answer, so a run needs someone at the console.
 */
package iw.model.dbutil;

import iw.model.IWAxiom;
import iw.model.IWBase;
import iw.model.IWSource;
import iw.model.owl.db.impl.DBAxiomImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportAxiom {

	/**
	 * Insert an IWAxiom to DB.
	 *
	 * @param iwm	   - IWAxiom instance to be inserted.
	 */
	protected static void insertToDB(IWAxiom iwm)
	{
		  try {

			  Connection conn = TransferUtil.getDestConnection();
			  
			  // The model object's own URI is overwritten with the processed form before any
			  // insert, so every later getURI() call, including the "inserted" message in
			  // loadFromDB, sees the processed value.
			  iwm.setURI(TransferUtil.processUriStr(iwm.getURI()));
			  // The ten placeholders fill the axiom columns by position, so their order must match
			  // the table's column order. String.valueOf turns a null getter result into the text
			  // "null", not SQL NULL.
			  String sql= "INSERT INTO axiom VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			  PreparedStatement ps = conn.prepareStatement(sql);
			  ps.setString(1, String.valueOf(iwm.getURI()));
			  ps.setString(2, String.valueOf(iwm.getFullName()));
			  ps.setString(3, String.valueOf(iwm.getURL()));
			  ps.setString(4, String.valueOf(iwm.getEnglishDescription()));
			  ps.setString(5, String.valueOf(iwm.getEnglishExample()));
			  ps.setString(6, String.valueOf(TransferUtil.processUriStr(iwm.getSubmitter().getURI())));
			  ps.setString(7, String.valueOf(iwm.getFirstSubmissionDate()));
			  ps.setString(8, String.valueOf(iwm.getLastSubmissionDate()));
			  ps.setString(9, String.valueOf(iwm.getContent()));
			  
			  if (iwm.getLanguage() != null)
				  ps.setString(10, String.valueOf(TransferUtil.processUriStr(iwm.getLanguage().getURI()))); 
			  else
				  ps.setString(10, ""); 
			  System.out.println("Performing : " + sql);
			  ps.executeUpdate();

			  // The provenance row is keyed by the processed URI. An empty URL becomes SQL NULL
			  // here, while the axiom row above keeps it as an empty string. A null URL throws at
			  // equals, which skips this insert and every later one for the element.
			  sql = "INSERT INTO provenance_element VALUES(?, ?);";
			  ps = conn.prepareStatement(sql);
			  ps.setString(1, String.valueOf(iwm.getURI()));
			  if (iwm.getURL().equals(""))
			  {
				 ps.setNull(2, Types.VARCHAR);
			  }
			  else
			  {
				 ps.setString(2, iwm.getURL());
			  }
			  System.out.println("Performing : " + sql);
			  ps.executeUpdate();
					  
			  Iterator i = iwm.getSources().iterator();
			  while (i.hasNext())
			  {  
					String currentIWRecord = iwm.getURI();
					
					IWSource source = (IWSource) i.next();
					String sourceURI = TransferUtil.processUriStr(source.getURI());
					
					// Find out if the registry-ksl should be changed
					String enterLabel = source.getFullName();
					System.out.print(enterLabel + " change to kslbase?");
					// Only a yes answer rewrites the URI. replaceFirst treats REGISTRY as a
					// regular expression and replaces just its first match. The result is written
					// back into the IWSource object itself before the row is stored.
					if(TransferUtil.getYesNoFromKeyboard()) {
						sourceURI = sourceURI.replaceFirst(TransferUtil.REGISTRY, TransferUtil.KSL_REGISTRY);
					}
					source.setURI(sourceURI);
					
					sql= "INSERT INTO provenance_element_source VALUES(?, ?);";
					ps = conn.prepareStatement(sql);
					ps.setString(1, String.valueOf(iwm.getURI()));
					ps.setString(2, String.valueOf(source.getURI()));

					System.out.println("Performing : " + sql);
					ps.executeUpdate();
			  }//~source element
			  conn.close();
		  } catch (SQLException sqle) {	DBUtils.showException(sqle); } 
	}

	
	/**
	 * Each entry from RegistryCrawling(7) becomes a full URI through the same code 7, is read as
	 * an OWL element and is inserted. A failure on one entry is printed and the loop moves on.
	 */
	protected static void loadFromOWL()
	{
		List RDList = new RegistryCrawling(7);
		Iterator i = RDList.iterator();
		while (i.hasNext())
		{
			String URI = (String) i.next();
			URI = IWBase.getURI(7, URI);
			try {
				IWAxiom iwm = (IWAxiom) IWBase.getModelElement(URI, "OWL");
				insertToDB(iwm);
			}
			catch (Exception e) 
			{ 
				System.out.println("[IWAxiom] Could not read axiom at " + URI); 
				e.printStackTrace();
			}
		}
	}
	
	protected static void loadFromDB()
	{
		try {
			  Connection conn = TransferUtil.getSourceConnection();
			  Statement st = conn.createStatement();
			  System.out.println("Performing query...");
			  ResultSet rs=st.executeQuery("select URI from axiom;");
			  // All URIs are gathered, and the result set and source connection closed, before any
			  // element is loaded. A failure in this phase ends the run through the outer catch
			  // with nothing inserted.
			  List URIList=new ArrayList();
			  while (rs.next())
			  {
			  	  String URI=rs.getString("URI");
					 URIList.add(URI);
			  }
			  rs.close();
			  conn.close();

			  Iterator i = URIList.iterator();
			  while (i.hasNext())
			  {
				String URI = (String) i.next();
				System.out.println("***************************************");
				System.out.println("Reading element " + URI + "...");
				try {
					DBAxiomImpl iwm = (DBAxiomImpl) IWBase.getModelElement(URI, "DB");
					// newURI and submitterURI serve only the printout, since insertToDB applies
					// processUriStr itself.
					String newURI = TransferUtil.processUriStr(iwm.getURI()); 
					System.out.println("new uri=" + newURI);
					System.out.println("new url=" + iwm.getURL());
					System.out.println("new short name=" + iwm.getShortName());
					System.out.println("new full name=" + iwm.getFullName());
					String submitterURI = TransferUtil.processUriStr(iwm.getSubmitter().getURI());
					System.out.println("new submitter=" + submitterURI);
					System.out.println("new first submitt time=" + iwm.getFirstSubmissionDate());
					System.out.println("new last submit time=" + iwm.getLastSubmissionDate());
					System.out.println("new english description=" + iwm.getEnglishDescription());
					System.out.println("new english example=" + iwm.getEnglishExample());
					insertToDB(iwm);
					System.out.println("Axiom " + iwm.getURI() + " inserted");
				}
				catch (Exception e) 
				{ 
					System.out.println("[ImportAxiom] Could not read Axiom at " + URI); 
					e.printStackTrace();
				}
			  }
		}
		catch (Exception e) 
		{ 
			System.out.println("[ImportAxiom] Could not read Axiom"); 
			e.printStackTrace();			
		}
	}
	
	public static void main(String[] args) {
		
		// Only the database-to-database path runs. Every element failure is caught and printed, so
		// System.exit(0) reports status 0 even when some elements were not copied.
		loadFromDB();
			
		System.exit(0);

	}

}
