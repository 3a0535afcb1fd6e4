/*
 * Exports every element listed in the database: it reads all URIs from the element table, asks
 * IWBase for each one's concept code, loads the model element from "DB", casts it to the matching
 * OWL implementation and calls its store method. The static connection must be set by main before
 * exportElements runs. A failure on one element is printed and recorded in failed while the loop
 * goes on, and main turns that flag into the exit status.
 */
package iw.model.dbutil;

import iw.model.IWBase;
import iw.model.owl.impl.OWLAxiomImpl;
import iw.model.owl.impl.OWLDeclarativeRuleImpl;
import iw.model.owl.impl.OWLDerivedRuleImpl;
import iw.model.owl.impl.OWLInferenceEngineImpl;
import iw.model.owl.impl.OWLLanguageAxiomSetImpl;
import iw.model.owl.impl.OWLLanguageImpl;
import iw.model.owl.impl.OWLMethodRuleImpl;
import iw.model.owl.impl.OWLOntologyImpl;
import iw.model.owl.impl.OWLOrganizationImpl;
import iw.model.owl.impl.OWLPersonImpl;
import iw.model.owl.impl.OWLPublicationImpl;
import iw.model.owl.impl.OWLTeamImpl;
import iw.model.owl.impl.OWLTranslationRuleImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Exports the IWBase model elements.
 */
public class ExportIWBase {
	/**
	 * Shared by main and exportElements; it comes from DBUtils.Config, so it is null if that
	 * instance could not connect.
	 */
	private static Connection conn;

	/** Set when an element or the query fails; main then exits with 1. */
	private static boolean failed = false;

	protected static void exportElements() { 
	   try {
	   	Statement st = conn.createStatement();
	   	conn.createStatement();
	   	   		
	   	ResultSet rs;
		System.out.println("Performing query...");
	   	
	   	rs = st.executeQuery("select URI from element;");
	   		
	   	// All URIs are read into memory before any element is processed, so the result set is
	   	// finished first; 5000 is only the initial capacity.
	   	List l = new ArrayList(5000);
	   	while(rs.next()) {
	   			l.add(rs.getString("URI"));
	   	}
	
		for (Iterator i = l.iterator(); i.hasNext(); ) {
			String uri = (String)i.next();
			
			System.out.println("Reading element "+uri+"...");
			try {
				// The codes follow DBUtils.getTable numbering; for example a URI whose concept is
				// 13 is loaded and stored as a person, and 8 as a derived rule.
				switch (IWBase.getConcept(uri)) {
					case 1 :
						((OWLInferenceEngineImpl)IWBase.getModelElement(uri, "DB")).storeInferenceEngine(); 
						break;
				   	case 3 : 
						((OWLOntologyImpl)IWBase.getModelElement(uri, "DB")).storeOntology();
						break;	   	
				   	case 4 :
						((OWLOrganizationImpl)IWBase.getModelElement(uri, "DB")).storeOrganization();
						break;
					case 15 :
						((OWLDeclarativeRuleImpl)IWBase.getModelElement(uri, "DB")).storeDeclarativeRule();
						break; 	  
					case 8 : 
						((OWLDerivedRuleImpl)IWBase.getModelElement(uri, "DB")).storeDerivedRule();
						break; 	 
					case 6 : 
						((OWLLanguageAxiomSetImpl)IWBase.getModelElement(uri, "DB")).storeLanguageAxiomSet();	
						break;
					case 7 : 
						((OWLAxiomImpl)IWBase.getModelElement(uri, "DB")).storeAxiom();
						break;	 
					case 9 : 
						((OWLLanguageImpl)IWBase.getModelElement(uri, "DB")).storeLanguage();
						break;		 
					case 16 : 
						((OWLMethodRuleImpl)IWBase.getModelElement(uri, "DB")).storeMethodRule();
						break;	 
					case 13 : 
						((OWLPersonImpl)IWBase.getModelElement(uri, "DB")).storePerson();
						break;     
					case 14 : 
						((OWLPublicationImpl)IWBase.getModelElement(uri, "DB")).storePublication();
						break; 
					case 12 : 
						((OWLTeamImpl)IWBase.getModelElement(uri, "DB")).storeTeam();
						break;		
					case 17 :
						((OWLTranslationRuleImpl)IWBase.getModelElement(uri, "DB")).storeTranslationRule();
						break;

					// Codes with no store call here, such as 2, 5 and 10, end up in this
					// branch.
					default: System.out.println("Invalid URI.");
				}
			}
			catch (Exception e) {
				// Catches any exception from one element, including a ClassCastException when the
				// loaded element is not the expected class, so the rest still get exported.
				e.printStackTrace();
				failed = true;
			}
		}
		System.out.println(" done!");
	   } catch (SQLException e) {
		DBUtils.showException (e);
		failed = true;
	   }
   	}

	/**
	 * Exports all elements listed in the database.
	 */
	public static void main(String[] args) {		

		System.out.println("Getting db connection...");
		DBUtils dbu = new DBUtils();
		dbu.setConnectionString("iw?user=iwuser&password=PASSWORD");
		dbu.setWebApp(false);

		// The connection uses the shared Config, whose settings come from the application
		// parameters read at class load.
		conn = DBUtils.Config.connect();
		exportElements(); 
		
		// Exit status 1 reports that at least one element or the query failed; otherwise 0.
		System.exit(failed ? 1 : 0);
	}
}
