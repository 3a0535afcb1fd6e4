/*
 * Maps a filler/placeholder pair to and from an OWL individual. fromFillerMapping creates an
 * anonymous FillerMapping individual that holds the two values as string literals under
 * IWContext.iw_URI. The static toFillerMapping reads the same properties into an object built with
 * the no-argument constructor.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;

import iw.model.IWContext;
import iw.model.IWFillerMapping;
import iw.model.impl.IWFillerMappingImpl;
import iw.model.owl.OWLFillerMapping;

/**
 * OWL implementation of the IWFillerMapping interface.
 */
public class OWLFillerMappingImpl extends IWFillerMappingImpl
	implements OWLFillerMapping {
    
	public OWLFillerMappingImpl() {
	}
	
	public OWLFillerMappingImpl(String filler, String placeholder) {
		super(filler, placeholder);
	}

	/**
	 * Converts the OWLFillerMapping into a OWL instance
	 */
	public Individual fromFillerMapping(OntModel model) throws Exception {
		OntClass owlClass = model.createClass(IWContext.iw_URI + "FillerMapping");
		// Creating an individual with only a class gives an anonymous individual, so it can be
		// reached only through statements that point to it.
		Individual indiv = model.createIndividual(owlClass);
		OntProperty oProp;
		oProp = model.createOntProperty(IWContext.iw_URI + "filler");
		// Both values are added every time as plain string literals, which is the form the Literal
		// check in toFillerMapping accepts.
		indiv.addProperty(oProp, _filler);
		oProp = model.createOntProperty(IWContext.iw_URI + "placeholder");
		indiv.addProperty(oProp, _placeholder);
		return indiv;
	}

	public static IWFillerMapping toFillerMapping(Individual individual,
												  OntModel model) 
	throws Exception {
		IWFillerMapping iwFillerMapping = new OWLFillerMappingImpl();
		Property prop;
		RDFNode node;
		
		prop = model.getProperty(IWContext.iw_URI + "filler");
		if (prop != null) {
			node = individual.getPropertyValue(prop);
			// A missing or non-literal value is skipped, so that field keeps whatever the
			// no-argument constructor set.
			if (node != null && node instanceof Literal) {
				iwFillerMapping.setFiller(((Literal)node).getString());
			}
		}
		prop = model.getProperty(IWContext.iw_URI + "placeholder");
		if (prop != null) {
			node = individual.getPropertyValue(prop);
			if (node != null && node instanceof Literal) {
				iwFillerMapping.setPlaceholder(((Literal)node).getString());
			}
		}
		return iwFillerMapping;
	}
}
