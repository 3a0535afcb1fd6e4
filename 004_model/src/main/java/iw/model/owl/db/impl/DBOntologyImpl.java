package iw.model.owl.db.impl;

import iw.model.IWOntology;

import iw.model.owl.impl.OWLOntologyImpl;

/** A registry Ontology read from the database (table ontology). */
public class DBOntologyImpl extends OWLOntologyImpl {

    public static IWOntology loadOntology(String uri) throws Exception {
        return (IWOntology) DBProvenanceElementImpl.load("ontology WHERE Type=2", uri, new DBOntologyImpl(), (e, rs) -> ((IWOntology) e).setVersion(DBProvenanceElementImpl.text(rs, "Version")));
    }
}
