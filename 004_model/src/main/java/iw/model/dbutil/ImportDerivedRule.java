package iw.model.dbutil;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWDerivedRule;
import iw.model.IWInferenceStep;
import iw.model.IWNodeSet;
import iw.model.impl.IWNodeSetImpl;
import iw.model.owl.OWLModel;
import iw.model.owl.impl.OWLModelImpl;
import iw.model.owl.impl.OWLNodeSetImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Writes the node sets behind each derived rule into rule_node_set, using the shared connection
 * set up in main.
 */
public class ImportDerivedRule {

	/**
	 * Null until main connects; insertDerivedRule fails if called before that.
	 */
	private static Connection conn;

	/** rule and node set pairs already written, so a node set reached along several paths is written once */
	private static Set written = new HashSet();
	
	/**
	 * Traverse node set and dump it down.
	 * !!!This is recursive!!!
	 *  
	 * @param ruleURI		a URI of the rule
	 * @param ns				a node set to be traversed
	 * @param st				a statement object to execute some SQL command.
	 *
	 */
    public static void traverse(String ruleURI, IWNodeSet ns, Statement st)
    {
		// toHash fills this table, and the value stored under the returned hash key becomes the
		// third column.
		if (!written.add(ruleURI + " " + ns.getURI()))
			return;
		Hashtable m = new Hashtable();
		OWLModel owlRSet = new OWLModelImpl();
		
		// The node set gets a fresh model for each call, so each hash is computed from this node
		// set alone.
		ns.setModel(owlRSet.getModel());
		owlRSet.addModelElement(ns);

		System.out.println("WFF URI: " + ns.getURI());
		System.out.println("Rule URI: " + ruleURI);
		
		String hash = owlRSet.toHash(m);
		
		String sql=	"INSERT INTO rule_node_set VALUES(?, ?, ?);";
		
   	
	   	// An insert failure is printed and traversal still goes on into the antecedents.
	   	try { 
	   		PreparedStatement ps = st.getConnection().prepareStatement(sql);
	   		ps.setString(1, String.valueOf(ns.getURI()));
	   		ps.setString(2, String.valueOf(ruleURI));
	   		ps.setString(3, String.valueOf(m.get(hash)));
	   		int affectRows = ps.executeUpdate(); 
	   		System.out.println("Performed: " + sql + "\n Affected tuples: " + affectRows);
	   	}
	   	catch(Exception e) {
			e.printStackTrace();
	   	}
		
		// Axiom node sets end the recursion; other node sets recurse into every antecedent of
		// every inference step.
		if (!ns.isAxiom()) {
			List inferenceSteps = ns.getInferenceSteps();
			Iterator p, i = inferenceSteps.iterator();
			while (i.hasNext()) {
				IWInferenceStep currentIS = (IWInferenceStep) i.next();
				if (currentIS.getAntecedents() != null && currentIS.getAntecedents().size() > 0) {
					p = currentIS.getAntecedents().iterator();
		    		// Antecedents shared by several steps are inserted once (see written).
		    		while (p.hasNext())
		    			try {
		    				traverse( ruleURI, OWLNodeSetImpl.getNodeSet((String) p.next(), IWNodeSetImpl.FULL_LOADING), st);
		    			}
		    			catch (Exception e) { e.printStackTrace(); }
		    	}
			}
		}
    }
    
	/**
	 * Insert an IWDerivedRule to DB.
	 *
	 * @param iwm	   - IWDerivedRule instance to be inserted.
	 */
	protected static void insertDerivedRule(IWDerivedRule iwm)
	{
		try {
		
		  // Throws if conn has not been set by main.
		  Statement st = conn.createStatement();
		    
		  try {
   			  if (iwm.getRuleNodeSet() == null)
   				System.out.println("No describedFrom nodeset is specified for this derived rule.");
   			  else {
	   			  IWNodeSet ns = OWLNodeSetImpl.getNodeSet(iwm.getRuleNodeSet().getURI(), IWNodeSetImpl.FULL_LOADING);
				  traverse(iwm.getURI(), ns, st);
			  }
		  }
	   	  catch (Exception e) { e.printStackTrace(); }
		} catch (SQLException sqle) {	DBUtils.showException(sqle); }

	}

	/**
	 * 8 selects the derived rule kind for both the crawl and the URI lookup.
	 */
	protected static void loadDerivedRules()
	{
		  List RDList = new RegistryCrawling(8);
		  System.out.println("Number of rules: " + RDList.size());
		  System.out.println("BASE_URI_DERIVED_RULE: " + IWBase.BASE_URI_DERIVED_RULE);
		  Iterator i = RDList.iterator();
		  while (i.hasNext())
		  {
			String URI = (String) i.next();
			URI = IWBase.getURI(8, URI);
			
			try {
				System.out.println("Derived Rule URI: " + URI);
				IWDerivedRule iwm = (IWDerivedRule) IWBase.getModelElement(URI, "OWL");
				insertDerivedRule(iwm);
			}
			catch (Exception e) 
			{ 
				System.out.println("[IWDerivedRule] Could not read rule at " + URI); 
				e.printStackTrace();
			}
		  }

	}
	
	public static void main(String[] args) {
		
		IWContext context = new IWContext();
	    
		// registry URI and folder: the arguments, else the settings (registryURI, registryPath)
		if (args.length > 0)
			context.setRegistryURI(args[0]);
		if (args.length > 1)
			context.setRegistryUnixPath(args[1]);
		
		DBUtils dbUtils = new DBUtils();
				
		dbUtils.setConnectionString("iw?user=iwuser&password=PASSWORD");
		
		// This must run before connect so the connection is made outside web app mode.
		dbUtils.Config.setWebApp(false);
		conn = dbUtils.Config.connect();

		loadDerivedRules();

		System.exit(0);
	}
}
