/*
 * Tests reading, storing and checking OWL proof documents. Most tests use the example proof in
 * examples/proof, where ns1 concludes (mortal socrates) from ns2 and ns3 in one GMP step. Other
 * tests write small RDF/XML documents into a temporary folder and read them back. The stored
 * helper writes the example proof into such a folder so its URIs are absolute, and node builds one
 * NodeSet element. The test that points the registry at a temporary folder sets the default
 * registry URI back in a finally block.
 */
package iw.model.owl.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWInferenceStep;
import iw.model.IWNodeSet;
import iw.model.impl.IWNodeSetImpl;
import iw.model.impl.IWOntologyImpl;
import iw.model.impl.IWInferenceStepImpl;
import iw.model.util.IWURIChecker;
import iw.model.util.Loader;
import iw.model.util.URIInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OWLNodeSetImplTest {

    /**
     * File.toURI ends the URI of an existing directory with a slash, so ns("ns1") becomes PROOF +
     * "ns1.owl#ns1".
     */
    static final String PROOF = new File("examples/proof").toURI().toString();

    /**
     * Each node set of the example lives in its own file, named after its fragment.
     */
    static String ns(String name) {
        return PROOF + name + ".owl#" + name;
    }

    @Test
    void loadsTheExampleProof() throws Exception {
        // FULL_LOADING follows the antecedents, so the whole three-node graph is available from
        // the top.
        IWNodeSet top = OWLNodeSetImpl.getNodeSet(ns("ns1"), IWNodeSetImpl.FULL_LOADING);
        // The conclusions are listed top first, then the antecedents in the order of the step.
        assertEquals(Arrays.asList("(mortal socrates)", "(human socrates)", "(=> (human ?x) (mortal ?x))"),
                top.getConclusionsInGraph());
        // Only the nodes without inference steps count as leaves, here ns2 and ns3.
        assertEquals(Arrays.asList("(human socrates)", "(=> (human ?x) (mortal ?x))"), top.getLeafConclusions());
        IWInferenceStep step = (IWInferenceStep) top.getInferenceSteps().get(0);
        assertEquals(Arrays.asList(ns("ns2"), ns("ns3")), step.getAntecedents());
        assertEquals(2, step.getAntecedentNodes().size());
        // The top is derived by a step, so it is not an axiom, while its antecedent ns2 has no
        // step and is one.
        assertFalse(top.isAxiom());
        assertTrue(((IWNodeSet) step.getAntecedentNodes().get(0)).isAxiom());
        assertEquals("GMP", step.getInferenceRule().getShortName());
        assertEquals("1.0", step.getInferenceEngine().getVersion());
        assertEquals("GMP", step.getInferenceEngine().getInferenceEngineRuleNames()[0]);
        // Gives the same antecedent URIs straight from the top's URI.
        assertEquals(Arrays.asList(ns("ns2"), ns("ns3")), OWLNodeSetImpl.getAntecedentsUris(ns("ns1")));
    }

    @Test
    void storedGraphLoadsAgainTheSame(@TempDir Path dir) throws Exception {
        IWNodeSetImpl top = (IWNodeSetImpl) OWLNodeSetImpl.getNodeSet(ns("ns1"), IWNodeSetImpl.FULL_LOADING);
        String base = dir.toUri().toString();
        // On success storeGraphLocal returns the top's URI and writes one file per node set: ns1,
        // ns2 and ns3 make three files.
        assertEquals(top.getURI(), top.storeGraphLocal(base, dir.toString()));
        assertEquals(3, dir.toFile().list().length);
        IWNodeSet again = OWLNodeSetImpl.loadNodeSet(base + "ns1.owl#ns1");
        assertEquals(top.getConclusionsInGraph(), again.getConclusionsInGraph());
        assertEquals(top.getLeafConclusions(), again.getLeafConclusions());
        IWInferenceStep step = (IWInferenceStep) again.getInferenceSteps().get(0);
        // After storing, the antecedent URIs point into the new base instead of the example
        // folder.
        assertEquals(Arrays.asList(base + "ns2.owl#ns2", base + "ns3.owl#ns3"), step.getAntecedents());
        assertEquals("GMP", step.getInferenceRule().getShortName());

        // a node set built in code, not loaded, is stored the same way; a failure gives null
        IWNodeSetImpl built = new OWLNodeSetImpl();
        built.setURI("urn:x#b");
        built.setConclusion("(p)");
        IWNodeSetImpl leaf = new IWNodeSetImpl();
        leaf.setURI("urn:x#l");
        OWLInferenceStepImpl s = new OWLInferenceStepImpl();
        s.addAntecedent("urn:x#l");
        s.addAntecedentNode(leaf);
        built.addInferenceStep(s);
        assertEquals("urn:x#b", built.storeGraphLocal(base, dir.toString()));
        // The leaf's file name comes from its fragment, l, giving l.owl.
        assertTrue(new File(dir.toFile(), "l.owl").exists());
        // A path that names an ordinary file rather than a folder makes storing fail, which the
        // test expects to give null.
        Path file = Files.write(dir.resolve("plain"), new byte[0]);
        assertNull(built.storeGraphLocal(base, file.toString()));
    }

    @Test
    void checkerTellsProofDocumentsAndTheirTops(@TempDir Path dir) throws Exception {
        String base = stored(dir);
        assertTrue(IWURIChecker.isIWDoc(base + "ns1.owl"));
        assertEquals("NodeSet", IWURIChecker.getIWType(base + "ns1.owl#ns1"));
        // A test resource that is OWL but not a proof document: it is typed "Other" and yields no
        // node-set info.
        String other = getClass().getResource("/namespaces.owl").toString();
        assertFalse(IWURIChecker.isIWDoc(other));
        assertEquals("Other", IWURIChecker.getIWType(other));
        assertNull(IWURIChecker.getNodeSetsInfo(other));

        // A (top, from B), B, C (top): tops first, in document order
        String doc = dir.resolve("three.owl").toUri().toString();
        String body = "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns:iw=\"" + IWContext.iw_URI + "\">"
                + node(doc, "A", "<iw:isConsequentOf rdf:parseType=\"Collection\"><iw:InferenceStep>"
                        + "<iw:hasAntecedent rdf:parseType=\"Collection\"><iw:NodeSet rdf:about=\"" + doc + "#B\"/></iw:hasAntecedent>"
                        + "</iw:InferenceStep></iw:isConsequentOf>")
                + node(doc, "B", "") + node(doc, "C", "") + "</rdf:RDF>";
        Files.write(dir.resolve("three.owl"), body.getBytes("UTF-8"));
        List info = IWURIChecker.getNodeSetsInfo(doc);
        // A and C are the tops, because no step in the document uses them, so they come first in
        // document order. B follows as an antecedent of A.
        assertEquals(Arrays.asList(doc + "#A", doc + "#C", doc + "#B"), Arrays.asList(
                ((URIInfo) info.get(0)).getUriStr(), ((URIInfo) info.get(1)).getUriStr(), ((URIInfo) info.get(2)).getUriStr()));
        // Only A and C count as tops.
        assertEquals(2, IWURIChecker.getTopNodeSetsInfo(doc).size());
    }

    /** The example proof stored in the folder (the checker needs absolute URIs); returns its base URI */
    private static String stored(Path dir) throws Exception {
        // The example proof is read from examples/proof and written into dir, so the returned base
        // is the folder's file URI.
        String base = dir.toUri().toString();
        ((IWNodeSetImpl) OWLNodeSetImpl.getNodeSet(ns("ns1"), IWNodeSetImpl.FULL_LOADING)).storeGraphLocal(base, dir.toString());
        return base;
    }

    /**
     * Builds one NodeSet element whose conclusion is the name in parentheses, followed by the
     * given step markup, which may be empty.
     */
    private static String node(String doc, String name, String steps) {
        return "<iw:NodeSet rdf:about=\"" + doc + "#" + name + "\"><iw:hasConclusion>(" + name + ")</iw:hasConclusion>"
                + steps + "</iw:NodeSet>";
    }

    @Test
    void loaderTellsANodeSetAndSurvivesAMissingOne(@TempDir Path dir) throws Exception {
        // For a node-set URI the Loader sets forNodeSet and gives both the node set and its
        // occurrence view. The view shows all three nodes.
        Loader loader = new Loader(stored(dir) + "ns1.owl#ns1", IWNodeSetImpl.FULL_LOADING);
        assertTrue(loader.forNodeSet);
        assertEquals("(mortal socrates)", loader.getNodeSet().getConclusion());
        assertEquals(3, loader.getNodeSetOccurrence().getVisibleNodes().size());
        // A URI whose file does not exist leaves forNodeSet false and the node set null; the test
        // expects no exception.
        Loader missing = new Loader(PROOF + "none.owl#none", IWNodeSetImpl.FULL_LOADING);
        assertFalse(missing.forNodeSet);
        assertNull(missing.getNodeSet());
    }

    @Test
    void readerUsesTheSpecNamespaceWhateverThePrefix(@TempDir Path dir) throws Exception {
        // no "iw" prefix; a step without a rule, one with an unknown rule, one with a missing antecedent
        String doc = dir.resolve("p.owl").toUri().toString();
        String body = "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns:p=\"" + IWContext.iw_URI + "\"><p:NodeSet rdf:about=\"" + doc + "#p\">"
                + "<p:hasConclusion>(q)</p:hasConclusion><p:isConsequentOf rdf:parseType=\"Collection\">"
                + "<p:InferenceStep><p:hasIndex>4</p:hasIndex></p:InferenceStep>"
                + "<p:InferenceStep><p:hasRule rdf:resource=\"" + PROOF + "none.owl#none\"/></p:InferenceStep>"
                + "<p:InferenceStep><p:hasAntecedent rdf:parseType=\"Collection\">"
                + "<p:NodeSet rdf:about=\"" + ns("ns2") + "\"/><p:NodeSet rdf:about=\"" + PROOF + "none.owl#none\"/>"
                + "</p:hasAntecedent></p:InferenceStep></p:isConsequentOf></p:NodeSet></rdf:RDF>";
        // The element names use the prefix p, which is bound to the same namespace URI as iw, so
        // the reader must match on the namespace and not on the prefix.
        Files.write(dir.resolve("p.owl"), body.getBytes("UTF-8"));

        // the UNREG rule, kept in a registry folder made here
        IWContext context = new IWContext();
        String reg = dir.resolve("reg").toUri().toString();
        context.setRegistryURI(reg);
        context.setRegistryUnixPath(dir.resolve("reg").toString());
        try {
            OWLDeclarativeRuleImpl unreg = new OWLDeclarativeRuleImpl();
            // The URI is built from a concept number and the name, the same way IWBase builds it
            // for lookups.
            unreg.setURI(IWBase.getURI(15, "UNREG"));
            unreg.setShortName("UNREG");
            unreg.storeDeclarativeRule();

            IWNodeSet p = OWLNodeSetImpl.loadNodeSet(doc + "#p", IWNodeSetImpl.FULL_LOADING);
            assertEquals("(q)", p.getConclusion());
            List steps = p.getInferenceSteps();
            assertEquals(3, steps.size());
            // The hasIndex value 4 of the first step is read into the step's index.
            assertEquals(4, ((IWInferenceStep) steps.get(0)).getIndex());
            assertEquals("UNREG", ((IWInferenceStep) steps.get(0)).getInferenceRule().getShortName());
            assertEquals("UNREG", ((IWInferenceStep) steps.get(1)).getInferenceRule().getShortName());
            IWInferenceStep third = (IWInferenceStep) steps.get(2);
            // Both antecedent URIs are kept, but only ns2 can be loaded into a node, because the
            // none.owl file does not exist.
            assertEquals(2, third.getAntecedents().size());
            assertEquals(1, third.getAntecedentNodes().size());

            // the occurrence reader gives the same, with the index
            List occ = OWLNodeSetImpl.getNodeSetOccurrence(doc + "#p", IWNodeSetImpl.FULL_LOADING).getInferenceStepOccurrences();
            assertEquals(3, occ.size());
            assertEquals(4, ((IWInferenceStep) occ.get(0)).getIndex());
            assertEquals("UNREG", ((IWInferenceStep) occ.get(1)).getInferenceRule().getShortName());
        } finally {
            // Puts back the default registry URI so that later tests do not look in this temporary
            // folder.
            context.setRegistryURI("http://inferenceweb.stanford.edu/registry/");
        }
    }

    @Test
    void sourceUsagesAreWrittenOnce() throws Exception {
        OntModel model = ModelFactory.createOntologyModel();
        OWLInferenceStepImpl step = new OWLInferenceStepImpl();
        OWLSourceUsageImpl usage = new OWLSourceUsageImpl();
        IWOntologyImpl onto = new IWOntologyImpl();
        onto.setURI("urn:x#onto");
        usage.setSource(onto);
        step.addSourceUsage(usage);
        // Writing the step into the model also writes its source usage, and the assert below
        // expects exactly one SourceUsage individual.
        step.fromInferenceStep(model);
        assertEquals(1, model.listIndividuals(model.getOntClass(IWContext.iw_URI + "SourceUsage")).toList().size());

        OntModel empty = ModelFactory.createOntologyModel();
        OWLInferenceStepImpl none = new OWLInferenceStepImpl();
        // A usage with no source set gives the step individual no hasSourceUsage value at all.
        none.addSourceUsage(new OWLSourceUsageImpl());
        Individual ind = none.fromInferenceStep(empty);
        assertNull(ind.getPropertyValue(empty.getProperty(IWContext.iw_URI + "hasSourceUsage")));
    }

    @Test
    void sharedNodesAreListedOnce() {
        // A from B and C, both from D
        IWNodeSetImpl a = bean("A"), b = bean("B"), c = bean("C"), d = bean("D");
        step(a, b, c);
        step(b, d);
        step(c, d);
        // D gets two steps with no antecedents, and it must still count as the only leaf.
        step(d);
        step(d);
        // D is reached through both B and C but is listed once, in depth-first order A, B, D, C.
        assertEquals(Arrays.asList("(A)", "(B)", "(D)", "(C)"), a.getConclusionsInGraph());
        assertEquals(Arrays.asList("(D)"), a.getLeafConclusions());
        // Giving a new list must leave the list returned before with its one step.
        List steps = a.getInferenceSteps();
        a.setInferenceSteps(new java.util.ArrayList());
        assertEquals(1, steps.size());
    }

    private static IWNodeSetImpl bean(String name) {
        IWNodeSetImpl n = new IWNodeSetImpl();
        n.setURI("urn:x#" + name);
        n.setConclusion("(" + name + ")");
        return n;
    }

    /**
     * Builds one plain step from the antecedents, adding each one's URI and node, and registers
     * the step on n.
     */
    private static void step(IWNodeSetImpl n, IWNodeSetImpl... ants) {
        IWInferenceStepImpl s = new IWInferenceStepImpl();
        for (IWNodeSetImpl a : ants) {
            s.addAntecedent(a.getURI());
            s.addAntecedentNode(a);
        }
        n.addInferenceStep(s);
    }
}
