/*
 * Copies declarative rules, the rows of the source rule table with type 1, into the destination
 * rule table along with their provenance and source links. loadFromDB gathers the matching URIs
 * first, then loads each one as a DBDeclarativeRuleImpl and hands it to insertToDB. insertToDB
 * writes the rule row, a provenance_element row and one provenance_element_source row per source.
 * Source URIs can be switched from REGISTRY to KSL_REGISTRY on a yes/no answer typed at the
 * console. loadFromOWL offers the same insert path for rules listed by a registry crawl.
 */
package iw.model.dbutil;

import iw.model.IWBase;
import iw.model.IWDeclarativeRule;
import iw.model.IWSource;
import iw.model.owl.db.impl.DBDeclarativeRuleImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportDeclarativeRule {

	/**
	 * Insert an IWDeclarativeRule to DB.
	 *
	 * @param iwm	   - IWDeclarativeRule instance to be inserted.
	 */
	protected static void insertToDB(IWDeclarativeRule iwm)
	{
		  try {

			  Connection conn = TransferUtil.getDestConnection();
			  
			  iwm.setURI(TransferUtil.processUriStr(iwm.getURI()));
			  // The rule row has seventeen positional columns: nine bound values, the literal type
			  // '1', the rule spec and the language, then six empty strings. The literal '1' is
			  // what lets loadFromDB's type=1 query find these rows again.
			  String sql= "INSERT INTO rule VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, '1', ?, ?, '', '', '', '', '', '');";
			  PreparedStatement ps = conn.prepareStatement(sql);
			  ps.setString(1, String.valueOf(iwm.getURI()));
			  ps.setString(2, String.valueOf(iwm.getFullName()));
			  ps.setString(3, String.valueOf(iwm.getURL()));
			  ps.setString(4, String.valueOf(iwm.getEnglishDescription()));
			  ps.setString(5, String.valueOf(iwm.getEnglishExample()));
			  ps.setString(6, String.valueOf(TransferUtil.processUriStr(iwm.getSubmitter().getURI())));
			  ps.setString(7, String.valueOf(iwm.getFirstSubmissionDate()));
			  ps.setString(8, String.valueOf(iwm.getLastSubmissionDate()));
			  // The description template goes in column 9 and the rule spec in column 10, which
			  // sits after the fixed type value.
			  ps.setString(9, String.valueOf(iwm.getEnglishDescriptionTemplate()));
			  ps.setString(10, String.valueOf(iwm.getRuleSpec()));
			  
			  // With no language the column gets an empty string. Otherwise the language URI is
			  // processed like the other URIs.
			  if (iwm.getLanguage() != null)
				  ps.setString(11, String.valueOf(TransferUtil.processUriStr(iwm.getLanguage().getURI()))); 
			  else
				  ps.setString(11, ""); 
			  System.out.println("Performing : " + sql);
			  ps.executeUpdate();

			  sql = "INSERT INTO provenance_element VALUES(?, ?);";
			  ps = conn.prepareStatement(sql);
			  ps.setString(1, String.valueOf(iwm.getURI()));
			  // An empty URL is stored as SQL NULL in provenance_element but as an empty string in
			  // the rule row. A null URL throws here after the rule row is already written, and
			  // the exception escapes to the caller.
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
					// A yes answer replaces the first REGISTRY match, read as a regular
					// expression, with KSL_REGISTRY. Either way the processed URI is stored back
					// on the source before its link row is inserted.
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

	protected static void loadFromOWL()
	{
		// The crawl and the URI lookup both get the code 15. Each entry is read as an OWL element,
		// and an entry that fails is printed and skipped.
		List RDList = new RegistryCrawling(15);
		Iterator i = RDList.iterator();
		while (i.hasNext())
		{
			String URI = (String) i.next();
			URI = IWBase.getURI(15, URI);
			try {
				IWDeclarativeRule iwm = (IWDeclarativeRule) IWBase.getModelElement(URI, "OWL");
				insertToDB(iwm);
			}
			catch (Exception e) 
			{ 
				System.out.println("[IWDeclarativeRule] Could not read rule at " + URI); 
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
			  //for declarative rules, type=1
			  ResultSet rs=st.executeQuery("select URI from rule where type=1 ;");
			  // getFetchSize is only used as the list's starting capacity, and the list grows as
			  // rows are added. All URIs are read before the connection closes.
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
					// A failed load, a failed cast to DBDeclarativeRuleImpl or a null submitter
					// throws here. The exception is caught below and the next URI is tried.
					DBDeclarativeRuleImpl iwm = (DBDeclarativeRuleImpl) IWBase.getModelElement(URI, "DB");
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
					System.out.println("DeclarativeRule " + iwm.getURI() + " inserted");
				}
				catch (Exception e) 
				{ 
					System.out.println("[ImportDeclarativeRule] Could not read DeclarativeRule at " + URI); 
					e.printStackTrace();
				}
			  }
		}
		catch (Exception e) 
		{ 
			System.out.println("[ImportDeclarativeRule] Could not read DeclarativeRule"); 
			e.printStackTrace();			
		}

	}
	
	public static void main(String[] args) {
		
		// Runs only the database copy. Because failures are caught inside, the exit status is 0
		// whatever happened.
		loadFromDB();
			
		System.exit(0);
	}

}
