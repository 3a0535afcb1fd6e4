package iw.model.owl.db.impl;

import iw.model.IWPerson;

import iw.model.owl.impl.OWLPersonImpl;

/** A registry Person read from the database (table person). */
public class DBPersonImpl extends OWLPersonImpl {

    public static IWPerson loadPerson(String uri) throws Exception {
        return (IWPerson) DBProvenanceElementImpl.load("person", uri, new DBPersonImpl(), null);
    }
}
