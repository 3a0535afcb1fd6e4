/*
 * Loads a translation rule by URI from the rule table. After the shared provenance fields it reads
 * the description template, both expressions and both languages, and it returns null when no row
 * matches.
 */
package iw.model.owl.db.impl;

import iw.model.IWLanguage;
import iw.model.IWTranslationRule;
import iw.model.dbutil.DBUtils;
import iw.model.owl.impl.OWLTranslationRuleImpl;

/** A registry translation rule read from the database (table rule, Type 4). */
public class DBTranslationRuleImpl extends OWLTranslationRuleImpl {

    public static IWTranslationRule loadTranslationRule(String uri) throws Exception {
        return (IWTranslationRule) DBProvenanceElementImpl.load(DBUtils.DB_TRANSLATION_RULE, uri, new DBTranslationRuleImpl(), (e, rs) -> {
            IWTranslationRule rule = (IWTranslationRule) e;
            rule.setEnglishDescriptionTemplate(DBProvenanceElementImpl.text(rs, "EnglishDescriptionTemplate"));
            rule.setFromExpression(DBProvenanceElementImpl.text(rs, "From_expression"));
            rule.setToExpression(DBProvenanceElementImpl.text(rs, "To_expression"));
            // Each language column is resolved separately, from the database first and then from
            // OWL, and an empty column leaves that language null.
            rule.setFromLanguage((IWLanguage) DBProvenanceElementImpl.loadElement(DBProvenanceElementImpl.text(rs, "From_language_URI")));
            rule.setToLanguage((IWLanguage) DBProvenanceElementImpl.loadElement(DBProvenanceElementImpl.text(rs, "To_language_URI")));
        });
    }
}
