package iw.model.owl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;

import iw.model.IWMetaBinding;

/** A meta binding that writes itself into an OWL model. */
public interface OWLMetaBinding extends IWMetaBinding {
	/**
	 * Adds this binding to the given model as an individual and returns that individual.
	 */
	Individual fromMetaBinding(OntModel model) throws Exception;
}
