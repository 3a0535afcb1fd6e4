/*
 * Loads a method rule by URI, reading the columns it shares with declarative rules through
 * readRule and then its verification method.
 */
package iw.model.owl.db.impl;

import iw.model.IWMethodRule;

import iw.model.dbutil.DBUtils;
import iw.model.owl.impl.OWLMethodRuleImpl;

/** A registry MethodRule read from the database (table rule). */
public class DBMethodRuleImpl extends OWLMethodRuleImpl {

    public static IWMethodRule loadMethodRule(String uri) throws Exception {
        return (IWMethodRule) DBProvenanceElementImpl.load(DBUtils.DB_METHOD_RULE, uri, new DBMethodRuleImpl(), (e, rs) -> {
            // Runs first, so the shared rule fields are filled before the method-specific one.
            DBDeclarativeRuleImpl.readRule(e, rs);
            ((IWMethodRule) e).setVerificationMethod(DBProvenanceElementImpl.text(rs, "Verification_method"));
        });
    }
}
