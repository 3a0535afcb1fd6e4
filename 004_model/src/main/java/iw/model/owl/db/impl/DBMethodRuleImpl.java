package iw.model.owl.db.impl;

import iw.model.IWMethodRule;

import iw.model.owl.impl.OWLMethodRuleImpl;

/** A registry MethodRule read from the database (table rule). */
public class DBMethodRuleImpl extends OWLMethodRuleImpl {

    public static IWMethodRule loadMethodRule(String uri) throws Exception {
        return (IWMethodRule) DBProvenanceElementImpl.load("rule WHERE Type=2", uri, new DBMethodRuleImpl(), (e, rs) -> {
            DBDeclarativeRuleImpl.readRule(e, rs);
            ((IWMethodRule) e).setVerificationMethod(DBProvenanceElementImpl.text(rs, "Verification_method"));
        });
    }
}
