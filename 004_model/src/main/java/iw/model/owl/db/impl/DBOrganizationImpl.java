package iw.model.owl.db.impl;

import iw.model.IWOrganization;

import iw.model.dbutil.DBUtils;
import iw.model.owl.impl.OWLOrganizationImpl;

/** A registry Organization read from the database (table organization). */
public class DBOrganizationImpl extends OWLOrganizationImpl {

    public static IWOrganization loadOrganization(String uri) throws Exception {
        // Reads only the shared provenance columns and sources. Returns null when no row has the
        // URI.
        return (IWOrganization) DBProvenanceElementImpl.load(DBUtils.DB_ORGANIZATION, uri, new DBOrganizationImpl(), null);
    }
}
