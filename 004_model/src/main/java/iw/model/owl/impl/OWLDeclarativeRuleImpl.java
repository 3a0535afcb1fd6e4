package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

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
        _DM = ModelFactory.createOntologyModel();
        fromPrimitiveRule(this, _DM.createIndividual(_URI, _DM.createClass(getClassName())));
        OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
    }

    public static IWDeclarativeRule loadDeclarativeRule(Individual individual) throws Exception {
        return (IWDeclarativeRule) toPrimitiveRule(new OWLDeclarativeRuleImpl(), individual);
    }

    /** Writes the rule's fields, its rule spec and its language onto the individual */
    static void fromPrimitiveRule(IWPrimitiveRule rule, Individual indiv) throws Exception {
        OWLInferenceRuleImpl.fromInferenceRule(rule, indiv);
        OntModel model = rule.getModel();
        if (rule.getRuleSpec() != null && !rule.getRuleSpec().equals(""))
            indiv.addProperty(model.createOntProperty(IWContext.iw_URI + "ruleSpec"), rule.getRuleSpec());
        if (rule.getLanguage() != null)
            indiv.addProperty(model.createOntProperty(IWContext.iw_URI + "language"),
                model.createIndividual(rule.getLanguage().getURI(), model.createClass(IWContext.iw_URI + "Language")));
    }

    /** Fills the rule from the individual and returns it */
    static IWPrimitiveRule toPrimitiveRule(IWPrimitiveRule rule, Individual indiv) throws Exception {
        OWLInferenceRuleImpl.toInferenceRule(rule, indiv);
        OntModel model = (OntModel) indiv.getModel();
        RDFNode node = indiv.getPropertyValue(model.getProperty(IWContext.iw_URI + "ruleSpec"));
        if (node instanceof Literal)
            rule.setRuleSpec(((Literal) node).getString());
        node = indiv.getPropertyValue(model.getProperty(IWContext.iw_URI + "language"));
        if (node instanceof Resource)
            rule.setLanguage((IWLanguage) IWBase.getModelElement(((Resource) node).getURI(), "OWL"));
        return rule;
    }
}
