package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;

import iw.model.IWBase;
import iw.model.IWPerson;
import iw.model.impl.IWPersonImpl;

/** OWL implementation of the IWPerson interface. */
public class OWLPersonImpl extends IWPersonImpl {

    /** Stores the person in its registry file */
    public void storePerson() throws Exception {
        // The returned individual is not needed, since a person has only the provenance fields.
        OWLProvenanceElementImpl.write(this, getClassName());
        OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
    }

    public static IWPerson loadPerson(Individual individual) throws Exception {
        // Fills a new person from the individual and returns that same object.
        return (IWPerson) OWLProvenanceElementImpl.toProvenanceElement(new OWLPersonImpl(), individual);
    }
}
