/*
 * Saves and loads a translation rule as an OWL individual. storeTranslationRule builds a fresh
 * ontology model and writes the inference-rule properties first. It then adds the from and to
 * expressions and languages, and saves the model to the element's registry file.
 * loadTranslationRule reads the same property names back in the same pairs.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import iw.model.IWBase;
import iw.model.IWLanguage;
import iw.model.IWTranslationRule;
import iw.model.impl.IWTranslationRuleImpl;

/** OWL implementation of the IWTranslationRule interface. */
public class OWLTranslationRuleImpl extends IWTranslationRuleImpl {

    /** Stores the rule, with its expressions and languages, in its registry file */
    public void storeTranslationRule() throws Exception {
        // Replaces any model already held in _DM, so each store writes only this rule's
        // statements.
        _DM = ModelFactory.createOntologyModel();
        // The individual takes the rule's URI and class name, so _URI must be set before storing.
        Individual ind = _DM.createIndividual(_URI, _DM.createClass(getClassName()));
        // The shared inference-rule properties go onto the same individual before the
        // translation-specific ones.
        OWLInferenceRuleImpl.fromInferenceRule(this, ind);
        OWLProvenanceElementImpl.addString(ind, "fromExpression", getFromExpression());
        OWLProvenanceElementImpl.addString(ind, "toExpression", getToExpression());
        // Languages are written as references typed Language; loading resolves them again through
        // getElement.
        OWLProvenanceElementImpl.addResource(ind, "fromLanguage", getFromLanguage(), "Language");
        OWLProvenanceElementImpl.addResource(ind, "toLanguage", getToLanguage(), "Language");
        OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
    }

    public static IWTranslationRule loadTranslationRule(Individual individual) throws Exception {
        OWLTranslationRuleImpl rule = new OWLTranslationRuleImpl();
        OWLInferenceRuleImpl.toInferenceRule(rule, individual);
        rule.setFromExpression(OWLProvenanceElementImpl.getString(individual, "fromExpression"));
        rule.setToExpression(OWLProvenanceElementImpl.getString(individual, "toExpression"));
        // The casts require both referenced elements to be languages.
        rule.setFromLanguage((IWLanguage) OWLProvenanceElementImpl.getElement(individual, "fromLanguage"));
        rule.setToLanguage((IWLanguage) OWLProvenanceElementImpl.getElement(individual, "toLanguage"));
        return rule;
    }
}
