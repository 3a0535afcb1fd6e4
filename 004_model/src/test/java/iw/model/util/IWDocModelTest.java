/*
 * Tests IWDocModel, reading the shipped spec and a test resource with several namespaces.
 */
package iw.model.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iw.model.IWContext;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class IWDocModelTest {

    @Test
    void shippedSpecIsReadLocally() {
        // The spec model is read locally and held statically on IWContext.
        IWDocModel spec = IWContext.specModel;
        assertTrue(spec.hasClass("InferenceStep"));
        assertTrue(spec.hasProperty("InferenceStep", "hasSourceUsage", false));
        // The list starts with the class itself and goes up through its superclasses.
        assertEquals(Arrays.asList("DeclarativeRule", "PrimitiveRule", "InferenceRule", "ProvenanceElement"),
                spec.listSuperClassNames("DeclarativeRule"));
    }

    @Test
    void foreignNamespacesAreSkipped() {
        String doc = getClass().getResource("/namespaces.owl").toString();
        // The model covers the terms of the namespace that ends in '#' after the resource's URI.
        IWDocModel model = new IWDocModel(doc + "#");
        // a class in a namespace that is no URL does not end the scan
        assertTrue(model.hasClass("Local"));
        assertTrue(model.hasClass("Other"));
        // a superclass in another namespace is not listed
        assertEquals(Arrays.asList("Local"), model.listSuperClassNames("Local"));
        // Foreign is in another namespace, so the model does not know it.
        assertFalse(model.hasClass("Foreign"));
    }
}
