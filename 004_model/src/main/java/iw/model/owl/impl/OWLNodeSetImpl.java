package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWInferenceStep;
import iw.model.IWInferenceStepOccur;
import iw.model.IWNodeSet;
import iw.model.IWNodeSetOccur;
import iw.model.impl.IWNodeSetImpl;
import iw.model.impl.IWNodeSetOccurImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads node sets from their OWL documents and writes them back. A node set document holds an
 * iw:NodeSet with its conclusion, language and, under iw:isConsequentOf, the list of its
 * inference steps.
 */
public class OWLNodeSetImpl extends IWNodeSetImpl {

    public OWLNodeSetImpl() {}

    public OWLNodeSetImpl(boolean fullLoading) {
        super(fullLoading);
    }

    /** Returns the loaded node set of the URI, loading it when it is not loaded deep enough */
    public static IWNodeSet getNodeSet(String uri, int loading) throws Exception {
        IWNodeSet ns = (IWNodeSet) _loadedNodeSet.get(uri);
        // A cached node set is reused when it is fully loaded or when a partial load is asked for.
        // A partially loaded one is read again for a deeper request, and the new one replaces the
        // cache entry.
        if (ns != null && (ns.isFullLoaded() || loading == PARTIAL_LOADING))
            return ns;
        ns = loadNodeSet(uri, loading);
        // A failed load returns null and is not cached, so the next call tries again.
        if (ns != null)
            _loadedNodeSet.put(uri, ns);
        return ns;
    }

    public static IWNodeSet loadNodeSet(String uri) throws Exception {
        return loadNodeSet(uri, FULL_LOADING);
    }

    /** Reads the node set of the URI; antecedents are read while loading is above PARTIAL_LOADING. Null on failure. */
    public static IWNodeSet loadNodeSet(String uri, int loading) throws Exception {
        try {
            return toNodeSet(IWBase.readDocument(uri), uri, loading);
        } catch (Exception e) {
            // Any read or lookup failure ends here as null. This includes a document that lacks
            // the node set.
            System.out.println("OWLNodeSetImpl: could not load node set " + uri + ": " + e);
            return null;
        }
    }

    /** Reads the node set of the URI from a model already read */
    protected static IWNodeSet toNodeSet(OntModel model, String uri, int loading) throws Exception {
        Individual ind = individual(model, uri);
        // The node set counts as fully loaded when loading is above PARTIAL_LOADING. The same
        // loading value goes on to each step.
        OWLNodeSetImpl ns = new OWLNodeSetImpl(loading > PARTIAL_LOADING);
        fill(ns, ind);
        for (Iterator it = steps(ind).iterator(); it.hasNext();) {
            IWInferenceStep step = OWLInferenceStepImpl.loadInferenceStep((Individual) it.next(), loading);
            // Steps that fail to load are skipped, and the rest keep their list order.
            if (step != null)
                ns.addInferenceStep(step);
        }
        return ns;
    }

    /** Loads the occurrence of the node set and numbers its nodes from 1 */
    public static IWNodeSetOccur getNodeSetOccurrence(String uri, int loading) throws Exception {
        IWNodeSetOccur nso = loadNodeSetOccurrence(uri, loading);
        if (nso != null)
            nso.setNodeSetID(new long[] {1}, true);
        return nso;
    }

    /** Reads the node set of the URI as an occurrence in a proof tree. Null on failure. */
    public static IWNodeSetOccur loadNodeSetOccurrence(String uri, int loading) throws Exception {
        try {
            Individual ind = readIndividual(uri);
            // Reads the same way as toNodeSet, but into an occurrence. The occurrence keeps each
            // step both as a step and as a step occurrence.
            IWNodeSetOccurImpl nso = new IWNodeSetOccurImpl(loading > PARTIAL_LOADING);
            fill(nso, ind);
            for (Iterator it = steps(ind).iterator(); it.hasNext();) {
                IWInferenceStepOccur iso = OWLInferenceStepImpl.loadInferenceStepOccurrence((Individual) it.next(), loading);
                if (iso != null) {
                    // The consequence is set before the step is added, so the step and the
                    // occurrence point at each other.
                    iso.setConsequence(nso);
                    nso.addInferenceStep(iso);
                    nso.addInferenceStepOccurrence(iso);
                }
            }
            return nso;
        } catch (Exception e) {
            System.out.println("OWLNodeSetImpl: could not load node set occurrence " + uri + ": " + e);
            return null;
        }
    }

    /** The URIs of the antecedents of all steps of the node set, read from its document */
    public static List getAntecedentsUris(String uri) {
        List uris = new ArrayList();
        try {
            Individual ind = readIndividual(uri);
            OntModel model = (OntModel) ind.getModel();
            for (Iterator it = steps(ind).iterator(); it.hasNext();) {
                RDFNode node = ((Individual) it.next()).getPropertyValue(model.getProperty(IWContext.iw_URI + "hasAntecedent"));
                // Steps without an antecedent list add nothing. Duplicate URIs are kept.
                if (node != null && node.canAs(RDFList.class)) {
                    for (Iterator a = ((RDFList) node.as(RDFList.class)).iterator(); a.hasNext();)
                        uris.add(((Resource) a.next()).getURI());
                }
            }
        } catch (Exception e) {
            // On failure the URIs gathered so far are returned, possibly none.
            System.out.println("OWLNodeSetImpl: could not read antecedents of " + uri + ": " + e);
        }
        return uris;
    }

    /**
     * A copy of the node set named under uriBase (uriBase + name + ".owl#" + name), with the
     * antecedents of its steps renamed the same way.
     */
    public static OWLNodeSetImpl convertNodeSetToLocal(IWNodeSet ns, String uriBase, String dir) throws Exception {
        OWLNodeSetImpl local = new OWLNodeSetImpl(ns.isFullLoaded());
        // Antecedents are renamed the same way below, so links between copied node sets stay under
        // uriBase.
        local.setURI(localURI(ns.getURI(), uriBase));
        local.setShortName(IWBase.getShortNameFromURI(ns.getURI()));
        local.setConclusion(ns.getConclusion());
        local.setLanguage(ns.getLanguage());
        local.setProof(ns.getProof());
        for (Iterator it = ns.getInferenceSteps().iterator(); it.hasNext();) {
            IWInferenceStep step = (IWInferenceStep) it.next();
            // The copies are OWLInferenceStepImpl because fromNodeSet casts every step to that
            // class.
            OWLInferenceStepImpl copy = new OWLInferenceStepImpl();
            copy.setInferenceRule(step.getInferenceRule());
            copy.setInferenceEngine(step.getInferenceEngine());
            for (Iterator a = step.getAntecedents().iterator(); a.hasNext();)
                copy.addAntecedent(localURI((String) a.next(), uriBase));
            copy.setAntecedentNodes(step.getAntecedentNodes());
            copy.setDischarges(step.getDischarges());
            copy.setVariableMappings(step.getVariableMappings());
            copy.setMetaBindings(step.getMetaBindings());
            copy.setSourceUsages(step.getSourceUsages());
            copy.setQueries(step.getQueries());
            copy.setAnswer(step.getAnswer());
            copy.setShortName(step.getShortName());
            copy.setIndex(step.getIndex());
            local.addInferenceStep(copy);
        }
        return local;
    }

    private static String localURI(String uri, String uriBase) {
        String name = IWBase.getShortNameFromURI(uri);
        // Example: short name "ns1" with base "file:/proofs" or "file:/proofs/" gives
        // "file:/proofs/ns1.owl#ns1". The slash is never doubled.
        return (uriBase.endsWith("/") ? uriBase : uriBase + "/") + name + ".owl#" + name;
    }

    /** Writes this node set to the file as its own document */
    public void storeNodeSet(String file) throws Exception {
        // A new model on every store, so repeated stores do not pile statements into one model.
        _DM = ModelFactory.createOntologyModel();
        fromNodeSet(_DM);
        OWLModelElementImpl.toFile(this, file);
    }

    /** Writes this node set and its steps into the model */
    public Individual fromNodeSet(OntModel model) throws Exception {
        Individual ind = model.createIndividual(_URI, model.createClass(IWContext.iw_URI + "NodeSet"));
        if (_conclusion != null)
            ind.addProperty(model.createOntProperty(IWContext.iw_URI + "hasConclusion"), _conclusion);
        // A null or empty language is not written, and fill then leaves the language unset.
        if (_language != null && !_language.equals("")) {
            // a language URI is written as a resource, a bare name as text
            if (_language.indexOf(':') > -1)
                ind.addProperty(model.createOntProperty(IWContext.iw_URI + "hasLanguage"), model.createResource(_language));
            else
                ind.addProperty(model.createOntProperty(IWContext.iw_URI + "hasLanguage"), _language);
        }
        // With no steps, iw:isConsequentOf is left out, and steps() then reads an empty list.
        if (_inferenceSteps.size() > 0) {
            List items = new ArrayList();
            for (Iterator it = _inferenceSteps.iterator(); it.hasNext();)
                items.add(((OWLInferenceStepImpl) it.next()).fromInferenceStep(model));
            // An RDF list keeps the step order, which steps() reads back.
            ind.addProperty(model.createOntProperty(IWContext.iw_URI + "isConsequentOf"), model.createList(items.iterator()));
        }
        return ind;
    }

    private static Individual readIndividual(String uri) throws Exception {
        return individual(IWBase.readDocument(uri), uri);
    }

    private static Individual individual(OntModel model, String uri) throws Exception {
        Individual ind = model.getIndividual(uri);
        // Thrown when the document holds no individual with exactly this URI. The loaders turn
        // this into null.
        if (ind == null)
            throw new Exception("no node set " + uri + " in its document");
        return ind;
    }

    private static void fill(IWNodeSetImpl ns, Individual ind) {
        OntModel model = (OntModel) ind.getModel();
        ns.setURI(ind.getURI());
        ns.setShortName(IWBase.getShortNameFromURI(ind.getURI()));
        ns.setModel(model);
        RDFNode node = ind.getPropertyValue(model.getProperty(IWContext.iw_URI + "hasConclusion"));
        // A conclusion that is not a literal is ignored.
        if (node instanceof Literal)
            ns.setConclusion(((Literal) node).getString());
        // The language may be a literal or a resource, matching the two forms that fromNodeSet
        // writes.
        node = ind.getPropertyValue(model.getProperty(IWContext.iw_URI + "hasLanguage"));
        if (node instanceof Literal)
            ns.setLanguage(((Literal) node).getString());
        else if (node instanceof Resource)
            ns.setLanguage(((Resource) node).getURI());
    }

    /** The step individuals of a node set, in order */
    private static List steps(Individual ind) {
        List steps = new ArrayList();
        RDFNode node = ind.getPropertyValue(ind.getModel().getProperty(IWContext.iw_URI + "isConsequentOf"));
        // A value that is not an RDF list gives no steps.
        if (node != null && node.canAs(RDFList.class)) {
            for (Iterator it = ((RDFList) node.as(RDFList.class)).iterator(); it.hasNext();)
                steps.add(((RDFNode) it.next()).as(Individual.class));
        }
        return steps;
    }
}
