/*
 * Copies derived rules, the rows of the source rule table with type 3, into the destination rule
 * table, without their node sets. loadFromDB first collects the matching URIs and closes the
 * source connection. It then loads each URI as a DBDerivedRuleImpl and passes it to insertToDB.
 * insertToDB writes the rule row with type '3', a provenance_element row and one
 * provenance_element_source row per source, using a destination connection that it closes at the
 * end. Each source URI may be switched to KSL_REGISTRY after a yes/no answer from the keyboard.
 */
package iw.model.dbutil;

import iw.model.IWBase;
import iw.model.IWDerivedRule;
import iw.model.IWSource;
import iw.model.owl.db.impl.DBDerivedRuleImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportDerivedRuleBasic {
	
	/**
	 * Insert an IWDerivedRule to DB.
	 *
	 * @param iwm	   - IWDerivedRule instance to be inserted.
	 */
	protected static void insertToDB(IWDerivedRule iwm)
	{
		  try {

			  Connection conn = TransferUtil.getDestConnection();
			  
			  iwm.setURI(TransferUtil.processUriStr(iwm.getURI()));
			  // Only nine values are bound. The type is the literal '3', matching the type=3
			  // filter in loadFromDB, and the eight remaining columns, including the ones the
			  // declarative importer uses for rule spec and language, are empty strings.
			  String sql= "INSERT INTO rule VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, '3', '', '', '', '', '', '', '', '');";
			  PreparedStatement ps = conn.prepareStatement(sql);
			  ps.setString(1, String.valueOf(iwm.getURI()));
			  ps.setString(2, String.valueOf(iwm.getFullName()));
			  ps.setString(3, String.valueOf(iwm.getURL()));
			  ps.setString(4, String.valueOf(iwm.getEnglishDescription()));
			  ps.setString(5, String.valueOf(iwm.getEnglishExample()));
			  ps.setString(6, String.valueOf(TransferUtil.processUriStr(iwm.getSubmitter().getURI())));
			  ps.setString(7, String.valueOf(iwm.getFirstSubmissionDate()));
			  ps.setString(8, String.valueOf(iwm.getLastSubmissionDate()));
			  ps.setString(9, String.valueOf(iwm.getEnglishDescriptionTemplate()));
			  System.out.println("Performing : " + sql);
			  ps.executeUpdate();

			  sql = "INSERT INTO provenance_element VALUES(?, ?);";
			  ps = conn.prepareStatement(sql);
			  ps.setString(1, String.valueOf(iwm.getURI()));
			  // An empty URL is stored as SQL NULL in provenance_element, while the rule row keeps
			  // the empty string. A null URL throws here, after the rule row has been inserted.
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
					// The yes/no answer is read once per source, so a rule with three sources asks
					// three times. replaceFirst treats REGISTRY as a regular expression and
					// changes only its first match.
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
	 * Loads rules from the registry crawl instead of the database. Each entry that fails to load
	 * or insert is printed with its URI and skipped.
	 */
	protected static void loadFromOWL()
	{
		// 8 (derived rule) is passed both to the crawl and to the URI lookup.
		List RDList = new RegistryCrawling(8);
		Iterator i = RDList.iterator();
		while (i.hasNext())
		{
			String URI = (String) i.next();
			URI = IWBase.getURI(8, URI);
			try {
				IWDerivedRule iwm = (IWDerivedRule) IWBase.getModelElement(URI, "OWL");
				insertToDB(iwm);
			}
			catch (Exception e) 
			{ 
				System.out.println("[IWProceduralRule] Could not read rule at " + URI); 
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
			  //for DerivedRule, type=3
			  ResultSet rs=st.executeQuery("select URI from rule where type=3 ;");
			  // The fetch size only seeds the list capacity. Every URI is collected before the
			  // source connection closes, so later loads run with no open result set.
			  List URIList=new ArrayList(rs.getFetchSize());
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
					// The cast expects the DB loader to return a DBDerivedRuleImpl. Any exception
					// for this URI is caught below, and the remaining URIs are still processed.
					DBDerivedRuleImpl iwm = (DBDerivedRuleImpl) IWBase.getModelElement(URI, "DB");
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
					System.out.println("DerivedRule " + iwm.getURI() + " inserted");
				}
				catch (Exception e) 
				{ 
					System.out.println("[ImportDerivedRule] Could not read DerivedRule at " + URI); 
					e.printStackTrace();
				}
			  }
		}
		catch (Exception e) 
		{ 
			System.out.println("[ImportDerivedRule] Could not read DerivedRule"); 
			e.printStackTrace();			
		}

	}
	
	public static void main(String[] args) {
		
		// Only the database path runs, and System.exit(0) ends the process even if some rules
		// failed.
		loadFromDB();
			
		System.exit(0);
	}
}
