/*
 * Checks IWBase's URI rules: registry URIs built from a concept number and a name, mapping those
 * URIs back to the number, short names taken from URIs, and the registry file path of an element.
 */
package iw.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iw.model.impl.IWInferenceEngineImpl;

import java.io.File;

import org.junit.jupiter.api.Test;

class IWBaseTest {

    @Test
    void registryNamesAndConcepts() {
        // Concept 15 with name UNREG lands in folder DPR as UNREG.owl#UNREG.
        assertEquals("http://inferenceweb.stanford.edu/registry/DPR/UNREG.owl#UNREG", IWBase.getURI(15, "UNREG"));
        // Round trip for each listed number: the URI made from the number maps back to that same
        // number.
        for (int c : new int[] {1, 3, 4, 6, 7, 8, 9, 12, 13, 14, 15, 16, 17}) {
            assertEquals(c, IWBase.getConcept(IWBase.getURI(c, "X")));
        }
        // A URI outside the registry gives concept 0.
        assertEquals(0, IWBase.getConcept("http://elsewhere/a/b.owl#b"));
        assertEquals("b", IWBase.getShortNameFromURI("http://elsewhere/a/b.owl#b"));
        // Without a fragment, the short name is the file name without .owl.
        assertEquals("b", IWBase.getShortNameFromURI("file:/a/b.owl"));
        assertTrue(IWBase.BASE_URI_DERIVED_RULE.endsWith("/DR/"));
        assertEquals(PMLVocabulary.NAMESPACE_IW_V6_URI + "isFromEngine", PML.isFromEngine.getURI());
    }

    @Test
    void registryFolderNamesTheFile() {
        IWContext context = new IWContext();
        // The registry path set here is the one that getFileName uses below.
        context.setRegistryUnixPath("/tmp/reg");
        IWInferenceEngine engine = new IWInferenceEngineImpl();
        engine.setURI(IWBase.getURI(1, "JTP"));
        // Concept 1 maps to folder IE, so JTP is stored at /tmp/reg/IE/JTP.owl.
        assertEquals("/tmp/reg/IE" + File.separator + "JTP.owl", IWBase.getFileName(engine));
    }
}
