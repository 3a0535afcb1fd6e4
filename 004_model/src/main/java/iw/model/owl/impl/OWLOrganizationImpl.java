/*
 * Stores and loads an organization using only the shared provenance fields, with no properties of
 * its own.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;

import iw.model.IWBase;
import iw.model.IWOrganization;
import iw.model.impl.IWOrganizationImpl;

/** OWL implementation of the IWOrganization interface. */
public class OWLOrganizationImpl extends IWOrganizationImpl {

    /** Stores the organization in its registry file */
    public void storeOrganization() throws Exception {
        OWLProvenanceElementImpl.write(this, getClassName());
        OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
    }

    public static IWOrganization loadOrganization(Individual individual) throws Exception {
        // toProvenanceElement returns the object it was given, so the cast applies to the
        // OWLOrganizationImpl just created.
        return (IWOrganization) OWLProvenanceElementImpl.toProvenanceElement(new OWLOrganizationImpl(), individual);
    }
}
