/*
 * Tests storing registry elements as OWL files and loading them back by URI. Each test points the
 * registry at a temporary folder through registryIn, and restore puts the default registry URI
 * back after each test. named gives an element its URI from a concept number and a short name, and
 * also sets a full name and a description. load reads an element back through
 * IWBase.getModelElement in the "OWL" form. The elements are stored after the ones they refer to,
 * and RegistryCrawling is checked for the short names kept under a concept number.
 */
package iw.model.owl.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iw.model.IWAxiom;
import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWDerivedRule;
import iw.model.IWInferenceEngine;
import iw.model.IWLanguageAxiomSet;
import iw.model.IWMethodRule;
import iw.model.IWOntology;
import iw.model.IWPrimitiveRule;
import iw.model.IWProvenanceElement;
import iw.model.IWPublication;
import iw.model.IWQuery;
import iw.model.IWTeam;
import iw.model.dbutil.RegistryCrawling;
import iw.model.impl.IWNodeSetImpl;
import iw.model.util.Loader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistryElementsTest {

    /**
     * The registry settings are changed through this context, and restore sets the URI back
     * through it.
     */
    private final IWContext context = new IWContext();

    @AfterEach
    void restore() {
        context.setRegistryURI("http://inferenceweb.stanford.edu/registry/");
    }

    private void registryIn(Path dir) {
        // The host in this URI is not visited. The URI names the elements, and the path is the
        // folder their files are written to.
        context.setRegistryURI("http://registry.test/" + dir.getFileName() + "/");
        context.setRegistryUnixPath(dir.toString());
    }

    /**
     * The URI comes from IWBase.getURI with the same concept number and name that load uses, so
     * the element can be found again by those two values.
     */
    private static <T extends IWProvenanceElement> T named(T e, int concept, String name) {
        e.setURI(IWBase.getURI(concept, name));
        e.setShortName(name);
        e.setFullName(name + " in full");
        e.setEnglishDescription("about " + name);
        return e;
    }

    private static Object load(int concept, String name) throws Exception {
        // Rebuilds the URI from the concept number and name, so the result matches what named set
        // when the element was stored.
        return IWBase.getModelElement(IWBase.getURI(concept, name), "OWL");
    }

    @Test
    void eachKindIsStoredAndLoadedAgain(@TempDir Path dir) throws Exception {
        registryIn(dir);
        OWLLanguageImpl kif = named(new OWLLanguageImpl(), 9, "KIF");
        kif.setEscapeCharacter("\\");
        kif.storeLanguage();
        OWLPersonImpl ann = named(new OWLPersonImpl(), 13, "ann");
        ann.storePerson();
        OWLTeamImpl team = named(new OWLTeamImpl(), 12, "team");
        team.addMember(ann);
        team.storeTeam();
        OWLOrganizationImpl org = named(new OWLOrganizationImpl(), 4, "org");
        org.setSubmitter(team);
        org.storeOrganization();
        OWLPublicationImpl pub = named(new OWLPublicationImpl(), 14, "paper");
        pub.addAuthor(ann);
        pub.setYear("2004");
        pub.storePublication();
        OWLOntologyImpl wine = named(new OWLOntologyImpl(), 3, "wine");
        wine.setVersion("2");
        wine.addSource(pub);
        wine.storeOntology();
        OWLAxiomImpl a1 = named(new OWLAxiomImpl(), 7, "a1");
        a1.setContent("(p)");
        a1.setLanguage(kif);
        a1.storeAxiom();
        OWLLanguageAxiomSetImpl las = named(new OWLLanguageAxiomSetImpl(), 6, "kifAxioms");
        las.setLanguage(kif);
        las.addAxiom(a1);
        las.storeLanguageAxiomSet();
        OWLDeclarativeRuleImpl gmp = named(new OWLDeclarativeRuleImpl(), 15, "GMP");
        gmp.setRuleSpec("p, p=>q |- q");
        gmp.setLanguage(kif);
        gmp.setEnglishDescriptionTemplate("from p and p=>q, q");
        gmp.storeDeclarativeRule();
        OWLMethodRuleImpl method = named(new OWLMethodRuleImpl(), 16, "calc");
        method.setVerificationMethod("run it");
        method.storeMethodRule();
        OWLInferenceEngineImpl engine = named(new OWLInferenceEngineImpl(), 1, "E");
        engine.setVersion("3");
        engine.addInferenceEngineRule(gmp);
        engine.storeInferenceEngine();

        // Each element is loaded fresh from its file and checked for a field set before storing.
        assertEquals("\\", ((OWLLanguageImpl) load(9, "KIF")).getEscapeCharacter());
        assertEquals("ann in full", ((IWProvenanceElement) load(13, "ann")).getFullName());
        assertEquals(Arrays.asList(ann.getURI()), ((IWTeam) load(12, "team")).getMemberURIs());
        // The organization's submitter comes back as the team's short name.
        assertEquals("team", ((IWProvenanceElement) load(4, "org")).getSubmitterName());
        IWPublication p = (IWPublication) load(14, "paper");
        assertEquals("2004", p.getYear());
        // The publication's author comes back as the person's short name, "ann".
        assertEquals(Arrays.asList("ann"), Arrays.asList(p.getAuthorNames()));
        IWOntology o = (IWOntology) load(3, "wine");
        assertEquals("2", o.getVersion());
        assertEquals(Arrays.asList(pub.getURI()), o.getSourceURIs());
        IWAxiom a = (IWAxiom) load(7, "a1");
        assertEquals("(p)", a.getContent());
        assertEquals("KIF", a.getLanguage().getShortName());
        IWLanguageAxiomSet s = (IWLanguageAxiomSet) load(6, "kifAxioms");
        // The axiom set lists its axioms by short name.
        assertEquals(Arrays.asList("a1"), Arrays.asList(s.getAxiomNames()));
        assertEquals("KIF", s.getLanguage().getShortName());
        IWPrimitiveRule r = (IWPrimitiveRule) load(15, "GMP");
        assertEquals("p, p=>q |- q", r.getRuleSpec());
        assertEquals("from p and p=>q, q", r.getEnglishDescriptionTemplate());
        assertEquals("about GMP", r.getEnglishDescription());
        assertEquals("run it", ((IWMethodRule) load(16, "calc")).getVerificationMethod());
        IWInferenceEngine e = (IWInferenceEngine) load(1, "E");
        assertEquals("3", e.getVersion());
        assertEquals(Arrays.asList("GMP"), Arrays.asList(e.getInferenceEngineRuleNames()));

        // RegistryCrawling compares equal to a plain list of the short names stored under the
        // concept.
        assertEquals(Arrays.asList("GMP"), new RegistryCrawling(15));
        assertEquals(Arrays.asList("ann"), new RegistryCrawling(13));
        // Nothing was stored under concept 8 in this test, so the list is empty.
        assertTrue(new RegistryCrawling(8).isEmpty());
    }

    @Test
    void derivedRuleWithItsNodeSet(@TempDir Path dir) throws Exception {
        registryIn(dir);
        OWLAxiomImpl a1 = named(new OWLAxiomImpl(), 7, "a1");
        a1.setContent("(human socrates)");
        a1.storeAxiom();
        OWLDerivedRuleImpl rule = named(new OWLDerivedRuleImpl(), 8, "mortality");
        // The rule holds the example proof, fully loaded, as its node set.
        rule.setRuleNodeSet(OWLNodeSetImpl.getNodeSet(OWLNodeSetImplTest.ns("ns1"), IWNodeSetImpl.FULL_LOADING));
        rule.addAxiom(a1);
        rule.storeDerivedRule();
        assertEquals(Arrays.asList("mortality"), new RegistryCrawling(8));

        IWDerivedRule loaded = (IWDerivedRule) load(8, "mortality");
        assertEquals("(mortal socrates)", loaded.getRuleNodeSet().getConclusion());
        // The rule's node set comes back as the whole three-node graph, not just its top.
        assertEquals(3, loaded.getRuleNodeSet().getConclusionsInGraph().size());
        assertEquals("(human socrates)", loaded.getAxiom("a1").getContent());

        ((OWLDerivedRuleImpl) loaded).removeDerivedRule();
        assertTrue(new RegistryCrawling(8).isEmpty());
        assertNull(load(8, "mortality"));
    }

    @Test
    void queryWithItsAnswer(@TempDir Path dir) throws Exception {
        // A query document whose engine is the example JTP registry file and whose single answer
        // is the example proof's top.
        String doc = dir.resolve("q.owl").toUri().toString();
        String body = "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns:iw=\"" + IWContext.iw_URI + "\"><iw:Query rdf:about=\"" + doc + "#q\">"
                + "<iw:queryContent>(mortal ?x)</iw:queryContent>"
                + "<iw:isQueryFor><iw:Question rdf:about=\"" + doc + "#who\"><iw:questionContent>Who is mortal?</iw:questionContent></iw:Question></iw:isQueryFor>"
                + "<iw:isFromEngine rdf:resource=\"" + new File("examples/registry/IE/JTP.owl").toURI() + "#JTP\"/>"
                + "<iw:hasAnswer rdf:parseType=\"Collection\"><iw:NodeSet rdf:about=\"" + OWLNodeSetImplTest.ns("ns1") + "\"/></iw:hasAnswer>"
                + "</iw:Query></rdf:RDF>";
        Files.write(dir.resolve("q.owl"), body.getBytes("UTF-8"));
        IWQuery q = OWLQueryImpl.getQuery(doc + "#q");
        assertEquals("(mortal ?x)", q.getQueryContent());
        assertEquals("Who is mortal?", q.getQuestion().getContent());
        // The engine is read from the example JTP registry file.
        assertEquals("JTP", q.getInferenceEngine().getShortName());
        assertEquals(1, q.getAnswers().size());

        // For a query URI the Loader sets forQuery instead of forNodeSet, and it gives the answers
        // and the engine.
        Loader loader = new Loader(doc + "#q", IWNodeSetImpl.FULL_LOADING);
        assertTrue(loader.forQuery);
        assertFalse(loader.forNodeSet);
        assertEquals("(mortal socrates)", ((iw.model.IWNodeSet) loader.getAnswers().get(0)).getConclusion());
        // The engine version is read from the JTP file in the example registry.
        assertEquals("1.0", loader.getInferenceEngine().getVersion());
    }
}
