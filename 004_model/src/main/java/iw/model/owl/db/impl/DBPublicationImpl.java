package iw.model.owl.db.impl;

import iw.model.IWPublication;

import iw.model.dbutil.DBUtils;
import iw.model.owl.impl.OWLPublicationImpl;

/** A registry Publication read from the database (table publication). */
public class DBPublicationImpl extends OWLPublicationImpl {

    public static IWPublication loadPublication(String uri) throws Exception {
        return (IWPublication) DBProvenanceElementImpl.load(DBUtils.DB_PUBLICATION, uri, new DBPublicationImpl(), null);
    }
}
