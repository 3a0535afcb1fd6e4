package iw.model.owl.db.impl;

import iw.model.IWTeam;

import iw.model.dbutil.DBUtils;
import iw.model.owl.impl.OWLTeamImpl;

/** A registry Team read from the database (table team). */
public class DBTeamImpl extends OWLTeamImpl {

    public static IWTeam loadTeam(String uri) throws Exception {
        return (IWTeam) DBProvenanceElementImpl.load(DBUtils.DB_TEAM, uri, new DBTeamImpl(), null);
    }
}
