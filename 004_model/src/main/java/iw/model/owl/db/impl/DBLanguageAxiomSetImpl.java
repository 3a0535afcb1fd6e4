/*
 * Loads a language axiom set by URI from the ontology table, then collects its axioms through the
 * ontology_axiom link table. Each linked URI is resolved from the database first and then from
 * OWL, and axioms are added in the order the query returns them.
 */
package iw.model.owl.db.impl;

import iw.model.IWLanguageAxiomSet;
import iw.model.IWAxiom;
import iw.model.IWLanguage;
import iw.model.IWProvenanceElement;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import iw.model.dbutil.DBUtils;
import iw.model.owl.impl.OWLLanguageAxiomSetImpl;

/** A registry LanguageAxiomSet read from the database (table ontology). */
public class DBLanguageAxiomSetImpl extends OWLLanguageAxiomSetImpl {

    public static IWLanguageAxiomSet loadLanguageAxiomSet(String uri) throws Exception {
        return (IWLanguageAxiomSet) DBProvenanceElementImpl.load(DBUtils.DB_LANGUAGE_AXIOM_SET, uri, new DBLanguageAxiomSetImpl(), DBLanguageAxiomSetImpl::readSet);
    }

    /** Reads version, language and the axioms listed in ontology_axiom */
    static void readSet(IWProvenanceElement e, ResultSet rs) throws Exception {
        IWLanguageAxiomSet las = (IWLanguageAxiomSet) e;
        las.setVersion(DBProvenanceElementImpl.text(rs, "Version"));
        las.setLanguage((IWLanguage) DBProvenanceElementImpl.loadElement(DBProvenanceElementImpl.text(rs, "Language_URI")));
        // Reuses the connection behind the row being read, which load keeps open until the reader
        // returns, so this query has to run inside readSet.
        PreparedStatement ps = rs.getStatement().getConnection().prepareStatement(
            "SELECT Axiom_URI FROM ontology_axiom WHERE Ontology_URI=?");
        ps.setString(1, las.getURI());
        ResultSet axioms = ps.executeQuery();
        while (axioms.next()) {
            IWAxiom axiom = (IWAxiom) DBProvenanceElementImpl.loadElement(axioms.getString(1));
            // A linked URI that resolves to nothing is skipped instead of adding a null axiom.
            if (axiom != null)
                las.addAxiom(axiom);
        }
        ps.close();
    }
}
