/*
 * Converts a language axiom set to and from an OWL individual. storeLanguageAxiomSet builds a
 * fresh model holding the shared provenance fields, adds the version, language and axiom list, and
 * writes it to the element's file. loadLanguageAxiomSet reads the same property names back.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;

import iw.model.IWAxiom;
import iw.model.IWBase;
import iw.model.IWLanguage;
import iw.model.IWLanguageAxiomSet;
import iw.model.impl.IWLanguageAxiomSetImpl;

import java.util.Iterator;

/** OWL implementation of the IWLanguageAxiomSet interface. */
public class OWLLanguageAxiomSetImpl extends IWLanguageAxiomSetImpl {

    /** Stores the set, with its version, language and the URIs of its axioms, in its registry file */
    public void storeLanguageAxiomSet() throws Exception {
        // This must run first because it replaces this set's model, and the adds below write into
        // that new model.
        Individual ind = OWLProvenanceElementImpl.write(this, getClassName());
        OWLProvenanceElementImpl.addString(ind, "ontologyVersion", getVersion());
        OWLProvenanceElementImpl.addResource(ind, "language", getLanguage(), "Language");
        OWLProvenanceElementImpl.addList(ind, "axioms", getAxioms(), "Axiom");
        OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
    }

    public static IWLanguageAxiomSet loadLanguageAxiomSet(Individual individual) throws Exception {
        OWLLanguageAxiomSetImpl las = new OWLLanguageAxiomSetImpl();
        OWLProvenanceElementImpl.toProvenanceElement(las, individual);
        las.setVersion(OWLProvenanceElementImpl.getString(individual, "ontologyVersion"));
        las.setLanguage((IWLanguage) OWLProvenanceElementImpl.getElement(individual, "language"));
        // Each axiom URI in the list is loaded through IWBase.getModelElement, and ones that come
        // back null are skipped, so list order is kept but gaps close up.
        for (Iterator it = OWLProvenanceElementImpl.getElements(individual, "axioms").iterator(); it.hasNext();)
            las.addAxiom((IWAxiom) it.next());
        return las;
    }
}
