/*
 * Loads a language by URI from its table and adds its escape character, which is empty when the
 * column is null; returns null when no row matches.
 */
package iw.model.owl.db.impl;

import iw.model.IWLanguage;

import iw.model.dbutil.DBUtils;
import iw.model.owl.impl.OWLLanguageImpl;

/** A registry Language read from the database (table language). */
public class DBLanguageImpl extends OWLLanguageImpl {

    public static IWLanguage loadLanguage(String uri) throws Exception {
        return (IWLanguage) DBProvenanceElementImpl.load(DBUtils.DB_LANGUAGE, uri, new DBLanguageImpl(), (e, rs) -> ((IWLanguage) e).setEscapeCharacter(DBProvenanceElementImpl.text(rs, "EscapeCharacter")));
    }
}
