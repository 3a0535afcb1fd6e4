package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWDeclarativeRule;
import iw.model.IWLanguage;
import iw.model.IWPrimitiveRule;
import iw.model.impl.IWPrimitiveRuleImpl;

/** OWL implementation of the IWDeclarativeRule interface. */
public class OWLDeclarativeRuleImpl extends IWPrimitiveRuleImpl implements IWDeclarativeRule {

    public String getClassName() {
        return IWContext.iw_URI + "DeclarativeRule";
    }

    /** Stores the rule in its registry file */
    public void storeDeclarativeRule() throws Exception {
        // A fresh model on each store, so statements from an earlier store are not carried into
        // the file.
        _DM = ModelFactory.createOntologyModel();
        // _URI must be set before this call. The individual is typed by getClassName.
        fromPrimitiveRule(this, _DM.createIndividual(_URI, _DM.createClass(getClassName())));
        OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
    }

    public static IWDeclarativeRule loadDeclarativeRule(Individual individual) throws Exception {
        return (IWDeclarativeRule) toPrimitiveRule(new OWLDeclarativeRuleImpl(), individual);
    }

    /** Writes the rule's fields, its rule spec and its language onto the individual */
    static void fromPrimitiveRule(IWPrimitiveRule rule, Individual indiv) throws Exception {
        // The shared inference rule fields go first. The rule spec and language are added to the
        // same individual.
        OWLInferenceRuleImpl.fromInferenceRule(rule, indiv);
        OWLProvenanceElementImpl.addString(indiv, "ruleSpec", rule.getRuleSpec());
        OWLProvenanceElementImpl.addResource(indiv, "language", rule.getLanguage(), "Language");
    }

    /** Fills the rule from the individual and returns it */
    static IWPrimitiveRule toPrimitiveRule(IWPrimitiveRule rule, Individual indiv) throws Exception {
        // Mirrors fromPrimitiveRule, so any property written there needs a matching read here.
        OWLInferenceRuleImpl.toInferenceRule(rule, indiv);
        rule.setRuleSpec(OWLProvenanceElementImpl.getString(indiv, "ruleSpec"));
        rule.setLanguage((IWLanguage) OWLProvenanceElementImpl.getElement(indiv, "language"));
        return rule;
    }
}
