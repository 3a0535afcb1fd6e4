/*
 * Converts a source usage to and from an OWL individual. fromSourceUsage writes a new SourceUsage
 * individual into the caller's model, and toSourceUsage reads the same iw properties back into a
 * fresh object. Both use the same property names (usageSource, spanFromByte, spanToByte,
 * queryString, usageTime and stringFormat), so toSourceUsage reads back what fromSourceUsage
 * wrote. The string fields go through OWLProvenanceElementImpl's addString and getString helpers.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWSource;
import iw.model.impl.IWSourceUsageImpl;

/** OWL implementation of the IWSourceUsage interface. */
public class OWLSourceUsageImpl extends IWSourceUsageImpl {

    public OWLSourceUsageImpl() {}

    /** Writes the usage as a new SourceUsage individual; null when it has no source */
    public Individual fromSourceUsage(OntModel model) throws Exception {
        // With no source, no individual is created and the model stays unchanged, so callers must
        // handle a null result.
        if (_source == null)
            return null;
        // createIndividual with only a class makes a blank node, so each call adds a separate
        // usage, even for equal values.
        Individual indiv = model.createIndividual(model.createClass(IWContext.iw_URI + "SourceUsage"));
        // The source is written only as a reference: its URI, typed as iw Source. Its own
        // properties are not copied.
        indiv.addProperty(model.createOntProperty(IWContext.iw_URI + "usageSource"),
            model.createIndividual(_source.getURI(), model.createClass(IWContext.iw_URI + "Source")));
        // Byte offsets are stored as long-typed literals; toSourceUsage reads them back with
        // getInt.
        indiv.addProperty(model.createOntProperty(IWContext.iw_URI + "spanFromByte"), (long) _spanFromByte);
        indiv.addProperty(model.createOntProperty(IWContext.iw_URI + "spanToByte"), (long) _spanToByte);
        OWLProvenanceElementImpl.addString(indiv, "queryString", _queryString);
        OWLProvenanceElementImpl.addString(indiv, "usageTime", _time);
        OWLProvenanceElementImpl.addString(indiv, "stringFormat", _stringFormat);
        return indiv;
    }

    /**
     * Returns one value of the property on the individual, or null when it is absent.
     */
    private static RDFNode value(Individual indiv, OntModel model, String prop) {
        return indiv.getPropertyValue(model.getProperty(IWContext.iw_URI + prop));
    }

    public static OWLSourceUsageImpl toSourceUsage(Individual indiv, OntModel model) throws Exception {
        OWLSourceUsageImpl usage = new OWLSourceUsageImpl();
        // The source is resolved through IWBase's "OWL" element lookup, not rebuilt from this
        // individual.
        RDFNode node = value(indiv, model, "usageSource");
        if (node instanceof Resource)
            usage.setSource((IWSource) IWBase.getModelElement(((Resource) node).getURI(), "OWL"));
        // A span that is missing or is not a literal keeps the default of a new usage.
        node = value(indiv, model, "spanFromByte");
        if (node instanceof Literal)
            usage.setSpanFromByte(((Literal) node).getInt());
        node = value(indiv, model, "spanToByte");
        if (node instanceof Literal)
            usage.setSpanToByte(((Literal) node).getInt());
        // The three string fields are always set, from whatever getString returns for the
        // property.
        usage.setQueryString(OWLProvenanceElementImpl.getString(indiv, "queryString"));
        usage.setTime(OWLProvenanceElementImpl.getString(indiv, "usageTime"));
        usage.setStringFormat(OWLProvenanceElementImpl.getString(indiv, "stringFormat"));
        return usage;
    }
}
