/*
 * Stores a publication as its provenance fields plus an author list and year, month and day
 * strings, and loads it back under the same property names.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;

import iw.model.IWBase;
import iw.model.IWPerson;
import iw.model.IWPublication;
import iw.model.impl.IWPublicationImpl;

import java.util.Iterator;

/** OWL implementation of the IWPublication interface. */
public class OWLPublicationImpl extends IWPublicationImpl {

    /** Stores the publication, with its authors and date, in its registry file */
    public void storePublication() throws Exception {
        Individual ind = OWLProvenanceElementImpl.write(this, getClassName());
        // Authors become an ordered list of iw:Person individuals holding only their URIs; a null
        // or empty author list writes nothing.
        OWLProvenanceElementImpl.addList(ind, "author", getAuthors(), "Person");
        OWLProvenanceElementImpl.addString(ind, "year", getYear());
        OWLProvenanceElementImpl.addString(ind, "month", getMonth());
        OWLProvenanceElementImpl.addString(ind, "day", getDay());
        OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
    }

    public static IWPublication loadPublication(Individual individual) throws Exception {
        OWLPublicationImpl pub = new OWLPublicationImpl();
        OWLProvenanceElementImpl.toProvenanceElement(pub, individual);
        // Authors are loaded by URI and cast to IWPerson; any that load as null were already
        // dropped by getElements.
        for (Iterator it = OWLProvenanceElementImpl.getElements(individual, "author").iterator(); it.hasNext();)
            pub.addAuthor((IWPerson) it.next());
        // Date parts are kept as separate strings, and each missing part loads as an empty string.
        pub.setYear(OWLProvenanceElementImpl.getString(individual, "year"));
        pub.setMonth(OWLProvenanceElementImpl.getString(individual, "month"));
        pub.setDay(OWLProvenanceElementImpl.getString(individual, "day"));
        return pub;
    }
}
