/*
 * Moves an axiom between the object model and OWL. storeAxiom writes the provenance individual
 * with content and language and saves it to the file named for the axiom, while loadAxiom builds a
 * new axiom from such an individual.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;

import iw.model.IWAxiom;
import iw.model.IWBase;
import iw.model.IWLanguage;
import iw.model.impl.IWAxiomImpl;

/** OWL implementation of the IWAxiom interface. */
public class OWLAxiomImpl extends IWAxiomImpl {

    /** Stores the axiom, with its content and language, in its registry file */
    public void storeAxiom() throws Exception {
        Individual ind = OWLProvenanceElementImpl.write(this, getClassName());
        OWLProvenanceElementImpl.addString(ind, "content", getContent());
        OWLProvenanceElementImpl.addResource(ind, "language", getLanguage(), "Language");
        // Saving comes last, so the file holds the content and language added just above.
        OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
    }

    public static IWAxiom loadAxiom(Individual individual) throws Exception {
        OWLAxiomImpl axiom = new OWLAxiomImpl();
        OWLProvenanceElementImpl.toProvenanceElement(axiom, individual);
        axiom.setContent(OWLProvenanceElementImpl.getString(individual, "content"));
        axiom.setLanguage((IWLanguage) OWLProvenanceElementImpl.getElement(individual, "language"));
        return axiom;
    }
}
