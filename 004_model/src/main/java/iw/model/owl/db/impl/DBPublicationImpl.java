package iw.model.owl.db.impl;

import iw.model.IWPublication;

import iw.model.owl.impl.OWLPublicationImpl;

/** A registry Publication read from the database (table publication). */
public class DBPublicationImpl extends OWLPublicationImpl {

    public static IWPublication loadPublication(String uri) throws Exception {
        return (IWPublication) DBProvenanceElementImpl.load("publication", uri, new DBPublicationImpl(), null);
    }
}
