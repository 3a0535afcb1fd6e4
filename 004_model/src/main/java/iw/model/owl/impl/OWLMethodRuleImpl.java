/*
 * Stores and loads a method rule, a declarative rule with a verification method. Its rule fields
 * go through OWLDeclarativeRuleImpl, and the verification method is added as one more string
 * property.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import iw.model.IWBase;
import iw.model.IWMethodRule;
import iw.model.impl.IWMethodRuleImpl;

/** OWL implementation of the IWMethodRule interface. */
public class OWLMethodRuleImpl extends IWMethodRuleImpl {

    /** Stores the rule, with its verification method, in its registry file */
    public void storeMethodRule() throws Exception {
        // The model is built here directly, rather than through write, so that the individual can
        // be handed to fromPrimitiveRule; being fresh, it holds no statements from an earlier
        // store.
        _DM = ModelFactory.createOntologyModel();
        Individual ind = _DM.createIndividual(_URI, _DM.createClass(getClassName()));
        OWLDeclarativeRuleImpl.fromPrimitiveRule(this, ind);
        OWLProvenanceElementImpl.addString(ind, "verificationMethod", getVerificationMethod());
        OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
    }

    public static IWMethodRule loadMethodRule(Individual individual) throws Exception {
        OWLMethodRuleImpl rule = new OWLMethodRuleImpl();
        OWLDeclarativeRuleImpl.toPrimitiveRule(rule, individual);
        rule.setVerificationMethod(OWLProvenanceElementImpl.getString(individual, "verificationMethod"));
        return rule;
    }
}
