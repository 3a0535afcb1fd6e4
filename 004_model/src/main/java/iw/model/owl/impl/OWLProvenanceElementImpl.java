package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWProvenanceElement;
import iw.model.IWSource;
import iw.model.IWTeam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads and writes the provenance fields that every registry element has.
 */
public class OWLProvenanceElementImpl {

    private static final String[] FIELDS = {"url", "shortName", "fullName", "englishDescription",
        "englishExample", "firstSubmissionDate", "lastSubmissionDate"};

    private static String get(IWProvenanceElement e, int field) {
        switch (field) {
            case 0: return e.getURL();
            case 1: return e.getShortName();
            case 2: return e.getFullName();
            case 3: return e.getEnglishDescription();
            case 4: return e.getEnglishExample();
            case 5: return e.getFirstSubmissionDate();
            default: return e.getLastSubmissionDate();
        }
    }

    private static void set(IWProvenanceElement e, int field, String v) {
        switch (field) {
            case 0: e.setURL(v); break;
            case 1: e.setShortName(v); break;
            case 2: e.setFullName(v); break;
            case 3: e.setEnglishDescription(v); break;
            case 4: e.setEnglishExample(v); break;
            case 5: e.setFirstSubmissionDate(v); break;
            default: e.setLastSubmissionDate(v);
        }
    }

    /** Writes the element's provenance fields onto the individual, in the element's model */
    public static void fromProvenanceElement(IWProvenanceElement element, Individual indiv) throws Exception {
        OntModel model = element.getModel();
        for (int i = 0; i < FIELDS.length; i++) {
            String v = get(element, i);
            if (v != null && !v.equals(""))
                indiv.addProperty(model.createOntProperty(IWContext.iw_URI + FIELDS[i]), v);
        }
        if (element.getSubmitter() != null) {
            indiv.addProperty(model.createOntProperty(IWContext.iw_URI + "submitter"),
                model.createIndividual(element.getSubmitter().getURI(), model.createClass(IWContext.iw_URI + "Team")));
        }
        if (element.getSources() != null && element.getSources().size() > 0) {
            List items = new ArrayList();
            for (Iterator it = element.getSources().iterator(); it.hasNext();) {
                items.add(model.createIndividual(((IWSource) it.next()).getURI(), model.createClass(IWContext.iw_URI + "Source")));
            }
            indiv.addProperty(model.createOntProperty(IWContext.iw_URI + "hasSource"), model.createList(items.iterator()));
        }
    }

    /** Fills the element from the individual and returns it */
    public static IWProvenanceElement toProvenanceElement(IWProvenanceElement element, Individual indiv) throws Exception {
        OntModel model = (OntModel) indiv.getModel();
        element.setURI(indiv.getURI());
        element.setModel(model);
        for (int i = 0; i < FIELDS.length; i++) {
            RDFNode node = indiv.getPropertyValue(model.getProperty(IWContext.iw_URI + FIELDS[i]));
            if (node instanceof Literal)
                set(element, i, ((Literal) node).getString());
        }
        RDFNode node = indiv.getPropertyValue(model.getProperty(IWContext.iw_URI + "submitter"));
        if (node instanceof Resource)
            element.setSubmitter((IWTeam) IWBase.getModelElement(((Resource) node).getURI(), "OWL"));
        Property pr = model.getProperty(IWContext.iw_URI + "hasSource");
        node = indiv.getPropertyValue(pr);
        if (node != null && node.canAs(RDFList.class)) {
            for (Iterator it = ((RDFList) node.as(RDFList.class)).iterator(); it.hasNext();) {
                IWSource source = (IWSource) IWBase.getModelElement(((Resource) it.next()).getURI(), "OWL");
                if (source != null)
                    element.addSource(source);
            }
        }
        return element;
    }
}
