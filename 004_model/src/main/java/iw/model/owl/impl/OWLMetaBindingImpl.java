/*
 * Maps a meta binding, a term paired with a variable, to an iw:MetaBinding individual and back.
 * fromMetaBinding adds the individual to a model the caller owns, so it can sit inside a larger
 * document. toMetaBinding reads both properties from that model.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;

import iw.model.IWContext;
import iw.model.impl.IWMetaBindingImpl;
import iw.model.owl.OWLMetaBinding;

/** OWL implementation of the IWMetaBinding interface. */
public class OWLMetaBindingImpl extends IWMetaBindingImpl implements OWLMetaBinding {

    public OWLMetaBindingImpl() {}

    public OWLMetaBindingImpl(String t, String v) {
        super(t, v);
    }

    public Individual fromMetaBinding(OntModel model) throws Exception {
        // The individual is created without a URI, so each call adds a new anonymous individual;
        // calling it twice on one model gives two bindings.
        Individual indiv = model.createIndividual(model.createClass(IWContext.iw_URI + "MetaBinding"));
        indiv.addProperty(model.createOntProperty(IWContext.iw_URI + "bindingTerm"), _term);
        indiv.addProperty(model.createOntProperty(IWContext.iw_URI + "bindingVariable"), _variable);
        return indiv;
    }

    public static OWLMetaBinding toMetaBinding(Individual indiv, OntModel model) throws Exception {
        OWLMetaBindingImpl mb = new OWLMetaBindingImpl();
        RDFNode node = indiv.getPropertyValue(model.getProperty(IWContext.iw_URI + "bindingTerm"));
        // A missing or non-literal value leaves the term unset rather than failing; the variable
        // below follows the same rule.
        if (node instanceof Literal)
            mb.setTerm(((Literal) node).getString());
        node = indiv.getPropertyValue(model.getProperty(IWContext.iw_URI + "bindingVariable"));
        if (node instanceof Literal)
            mb.setVariable(((Literal) node).getString());
        return mb;
    }
}
