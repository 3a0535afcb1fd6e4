package iw.model.owl.db.impl;

import iw.model.IWPerson;

import iw.model.dbutil.DBUtils;
import iw.model.owl.impl.OWLPersonImpl;

/** A registry Person read from the database (table person). */
public class DBPersonImpl extends OWLPersonImpl {

    public static IWPerson loadPerson(String uri) throws Exception {
        // Reads only the shared provenance columns and sources. Returns null when no row matches.
        return (IWPerson) DBProvenanceElementImpl.load(DBUtils.DB_PERSON, uri, new DBPersonImpl(), null);
    }
}
