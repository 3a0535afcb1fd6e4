/*
 * Stores an ontology as an individual with the shared provenance fields and an ontologyVersion
 * string, and loads it back from such an individual.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;

import iw.model.IWBase;
import iw.model.IWOntology;
import iw.model.impl.IWOntologyImpl;

/** OWL implementation of the IWOntology interface. */
public class OWLOntologyImpl extends IWOntologyImpl {

    /** Stores the ontology in its registry file */
    public void storeOntology() throws Exception {
        Individual ind = OWLProvenanceElementImpl.write(this, getClassName());
        OWLProvenanceElementImpl.addString(ind, "ontologyVersion", getVersion());
        OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
    }

    public static IWOntology loadOntology(Individual individual) throws Exception {
        OWLOntologyImpl ont = new OWLOntologyImpl();
        OWLProvenanceElementImpl.toProvenanceElement(ont, individual);
        // An absent version loads as an empty string, and addString writes nothing for an empty
        // one, so the two round-trip.
        ont.setVersion(OWLProvenanceElementImpl.getString(individual, "ontologyVersion"));
        return ont;
    }
}
