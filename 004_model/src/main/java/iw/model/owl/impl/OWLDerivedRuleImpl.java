/*
 * Keeps a derived rule's node set and axioms alongside the common inference-rule fields, and
 * converts the rule to and from OWL. storeDerivedRule builds a fresh ontology model, writes the
 * rule individual with links by URI to the node set and each axiom, and saves it to the rule's
 * registry file. loadDerivedRule reads those links back and loads the node set fully.
 * removeDerivedRule deletes the file and drops the URI from the cache.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import iw.model.IWAxiom;
import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWDerivedRule;
import iw.model.IWNodeSet;
import iw.model.impl.IWNodeSetImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * OWL implementation of the IWDerivedRule interface: a rule described by a node set (its
 * derivation) and the axioms it uses.
 */
public class OWLDerivedRuleImpl extends OWLInferenceRuleImpl implements IWDerivedRule {

    protected IWNodeSet _ruleNodeSet;
    /**
     * Starts empty; setAxioms replaces it with the caller's list, which addAxiom then appends to.
     */
    protected List _axioms = new ArrayList();

    public IWNodeSet getRuleNodeSet() { return _ruleNodeSet; }
    public void setRuleNodeSet(IWNodeSet ns) { _ruleNodeSet = ns; }

    public List getAxioms() { return _axioms; }
    public void setAxioms(List axioms) { _axioms = axioms; }
    public void addAxiom(IWAxiom axiom) { _axioms.add(axiom); }

    /** Finds an axiom by short name, or null */
    public IWAxiom getAxiom(String name) {
        for (Iterator it = _axioms.iterator(); it.hasNext();) {
            IWAxiom a = (IWAxiom) it.next();
            // A linear search that returns the first axiom whose short name matches exactly. Every
            // axiom's short name must be non-null, and a null name matches nothing.
            if (a.getShortName().equals(name))
                return a;
        }
        return null;
    }

    /** Returns a sorted array of the short names of the axioms */
    public String[] getAxiomNames() {
        return shortNames(_axioms);
    }

    public List getAxiomURIs() {
        return uris(_axioms);
    }

    public String getClassName() {
        return IWContext.iw_URI + "DerivedRule";
    }

    /** Stores the rule, with the URIs of its node set and axioms, in its registry file */
    public void storeDerivedRule() throws Exception {
        // Replaces _DM with a new model on each call, so individuals from an earlier store are not
        // carried into this one.
        _DM = ModelFactory.createOntologyModel();
        Individual ind = _DM.createIndividual(_URI, _DM.createClass(getClassName()));
        fromInferenceRule(this, ind);
        // Only the node set's URI is written, as a NodeSet individual; its content is not stored
        // here, and a null node set writes no link.
        if (_ruleNodeSet != null)
            ind.addProperty(_DM.createOntProperty(IWContext.iw_URI + "ruleNodeSet"),
                _DM.createIndividual(_ruleNodeSet.getURI(), _DM.createClass(IWContext.iw_URI + "NodeSet")));
        OWLProvenanceElementImpl.addList(ind, "axiom", _axioms, "Axiom");
        OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
    }

    /** Deletes the rule's registry file */
    public void removeDerivedRule() throws Exception {
        File f = new File(IWBase.getFileName(this));
        // A file that does not exist counts as removed. Only a file that exists but cannot be
        // deleted throws, and then the cache is left untouched.
        if (f.exists() && !f.delete())
            throw new Exception("Cannot delete " + f);
        IWBase.removeFromCache(getURI());
    }

    public static IWDerivedRule loadDerivedRule(Individual individual) throws Exception {
        OWLDerivedRuleImpl rule = new OWLDerivedRuleImpl();
        toInferenceRule(rule, individual);
        RDFNode node = individual.getPropertyValue(individual.getModel().getProperty(IWContext.iw_URI + "ruleNodeSet"));
        // A missing value is null and fails instanceof, so no link, or a literal, leaves the node
        // set null.
        if (node instanceof Resource)
            rule.setRuleNodeSet(OWLNodeSetImpl.getNodeSet(((Resource) node).getURI(), IWNodeSetImpl.FULL_LOADING));
        for (Iterator it = OWLProvenanceElementImpl.getElements(individual, "axiom").iterator(); it.hasNext();)
            rule.addAxiom((IWAxiom) it.next());
        return rule;
    }
}
