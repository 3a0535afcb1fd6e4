/*
 * Exercises the registry's database layer end to end. Each test builds a rule, axiom or engine,
 * inserts it and reads it back through IWBase.getModelElement with the "DB" source. It then
 * updates the element and checks table rows through RegistryDB.count and stored files through
 * IWBase.getFileName. Before every test the registry tables are cleared and the registry URI and
 * Unix path are pointed at a fresh temporary directory, so files and row counts start from
 * nothing. Several tests put an apostrophe into a stored value or address and check that it reads
 * back unchanged after both insert and update.
 */
package iw.model.owl.db.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWDerivedRule;
import iw.model.IWInferenceEngine;
import iw.model.dbutil.RegistryDB;
import iw.model.impl.IWNodeSetImpl;
import iw.model.owl.impl.OWLAxiomImpl;
import iw.model.owl.impl.OWLDeclarativeRuleImpl;
import iw.model.owl.impl.OWLNodeSetImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test fails if it runs longer than 60 seconds.
 */
@Timeout(60)
class DBLayerTest {

    /**
     * JUnit's default lifecycle makes a new instance, and so a new context, for each test; the
     * setup points that context at the test's own directory.
     */
    private final IWContext context = new IWContext();

    @BeforeEach
    void registry(@TempDir Path dir) throws Exception {
        RegistryDB.clear();
        // The directory's own name goes into the URI, so each test gets a distinct registry
        // address as well as a distinct folder.
        context.setRegistryURI("http://registry.test/" + dir.getFileName() + "/");
        context.setRegistryUnixPath(dir.toString());
    }

    @AfterEach
    void restore() {
        // Puts the registry URI back to its fixed value after each test; the Unix path is not
        // reset.
        context.setRegistryURI("http://inferenceweb.stanford.edu/registry/");
    }

    @Test
    void inferenceEngineInsertUpdateLoad() throws Exception {
        OWLDeclarativeRuleImpl gmp = new OWLDeclarativeRuleImpl();
        gmp.setURI(IWBase.getURI(15, "GMP"));
        gmp.setShortName("GMP");
        // The rule is stored first; the engine below lists it and must read back its short name
        // "GMP".
        gmp.storeDeclarativeRule();

        DBInferenceEngineImpl engine = new DBInferenceEngineImpl();
        engine.setURI(IWBase.getURI(1, "E"));
        engine.setFullName("An engine's name");
        engine.setURL("http://e.example/");
        engine.setVersion("1");
        engine.addInferenceEngineRule(gmp);
        engine.insertInferenceEngine();
        // Inserting also writes a file at the path IWBase.getFileName derives for the engine.
        assertTrue(new File(IWBase.getFileName(engine)).exists());

        IWInferenceEngine loaded = (IWInferenceEngine) IWBase.getModelElement(engine.getURI(), "DB");
        assertEquals("An engine's name", loaded.getFullName());
        assertEquals("1", loaded.getVersion());
        // Rule names come back as an array; wrapping both sides in lists compares them by content.
        assertEquals(Arrays.asList("GMP"), Arrays.asList(loaded.getInferenceEngineRuleNames()));

        engine.setVersion("2");
        engine.updateInferenceEngine();
        assertEquals("2", ((IWInferenceEngine) IWBase.getModelElement(engine.getURI(), "DB")).getVersion());
        // Exactly one link row remains after the update, so updating does not add the engine's
        // rule a second time.
        assertEquals(1, RegistryDB.count("SELECT count(*) FROM inference_engine_rule"));

        DBInferenceEngineImpl other = new DBInferenceEngineImpl();
        other.setURI(IWBase.getURI(1, "F"));
        other.setURL("http://e.example/");
        // An engine that was never inserted cannot be updated; the call throws.
        assertThrows(Exception.class, other::updateInferenceEngine);
    }

    @Test
    void engineVersionWithAnApostrophe() throws Exception {
        DBInferenceEngineImpl engine = new DBInferenceEngineImpl();
        engine.setURI(IWBase.getURI(1, "Q"));
        // The version holds an apostrophe and must read back the same after the insert and again
        // after the update.
        engine.setVersion("2.1 (Jan '07)");
        engine.insertInferenceEngine();
        assertEquals("2.1 (Jan '07)", ((IWInferenceEngine) IWBase.getModelElement(engine.getURI(), "DB")).getVersion());

        engine.setVersion("2.2 (Mar '07)");
        engine.updateInferenceEngine();
        assertEquals("2.2 (Mar '07)", ((IWInferenceEngine) IWBase.getModelElement(engine.getURI(), "DB")).getVersion());
    }

    @Test
    void derivedRuleWithItsNodeSet() throws Exception {
        OWLAxiomImpl a1 = new OWLAxiomImpl();
        a1.setURI(IWBase.getURI(7, "a1"));
        a1.setShortName("a1");
        a1.storeAxiom();
        // A file URI into examples/proof, resolved against the working directory, with the
        // fragment ns1 inside ns1.owl.
        String proof = new File("examples/proof").toURI() + "ns1.owl#ns1";

        DBDerivedRuleImpl rule = new DBDerivedRuleImpl();
        rule.setURI(IWBase.getURI(8, "mortality"));
        rule.setEnglishDescription("all men are mortal");
        rule.setRuleNodeSet(OWLNodeSetImpl.getNodeSet(proof, IWNodeSetImpl.FULL_LOADING));
        rule.addAxiom(a1);
        rule.insertDerivedRule();
        // Three rule_node_set rows are expected, as many as the conclusions the reloaded graph
        // reports below.
        assertEquals(3, RegistryDB.count("SELECT count(*) FROM rule_node_set"));
        // The node set can also be loaded alone by its address through DBNodeSetImpl, giving the
        // conclusion of ns1.
        assertEquals("(mortal socrates)", DBNodeSetImpl.loadNodeSet(proof).getConclusion());

        IWDerivedRule loaded = (IWDerivedRule) IWBase.getModelElement(rule.getURI(), "DB");
        assertEquals("all men are mortal", loaded.getEnglishDescription());
        assertEquals(3, loaded.getRuleNodeSet().getConclusionsInGraph().size());
        assertEquals(Arrays.asList(a1.getURI()), loaded.getAxiomURIs());

        rule.setEnglishDescription("men are mortal");
        rule.updateDerivedRule();
        assertEquals("men are mortal", ((IWDerivedRule) IWBase.getModelElement(rule.getURI(), "DB")).getEnglishDescription());
        // Still three after the update: the node set rows are kept or replaced, not added again.
        assertEquals(3, RegistryDB.count("SELECT count(*) FROM rule_node_set"));

        // Deleting removes the rule row, its node set rows and its file, and a later load returns
        // null.
        rule.deleteDerivedRule();
        assertEquals(0, RegistryDB.count("SELECT count(*) FROM rule"));
        assertEquals(0, RegistryDB.count("SELECT count(*) FROM rule_node_set"));
        assertFalse(new File(IWBase.getFileName(rule)).exists());
        assertNull(IWBase.getModelElement(rule.getURI(), "DB"));
    }

    @Test
    void derivedRuleTemplateWithAnApostrophe() throws Exception {
        DBDerivedRuleImpl rule = new DBDerivedRuleImpl();
        rule.setURI(IWBase.getURI(8, "parent"));
        // Only the apostrophe is the case under test; ?x and ?y stay as written.
        rule.setEnglishDescriptionTemplate("?x's parent is ?y");
        rule.insertDerivedRule();
        assertEquals("?x's parent is ?y", ((IWDerivedRule) IWBase.getModelElement(rule.getURI(), "DB")).getEnglishDescriptionTemplate());

        rule.setEnglishDescriptionTemplate("?y is ?x's parent");
        rule.updateDerivedRule();
        assertEquals("?y is ?x's parent", ((IWDerivedRule) IWBase.getModelElement(rule.getURI(), "DB")).getEnglishDescriptionTemplate());
    }

    @Test
    void derivedRuleWhoseNodeSetAddressHasAnApostrophe(@TempDir Path dir) throws Exception {
        // A directory named with an apostrophe, holding copies of the three proof files, so the
        // node set's address carries that character.
        Path proofs = Files.createDirectories(dir.resolve("o'brien"));
        for (String name : new String[] {"ns1.owl", "ns2.owl", "ns3.owl"})
            Files.copy(Path.of("examples/proof", name), proofs.resolve(name));
        String proof = proofs.toUri() + "ns1.owl#ns1";

        DBDerivedRuleImpl rule = new DBDerivedRuleImpl();
        rule.setURI(IWBase.getURI(8, "mortality"));
        rule.setRuleNodeSet(OWLNodeSetImpl.getNodeSet(proof, IWNodeSetImpl.FULL_LOADING));
        rule.insertDerivedRule();
        // The address read back must equal the one given, and must still equal it after an update
        // that changes another field.
        assertEquals(proof, ((IWDerivedRule) IWBase.getModelElement(rule.getURI(), "DB")).getRuleNodeSet().getURI());

        rule.setEnglishDescription("men are mortal");
        rule.updateDerivedRule();
        IWDerivedRule updated = (IWDerivedRule) IWBase.getModelElement(rule.getURI(), "DB");
        assertEquals("men are mortal", updated.getEnglishDescription());
        assertEquals(proof, updated.getRuleNodeSet().getURI());
    }
}
