/*
 * Saves and restores an inference engine as an OWL individual in a Jena ontology model. Each store
 * method builds a fresh model in _DM and creates a named InferenceEngine individual at _URI. It
 * fills that individual with fromInferenceEngine and then either writes the object to a file or
 * returns a string serialized with a prefix table. toInferenceEngine goes the other way: it reads
 * the provenance fields first, then the rule list and the version. Rules are stored only by URI
 * and are resolved back into rule objects through IWBase.getModelElement.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWInferenceEngine;
import iw.model.IWPrimitiveRule;
import iw.model.impl.IWInferenceEngineImpl;
import iw.model.owl.OWLInferenceEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * OWL implementation of the IWInferenceEngine interface.
 */
public class OWLInferenceEngineImpl extends IWInferenceEngineImpl
	implements OWLInferenceEngine, Serializable {
    
    /**
     * Stores the OWLInferenceEngine object to file.
     */
	public void storeInferenceEngine() throws Exception {
	   // Using a new ontology model on each call keeps statements from an earlier store out of
	   // this one.
	   _DM = ModelFactory.createOntologyModel();
	   fromInferenceEngine(this, _DM.createIndividual(_URI,
		  _DM.createClass(IWContext.iw_URI + "InferenceEngine")));
	   OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
	}

	/**
     * Stores the OWLInferenceEngine object using the given hashtable
     * and returns the result.
     */
	public String storeInferenceEngine(Hashtable prefixes) throws Exception {
	   OntModel model = null;

	   _DM = ModelFactory.createOntologyModel();
	   fromInferenceEngine(this, _DM.createIndividual(_URI,
		  _DM.createClass(IWContext.iw_URI + "InferenceEngine")));
	   // This runs the same steps as the file variant, but it returns the text that toHash
	   // produces with the given prefixes.
	   return OWLModelElementImpl.toHash(this, IWBase.getFileName(this), prefixes);
	}
    
    /**
     * Loads an OWLInferenceEngine object from an OWL individual.
     * @param individual Individual instance.
     */ 
    public static IWInferenceEngine loadInferenceEngine(Individual individual)
	throws Exception {
    	OWLInferenceEngineImpl iwInfEngine = new OWLInferenceEngineImpl();
        return (OWLInferenceEngineImpl)toInferenceEngine(iwInfEngine, individual);
    }

	public static IWInferenceEngine toInferenceEngine(IWInferenceEngine iwInfEngine,
													  Individual individual) 
	throws Exception {
	   // The individual must come from an OntModel, because its model is cast to one for property
	   // lookup.
	   OntModel model = (OntModel)individual.getModel();
	   Property prop;
	   String uri = individual.getURI();
	   RDFNode instance;
	   Class modelClass;
	   Class rdfListClass = Class.forName("com.hp.hpl.jena.rdf.model.RDFList");
	   Class resourceClass = Class.forName("com.hp.hpl.jena.rdf.model.Resource");
	   // Property names are read under IWContext.iw_URI, as they are written.
	   String prefix = IWContext.iw_URI;
	   RDFNode node;	  	   
	   // Provenance fields are read first, and the object this call returns is the one populated
	   // and returned below.
	   iwInfEngine = (IWInferenceEngine)OWLProvenanceElementImpl.
			toProvenanceElement(iwInfEngine, individual);
	   // inferenceEngineRules
	   prop = model.getProperty(prefix + "inferenceEngineRule");
	   if (prop != null) {
		   node = individual.getPropertyValue(prop);
		   if (node != null) {
			   if (node.canAs(rdfListClass)) {
				   RDFList list = (RDFList) node.as(rdfListClass);
				   for (Iterator iter = list.iterator(); iter.hasNext();) {
					   instance = ((RDFNode)iter.next());
					   modelClass = resourceClass;
					   // Each list element is read only for its URI; the matching rule object is
					   // fetched in OWL format and added in list order.
					   Resource res = (Resource)instance.as(modelClass);
					   IWPrimitiveRule iwPrimRule = (IWPrimitiveRule)IWBase.
							getModelElement(res.getURI(), "OWL");
					   iwInfEngine.addInferenceEngineRule(iwPrimRule);					   
				   }
			   }
	        }
		}
		// version
		prop = model.getProperty(prefix + "version");
		if (prop != null) {
			node = individual.getPropertyValue(prop);
			// An absent or non-literal version leaves the version unset.
			if (node != null && node instanceof Literal) {
				iwInfEngine.setVersion(((Literal)node).getString());
			}
		}
		return iwInfEngine;		
	}
 
	public static void fromInferenceEngine(IWInferenceEngine infEngine,
										   Individual   indiv) throws Exception {
		OWLProvenanceElementImpl.fromProvenanceElement(infEngine, indiv);		
		OntModel model = infEngine.getModel();   
		Property prop;
		OntProperty oProp;
		// record the engine version
		if (infEngine.getVersion() == null || infEngine.getVersion().equals("")) {
			infEngine.setVersion("");
		}
		else {
		  	prop = model.createOntProperty(IWContext.iw_URI + "version");
			indiv.addProperty(prop, infEngine.getVersion());							
	   	}
		// store rules		
		if (infEngine.getInferenceEngineRules() != null) {
			// A null or empty rule collection writes no inferenceEngineRule property.
			if (infEngine.getInferenceEngineRules().size() > 0) {
				oProp = model.createOntProperty(IWContext.iw_URI + "inferenceEngineRule");
				OntClass oClass = model.createClass(IWContext.iw_URI + "PrimitiveRule");
				
				List infEngineRuleList = new ArrayList(infEngine.getInferenceEngineRules().size());
				for (Iterator iter = infEngine.getInferenceEngineRules().iterator(); iter.hasNext();) {
				   // Only each rule's URI is recorded here, as a PrimitiveRule individual, and
				   // loading finds the rule again by that URI.
				   infEngineRuleList.add(model.createIndividual(((IWPrimitiveRule)iter.
   	                    next()).getURI(), oClass));	
				}
				indiv.addProperty(oProp, model.createList(infEngineRuleList.iterator()));
			}
	   }
	}
    
}
