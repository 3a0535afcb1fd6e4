package iw.model.owl;

import java.util.Hashtable;

import iw.model.IWModel;

/** A model whose elements are written as one OWL document. */
public interface OWLModel extends IWModel {
	/** Stores the model's RDF/XML text in the table and returns its key. */
	String toHash(Hashtable table);
}
