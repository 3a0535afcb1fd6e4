/*
 * Loads an ontology by URI from its table, adding only its version to the provenance fields;
 * returns null when no row has that URI.
 */
package iw.model.owl.db.impl;

import iw.model.IWOntology;

import iw.model.dbutil.DBUtils;
import iw.model.owl.impl.OWLOntologyImpl;

/** A registry Ontology read from the database (table ontology). */
public class DBOntologyImpl extends OWLOntologyImpl {

    public static IWOntology loadOntology(String uri) throws Exception {
        return (IWOntology) DBProvenanceElementImpl.load(DBUtils.DB_ONTOLOGY, uri, new DBOntologyImpl(), (e, rs) -> ((IWOntology) e).setVersion(DBProvenanceElementImpl.text(rs, "Version")));
    }
}
