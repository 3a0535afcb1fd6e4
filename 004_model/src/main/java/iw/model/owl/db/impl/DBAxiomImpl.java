/*
 * Loads an axiom by URI from its table, adding its content and language to the shared provenance
 * fields. The language is resolved from the database first, then from OWL, and the method returns
 * null when no row matches.
 */
package iw.model.owl.db.impl;

import iw.model.IWAxiom;
import iw.model.IWLanguage;
import iw.model.dbutil.DBUtils;
import iw.model.owl.impl.OWLAxiomImpl;

/** A registry Axiom read from the database (table axiom). */
public class DBAxiomImpl extends OWLAxiomImpl {

    public static IWAxiom loadAxiom(String uri) throws Exception {
        return (IWAxiom) DBProvenanceElementImpl.load(DBUtils.DB_AXIOM, uri, new DBAxiomImpl(), (e, rs) -> {
            ((IWAxiom) e).setContent(DBProvenanceElementImpl.text(rs, "Content"));
            ((IWAxiom) e).setLanguage((IWLanguage) DBProvenanceElementImpl.loadElement(DBProvenanceElementImpl.text(rs, "Language_URI")));
        });
    }
}
