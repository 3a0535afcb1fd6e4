/*
 * Maps a term and variable pair to a blank VariableMapping individual in a given model, and back
 * again, using the iw properties mappingTerm and mappingVariable.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;

import iw.model.IWContext;
import iw.model.impl.IWVariableMappingImpl;
import iw.model.owl.OWLVariableMapping;

/** OWL implementation of the IWVariableMapping interface. */
public class OWLVariableMappingImpl extends IWVariableMappingImpl implements OWLVariableMapping {

    public Individual fromVariableMapping(OntModel model) throws Exception {
        Individual indiv = model.createIndividual(model.createClass(IWContext.iw_URI + "VariableMapping"));
        // Term and variable become plain string literals, which toVariableMapping reads back with
        // getString.
        indiv.addProperty(model.createOntProperty(IWContext.iw_URI + "mappingTerm"), _term);
        indiv.addProperty(model.createOntProperty(IWContext.iw_URI + "mappingVariable"), _variable);
        return indiv;
    }

    /**
     * A missing or non-literal property leaves that field at a new mapping's default. The model
     * argument only supplies the property objects.
     */
    public static OWLVariableMapping toVariableMapping(Individual indiv, OntModel model) throws Exception {
        OWLVariableMappingImpl map = new OWLVariableMappingImpl();
        RDFNode node = indiv.getPropertyValue(model.getProperty(IWContext.iw_URI + "mappingTerm"));
        if (node instanceof Literal)
            map.setTerm(((Literal) node).getString());
        node = indiv.getPropertyValue(model.getProperty(IWContext.iw_URI + "mappingVariable"));
        if (node instanceof Literal)
            map.setVariable(((Literal) node).getString());
        return map;
    }
}
