/*
 * Reads and writes the provenance fields shared by registry elements, plus helpers the element
 * classes use for their own properties. write gives an element a fresh ontology model and an
 * individual, then copies the text fields, submitter and sources; the add helpers put further
 * properties into that same model. Reading mirrors this, resolving linked elements by URI through
 * IWBase.getModelElement. Each property is IWContext.iw_URI plus a local name, so writers and
 * readers must agree on names.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWModelElement;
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

    /**
     * The index of each name is the case number used by get and set, so reordering this array
     * without the switches would swap fields.
     */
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
        // Properties are created in the element's model, which must be the model holding indiv;
        // write arranges this through newIndividual.
        OntModel model = element.getModel();
        for (int i = 0; i < FIELDS.length; i++) {
            String v = get(element, i);
            // Null and empty values are skipped, so an empty field writes no property, and on
            // reading the field is left untouched.
            if (v != null && !v.equals(""))
                indiv.addProperty(model.createOntProperty(IWContext.iw_URI + FIELDS[i]), v);
        }
        if (element.getSubmitter() != null) {
            // The submitter is written as an iw:Team individual carrying only its URI.
            indiv.addProperty(model.createOntProperty(IWContext.iw_URI + "submitter"),
                model.createIndividual(element.getSubmitter().getURI(), model.createClass(IWContext.iw_URI + "Team")));
        }
        if (element.getSources() != null && element.getSources().size() > 0) {
            List items = new ArrayList();
            for (Iterator it = element.getSources().iterator(); it.hasNext();) {
                items.add(model.createIndividual(((IWSource) it.next()).getURI(), model.createClass(IWContext.iw_URI + "Source")));
            }
            // Sources are kept as an RDF list so their order survives; an empty source list writes
            // no property at all.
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
            // Only literal values are copied; a missing property or a resource value leaves the
            // field as it was.
            if (node instanceof Literal)
                set(element, i, ((Literal) node).getString());
        }
        RDFNode node = indiv.getPropertyValue(model.getProperty(IWContext.iw_URI + "submitter"));
        // The URI must name a team, since the element loaded for it is cast to IWTeam.
        if (node instanceof Resource)
            element.setSubmitter((IWTeam) IWBase.getModelElement(((Resource) node).getURI(), "OWL"));
        Property pr = model.getProperty(IWContext.iw_URI + "hasSource");
        node = indiv.getPropertyValue(pr);
        // canAs guards against a hasSource value that is not a list; such a value adds no sources.
        if (node != null && node.canAs(RDFList.class)) {
            for (Iterator it = ((RDFList) node.as(RDFList.class)).iterator(); it.hasNext();) {
                IWSource source = (IWSource) IWBase.getModelElement(((Resource) it.next()).getURI(), "OWL");
                // Sources that load as null are dropped, so the element may end up with fewer
                // sources than the list names.
                if (source != null)
                    element.addSource(source);
            }
        }
        return element;
    }

    /** Gives the element a new model holding its individual, of the given class */
    static Individual newIndividual(IWProvenanceElement element, String className) {
        OntModel model = ModelFactory.createOntologyModel();
        element.setModel(model);
        // The individual takes the element's URI, and className is used as given, not prefixed
        // with iw_URI, unlike the class names passed to addResource and addList.
        return model.createIndividual(element.getURI(), model.createClass(className));
    }

    /** Gives the element a new model and writes its provenance fields there; returns its individual */
    static Individual write(IWProvenanceElement element, String className) throws Exception {
        // The order matters: fromProvenanceElement writes into element.getModel(), which must
        // already be the new model.
        Individual indiv = newIndividual(element, className);
        fromProvenanceElement(element, indiv);
        return indiv;
    }

    static void addString(Individual indiv, String prop, String value) {
        if (value != null && !value.equals(""))
            indiv.addProperty(((OntModel) indiv.getModel()).createOntProperty(IWContext.iw_URI + prop), value);
    }

    static void addResource(Individual indiv, String prop, IWProvenanceElement value, String className) {
        if (value != null) {
            OntModel model = (OntModel) indiv.getModel();
            // The linked element is written as an individual of iw plus className carrying its URI
            // only; none of its fields are copied.
            indiv.addProperty(model.createOntProperty(IWContext.iw_URI + prop),
                model.createIndividual(value.getURI(), model.createClass(IWContext.iw_URI + className)));
        }
    }

    /** Writes the URIs of the elements as a list */
    static void addList(Individual indiv, String prop, List elements, String className) {
        if (elements != null && elements.size() > 0) {
            OntModel model = (OntModel) indiv.getModel();
            List items = new ArrayList();
            for (Iterator it = elements.iterator(); it.hasNext();)
                items.add(model.createIndividual(((IWModelElement) it.next()).getURI(), model.createClass(IWContext.iw_URI + className)));
            // For example, two authors become an RDF list of two iw:Person individuals, in the
            // order the list held them.
            indiv.addProperty(model.createOntProperty(IWContext.iw_URI + prop), model.createList(items.iterator()));
        }
    }

    static String getString(Individual indiv, String prop) {
        RDFNode node = indiv.getPropertyValue(indiv.getModel().getProperty(IWContext.iw_URI + prop));
        // Absent or non-literal values give an empty string, never null, which loaders pass
        // straight to setters.
        return node instanceof Literal ? ((Literal) node).getString() : "";
    }

    /** Loads the element named by the property, or null */
    static IWModelElement getElement(Individual indiv, String prop) throws Exception {
        RDFNode node = indiv.getPropertyValue(indiv.getModel().getProperty(IWContext.iw_URI + prop));
        return node instanceof Resource ? IWBase.getModelElement(((Resource) node).getURI(), "OWL") : null;
    }

    /** Loads the elements of the list named by the property; those not found are left out */
    static List getElements(Individual indiv, String prop) throws Exception {
        List l = new ArrayList();
        RDFNode node = indiv.getPropertyValue(indiv.getModel().getProperty(IWContext.iw_URI + prop));
        if (node != null && node.canAs(RDFList.class)) {
            for (Iterator it = ((RDFList) node.as(RDFList.class)).iterator(); it.hasNext();) {
                IWModelElement e = IWBase.getModelElement(((Resource) it.next()).getURI(), "OWL");
                // Null results are dropped, so a list of three URIs with one that loads as null
                // gives two elements.
                if (e != null)
                    l.add(e);
            }
        }
        return l;
    }
}
