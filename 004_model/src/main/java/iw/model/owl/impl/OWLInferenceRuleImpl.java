/*
 * Provides the OWL persistence that concrete inference-rule subclasses extend. storeInferenceRule
 * builds a fresh ontology model in _DM and creates an InferenceRule individual at _URI, which
 * fromInferenceRule then fills. The result is either written to the file named by
 * IWBase.getFileName or returned as the string from toHash. The protected toInferenceRule lets
 * subclasses read it back: provenance fields first, then the English description template.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.rdf.model.RDFNode;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWInferenceRule;
import iw.model.impl.IWInferenceRuleImpl;
import iw.model.owl.OWLInferenceRule;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * OWL abstract implementation of the IWInferenceRule interface.
 */
public abstract class OWLInferenceRuleImpl extends IWInferenceRuleImpl 
	implements OWLInferenceRule, Serializable {
    
    /**
     * Stores the IWInferenceRule object to file.
     */
	public void storeInferenceRule() throws Exception {
	   // Replacing _DM on each call keeps statements from a previous store out of this one.
	   _DM = ModelFactory.createOntologyModel();
	   fromInferenceRule(this, _DM.createIndividual(_URI,
		  _DM.createClass(IWContext.iw_URI + "InferenceRule")));
	   OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
	}
    
	/**
     * Stores the IWInferenceRule object using the given hashtable
     * and returns the result.
     */
	public String storeInferenceRule(Hashtable prefixes) throws Exception {
	   OntModel model = null;

	   _DM = ModelFactory.createOntologyModel();
	   fromInferenceRule(this, _DM.createIndividual(_URI,
		  _DM.createClass(IWContext.iw_URI + "InferenceRule")));
	   // Unlike the no-argument variant, this returns the serialized text produced with the given
	   // prefixes table.
	   return OWLModelElementImpl.toHash(this, IWBase.getFileName(this), prefixes);
	}    
    
    /**
     * Loads an OWLInferenceRule object from an OWL individual.
     * @param individual Individual instance.
     */ 
    protected static IWInferenceRule toInferenceRule(IWInferenceRule infRule,
													 Individual individual) 
    throws JenaException, IOException, Exception {
		OntModel model = (OntModel)individual.getModel();
		Property prop;
		RDFNode node;
		Object instance = null;
		// Property names are read under IWContext.iw_URI, as they are written.
		String prefix = IWContext.iw_URI;
		   
		// Provenance is read before the template, and the object this call returns is the one
		// populated and returned.
		infRule = (IWInferenceRule)OWLProvenanceElementImpl.
			toProvenanceElement(infRule, individual);
		// English description
		prop = model.getProperty(prefix + "englishDescriptionTemplate");
		if (prop != null) {
			node = individual.getPropertyValue(prop);
			// Only a literal template is read; any other node leaves the template unset.
			if (node != null && node instanceof Literal) {
				infRule.setEnglishDescriptionTemplate
					(((Literal)node).getString());
			}
		} 
		return infRule;
	}
	
	public static void fromInferenceRule(IWInferenceRule infRule, Individual indiv) 
	throws Exception {
	   OWLProvenanceElementImpl.fromProvenanceElement(infRule, indiv);
	   OntModel model = infRule.getModel();
	   Property prop;
	   
	   // english description
	   if (infRule.getEnglishDescriptionTemplate() == null ||
	      infRule.getEnglishDescriptionTemplate().equals("")) {
		  infRule.setEnglishDescriptionTemplate("");
	   } 
	   else {
		  prop = model.createOntProperty(IWContext.iw_URI +
			 "englishDescriptionTemplate");
		  indiv.addProperty(prop, infRule.getEnglishDescriptionTemplate());
       }
	}
}
