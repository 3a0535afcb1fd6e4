package iw.model.owl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;

import iw.model.IWVariableMapping;

/** A variable mapping that writes itself into an OWL model. */
public interface OWLVariableMapping extends IWVariableMapping {
	/**
	 * Adds this mapping to the given model as an individual and returns that individual.
	 */
	Individual fromVariableMapping(OntModel model) throws Exception;
}
