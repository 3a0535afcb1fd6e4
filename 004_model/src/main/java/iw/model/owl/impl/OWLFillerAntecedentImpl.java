/*
 * Converts a filler antecedent to and from an OWL individual in a Jena ontology model.
 * fromFillerAntecedent writes an anonymous FillerAntecedent individual with an optional inference
 * step index and an RDF list of antecedent individuals. The static toFillerAntecedent reads the
 * same two properties back into a new object. Both sides use property names under
 * IWContext.iw_URI, so a value written by one is found by the other.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;

import iw.model.IWContext;
import iw.model.IWFillerAntecedent;
import iw.model.impl.IWFillerAntecedentImpl;
import iw.model.owl.OWLFillerAntecedent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * OWL implementation of the IWFillerAntecedent interface.
 */
public class OWLFillerAntecedentImpl extends IWFillerAntecedentImpl
	implements OWLFillerAntecedent {
	
	public Individual fromFillerAntecedent(OntModel model) throws Exception {
		OntClass owlClass = model.
			createClass(IWContext.iw_URI + "FillerAntecedent");
		// Creating an individual with only a class gives an anonymous individual, so it can be
		// reached only through statements that point to it.
		Individual indiv = model.createIndividual(owlClass);
		OntProperty oProp;
		// -1 marks an unset index, so no hasInferenceStepIndex statement is written and
		// toFillerAntecedent will not call setInferenceStepIndex.
		if (_infStepIndex != -1) {
			oProp = model.createOntProperty
				(IWContext.iw_URI + "hasInferenceStepIndex");
			indiv.addProperty(oProp, _infStepIndex);	
		}
		// With no antecedents the hasAntecedent property is left out entirely rather than pointing
		// to an empty list.
		if (_antecedents.size() > 0) {
			oProp = model.createOntProperty(IWContext.iw_URI + "hasAntecedent");
			OntClass oClass =  
				model.createClass(IWContext.iw_URI + "ConclusionFiller");
			List antecedentList = new ArrayList(_antecedents.size());
			// Each antecedent string is used as the URI of a ConclusionFiller individual, and the
			// list keeps the iteration order of _antecedents.
			for (Iterator iter = _antecedents.iterator(); iter.hasNext();) {
				antecedentList.add
					(model.createIndividual((String)iter.next(), oClass));	
			}
			indiv.addProperty(oProp, model.createList(antecedentList.iterator()));
		}
		return indiv;
	}

	public static IWFillerAntecedent toFillerAntecedent(Individual individual, OntModel model)
	throws Exception {
		IWFillerAntecedent iwFillerAntecedent =
			new OWLFillerAntecedentImpl();
		Property prop;
		RDFNode node;
		RDFNode instance;
		Class modelClass;
		Class rdfListClass = Class.forName("com.hp.hpl.jena.rdf.model.RDFList");
		prop = model.getProperty(IWContext.iw_URI + "hasInferenceStepIndex");
		if (prop != null) {
			node = individual.getPropertyValue(prop);
			// Only a literal value is read; any other node leaves the index unset on the result.
			if (node != null && node instanceof Literal) {
				iwFillerAntecedent.setInferenceStepIndex
					(((Literal)node).getInt());
			}
		}
		prop = model.getProperty(IWContext.iw_URI + "hasAntecedent");
		if (prop != null) {
			node = individual.getPropertyValue(prop);
			if (node != null) {
				if (node.canAs(rdfListClass)) {
					RDFList list = (RDFList) node.as(rdfListClass);
					for (Iterator iter = list.iterator(); iter.hasNext();) {
						instance = ((RDFNode)iter.next());
						modelClass = Individual.class;
						Individual antecedent =
							(Individual)instance.as(modelClass);
						// The URI is rebuilt from namespace plus local name, so namespace ns# and
						// local name a give ns#a, the string fromFillerAntecedent wrote.
						iwFillerAntecedent.addAntecedent(antecedent.getNameSpace() +
							antecedent.getLocalName());
					}
				}
			}
		}
		return iwFillerAntecedent;
	}
}
