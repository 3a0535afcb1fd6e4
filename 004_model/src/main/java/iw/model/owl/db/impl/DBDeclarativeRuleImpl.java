/*
 * Loads a declarative rule by URI from the database. Its column reader is shared with the
 * method-rule loader, which calls readRule before reading its own column.
 */
package iw.model.owl.db.impl;

import iw.model.IWDeclarativeRule;
import iw.model.IWLanguage;
import iw.model.IWPrimitiveRule;
import iw.model.IWProvenanceElement;

import java.sql.ResultSet;
import iw.model.dbutil.DBUtils;
import iw.model.owl.impl.OWLDeclarativeRuleImpl;

/** A registry DeclarativeRule read from the database (table rule). */
public class DBDeclarativeRuleImpl extends OWLDeclarativeRuleImpl {

    public static IWDeclarativeRule loadDeclarativeRule(String uri) throws Exception {
        return (IWDeclarativeRule) DBProvenanceElementImpl.load(DBUtils.DB_DECLARATIVE_RULE, uri, new DBDeclarativeRuleImpl(), DBDeclarativeRuleImpl::readRule);
    }

    /** Reads the rule columns that declarative and method rules share */
    static void readRule(IWProvenanceElement e, ResultSet rs) throws Exception {
        IWPrimitiveRule rule = (IWPrimitiveRule) e;
        // Missing columns come back as empty strings through text, never null.
        rule.setEnglishDescriptionTemplate(DBProvenanceElementImpl.text(rs, "EnglishDescriptionTemplate"));
        rule.setRuleSpec(DBProvenanceElementImpl.text(rs, "RuleSpec"));
        // An empty Language_URI column yields a null language, because loadElement returns null
        // for an empty URI.
        rule.setLanguage((IWLanguage) DBProvenanceElementImpl.loadElement(DBProvenanceElementImpl.text(rs, "Language_URI")));
    }
}
