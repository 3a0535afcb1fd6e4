package iw.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hp.hpl.jena.ontology.daml.DAMLClass;
import com.hp.hpl.jena.ontology.daml.DAMLModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import org.junit.jupiter.api.Test;

/**
 * Checks IWModelUtil lookups on a DAML model holding one InferenceStep instance, urn:x:s1. Lookups
 * for a class with no instances return null, and lookups by class name or by URI return that
 * instance.
 */
class IWModelUtilTest {

    @Test
    void lookupsFindTheMatchOrNothing() throws Exception {
        DAMLModel model = ModelFactory.createDAMLModel();
        DAMLClass step = model.createDAMLClass(IWContext.iw_URI + "InferenceStep");
        model.createDAMLInstance(step, "urn:x:s1");
        // No NodeSet instance exists, so both the exact lookup and the "any" lookup give null.
        assertNull(IWModelUtil.getDAMLInstance("NodeSet", model));
        assertNull(IWModelUtil.getAnyDAMLInstance("NodeSet", model));
        assertEquals("urn:x:s1", IWModelUtil.getDAMLInstance("InferenceStep", model).getURI());
        assertEquals("urn:x:s1", IWModelUtil.getDAMLInstance(model, "urn:x:s1").getURI());
        // A plain model holding a copy of the DAML statements. The three-argument lookup still
        // finds the instance by URI when the class name is empty.
        Model plain = ModelFactory.createDefaultModel().add(model);
        assertEquals("urn:x:s1", IWModelUtil.getDAMLInstance("", plain, "urn:x:s1").getURI());
    }
}
