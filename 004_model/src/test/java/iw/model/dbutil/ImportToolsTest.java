/*
 * Runs each group of import tools against the old registry in the test database and checks, with
 * count queries, the rows written into the new registry tables. Most imported URIs move from OLD
 * to NEW, for example LG/KIF.owl#KIF, while some, such as the wine ontology, land under KSL.
 * Before each test the database is reloaded, the old DAML elements are dropped from IWBase's
 * cache, and the registry folder is pointed at a temporary directory. Tools that read an answer
 * from standard input get it from a replaced System.in, which is restored after each test.
 */
package iw.model.dbutil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.impl.IWNodeSetImpl;
import iw.model.owl.impl.OWLDerivedRuleImpl;
import iw.model.owl.impl.OWLInferenceEngineImpl;
import iw.model.owl.impl.OWLNodeSetImpl;
import iw.model.owl.impl.OWLTeamImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Each tool group copies the old registry (examples/old-registry.sql) into the new one. */
@Timeout(60)
class ImportToolsTest {

    /**
     * Base of the old registry's element URIs, which end in .daml.
     */
    static final String OLD = "http://www.ksl.stanford.edu/software/IW/newregistry/";
    /**
     * Base of the new registry, where elements get .owl documents.
     */
    static final String NEW = "http://inferenceweb.stanford.edu/registry/";
    /**
     * A second new base, used by some of the imported URIs.
     */
    static final String KSL = "http://inferenceweb.stanford.edu/ksl/registry/";
    /**
     * Old elements to drop from the cache before each test, written as folder/name.
     */
    static final String[] ELEMENTS = {"TEAM/ksl", "PER/ann", "ORG/lab", "LG/KIF", "LG/N3", "AX/a1", "LAS/kifAxioms",
        "ONT/wine", "DPR/GMP", "MPR/calc", "DR/mortality", "IE/JTP"};

    /**
     * The real standard input, saved so restore can put it back after tests that replace it.
     */
    private final InputStream stdin = System.in;
    /**
     * Its registry path is set in oldRegistry, before each test.
     */
    private final IWContext context = new IWContext();

    @BeforeEach
    void oldRegistry(@TempDir Path dir) throws Exception {
        RegistryDB.clear();
        RegistryDB.run("examples/old-registry.sql");
        for (String e : ELEMENTS) {
            // For TEAM/ksl the name is ksl, so the cache key becomes OLD + TEAM/ksl.daml#ksl.
            String name = e.substring(e.indexOf('/') + 1);
            IWBase.removeFromCache(OLD + e + ".daml#" + name);
        }
        // Registry files written during the test go under the temporary folder.
        context.setRegistryUnixPath(dir.toString());
    }

    @AfterEach
    void restore() {
        System.setIn(stdin);
    }

    /**
     * Feeds the given lines to the next reads from System.in; "y\n" answers one prompt with yes.
     */
    private static void answer(String lines) {
        System.setIn(new ByteArrayInputStream(lines.getBytes()));
    }

    /**
     * Runs a count query and returns its single number.
     */
    private static int rows(String sql) throws Exception {
        return RegistryDB.count(sql);
    }

    @Test
    void axiomsLanguagesAndAxiomSets() throws Exception {
        // Supplies a yes answer for a prompt these imports read from standard input.
        answer("y\n");
        // Languages are imported before axioms and axiom sets, whose rows refer to language URIs.
        ImportLanguage.loadFromDB();
        ImportAxiom.loadFromDB();
        ImportLAS.loadFromDB();
        assertEquals(1, rows("SELECT count(*) FROM language WHERE URI='" + NEW + "LG/KIF.owl#KIF' AND Submitter='" + NEW + "TEAM/ksl.owl#ksl'"));
        // N3 had no submitter, so its Submitter column holds an empty string, not NULL.
        assertEquals(1, rows("SELECT count(*) FROM language WHERE URI='" + NEW + "LG/N3.owl#N3' AND Submitter=''"));
        assertEquals(1, rows("SELECT count(*) FROM axiom WHERE URI='" + NEW + "AX/a1.owl#a1' AND Language_URI='" + NEW + "LG/KIF.owl#KIF'"));
        // The axiom's source, ann, is recorded under the KSL base, while ann's own person row is
        // under NEW, as the person test shows.
        assertEquals(1, rows("SELECT count(*) FROM provenance_element_source WHERE Element_URI='" + NEW + "AX/a1.owl#a1' AND Source_URI='" + KSL + "PER/ann.owl#ann'"));
        // Axiom sets go into the ontology table with Type 1; the wine ontology has Type 2.
        assertEquals(1, rows("SELECT count(*) FROM ontology WHERE URI='" + NEW + "LAS/kifAxioms.owl#kifAxioms' AND Type=1"));
        assertEquals(1, rows("SELECT count(*) FROM ontology_axiom WHERE Ontology_URI='" + NEW + "LAS/kifAxioms.owl#kifAxioms' AND Axiom_URI='" + NEW + "AX/a1.owl#a1'"));
    }

    @Test
    void rulesOfEachType(@TempDir Path dir) throws Exception {
        // The three imports fill the rule table with Types 1, 2 and 3: declarative GMP, method
        // calc and derived mortality.
        ImportDeclarativeRule.loadFromDB();
        ImportMethodRule.loadFromDB();
        ImportDerivedRuleBasic.loadFromDB();
        assertEquals(1, rows("SELECT count(*) FROM rule WHERE URI='" + NEW + "DPR/GMP.owl#GMP' AND Type=1 AND Language_URI='" + NEW + "LG/KIF.owl#KIF'"));
        assertEquals(1, rows("SELECT count(*) FROM rule WHERE URI='" + NEW + "MPR/calc.owl#calc' AND Type=2 AND Verification_method='run the calculator'"));
        assertEquals(1, rows("SELECT count(*) FROM rule WHERE URI='" + NEW + "DR/mortality.owl#mortality' AND Type=3"));

        // derived rules kept as OWL documents in the registry folder
        OWLTeamImpl team = new OWLTeamImpl();
        // Concept 12 is the TEAM folder. The team file is written before the rule that names it as
        // submitter.
        team.setURI(IWBase.getURI(12, "ksl"));
        team.storeTeam();
        OWLDerivedRuleImpl rule = new OWLDerivedRuleImpl();
        // Concept 8 is the DR folder, so the URI is NEW + DR/told.owl#told, as the last assertion
        // expects.
        rule.setURI(IWBase.getURI(8, "told"));
        rule.setSubmitter(team);
        rule.storeDerivedRule();
        // Reads derived rules from the OWL files in the registry folder instead of from the old
        // database.
        ImportDerivedRuleBasic.loadFromOWL();
        assertEquals(1, rows("SELECT count(*) FROM rule WHERE URI='" + NEW + "DR/told.owl#told' AND Type=3"));
    }

    @Test
    void inferenceEngines() throws Exception {
        // Answers no to the engine import's prompt.
        answer("n\n");
        ImportInferenceEngine.loadFromDB();
        assertEquals(1, rows("SELECT count(*) FROM inference_engine WHERE URI='" + NEW + "IE/JTP.owl#JTP' AND Version='1.0'"));
        // The engine's rule becomes an inference_engine_rule row linking JTP to GMP.
        assertEquals(1, rows("SELECT count(*) FROM inference_engine_rule WHERE IE_URI='" + NEW + "IE/JTP.owl#JTP' AND IR_URI='" + NEW + "DPR/GMP.owl#GMP'"));
        assertEquals(1, rows("SELECT count(*) FROM provenance_element_source WHERE Element_URI='" + NEW + "IE/JTP.owl#JTP' AND Source_URI='" + NEW + "ORG/lab.owl#lab'"));

        // an engine kept as an OWL document, with no submitter and no URL
        OWLInferenceEngineImpl engine = new OWLInferenceEngineImpl();
        engine.setURI(IWBase.getURI(1, "E2"));
        // URL and submitter are left empty to check that the import copes with an engine that has
        // neither.
        engine.setURL(null);
        engine.storeInferenceEngine();
        // Dropped from the cache so loadFromOWL reads the stored file rather than this object.
        IWBase.removeFromCache(engine.getURI());
        ImportInferenceEngine.loadFromOWL();
        // The missing submitter is written as an empty string.
        assertEquals(1, rows("SELECT count(*) FROM inference_engine WHERE URI='" + NEW + "IE/E2.owl#E2' AND Submitter=''"));
    }

    @Test
    void ontologiesPeopleAndOrganizations() throws Exception {
        ImportOntology.loadFromDB();
        ImportPerson.loadFromDB();
        ImportOrganization.loadFromDB();
        assertEquals(1, rows("SELECT count(*) FROM ontology WHERE URI='" + KSL + "ONT/wine.owl#wine' AND Type=2 AND Version='2'"));
        assertEquals(1, rows("SELECT count(*) FROM person WHERE URI='" + NEW + "PER/ann.owl#ann' AND Name='Ann Smith'"));
        assertEquals(1, rows("SELECT count(*) FROM organization WHERE URI='" + NEW + "ORG/lab.owl#lab'"));
        // After these three imports the source table holds three rows.
        assertEquals(3, rows("SELECT count(*) FROM source"));
    }

    @Test
    void derivedRulesWithTheirNodeSets(@TempDir Path dir) throws Exception {
        // a proof whose two steps share the antecedent ns2
        String proof = new File("examples/proof").toURI().toString();
        // The proof document is written to shared.owl in the temporary folder, and its top node
        // set is doc#top.
        String doc = dir.resolve("shared.owl").toUri().toString();
        // One inference step whose only antecedent is ns2 from the example proof. It is added
        // twice below, so both steps point at the same node set.
        String step = "<iw:InferenceStep><iw:hasAntecedent rdf:parseType=\"Collection\"><iw:NodeSet rdf:about=\""
                + proof + "ns2.owl#ns2\"/></iw:hasAntecedent></iw:InferenceStep>";
        Files.write(dir.resolve("shared.owl"), ("<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns:iw=\"" + IWContext.iw_URI + "\"><iw:NodeSet rdf:about=\"" + doc + "#top\">"
                + "<iw:hasConclusion>(top)</iw:hasConclusion><iw:isConsequentOf rdf:parseType=\"Collection\">"
                + step + step + "</iw:isConsequentOf></iw:NodeSet></rdf:RDF>").getBytes("UTF-8"));
        OWLDerivedRuleImpl rule = new OWLDerivedRuleImpl();
        rule.setURI(IWBase.getURI(8, "twice"));
        // Loaded in full, so the rule's node set carries both steps and their antecedent when the
        // rule is stored.
        rule.setRuleNodeSet(OWLNodeSetImpl.getNodeSet(doc + "#top", IWNodeSetImpl.FULL_LOADING));
        rule.storeDerivedRule();

        // ImportDerivedRule reads its connection from a static field, which is set here by
        // reflection and closed afterwards.
        Field f = ImportDerivedRule.class.getDeclaredField("conn");
        f.setAccessible(true);
        Connection conn = DBUtils.Config.connect();
        try {
            f.set(null, conn);
            ImportDerivedRule.loadDerivedRules();
        } finally {
            conn.close();
        }
        // The rule gets two node-set rows. ns2 appears in only one row although both steps
        // reference it, so a shared node set is recorded once.
        assertEquals(2, rows("SELECT count(*) FROM rule_node_set WHERE Rule_URI='" + rule.getURI() + "'"));
        assertEquals(1, rows("SELECT count(*) FROM rule_node_set WHERE NS_URI='" + proof + "ns2.owl#ns2'"));
    }
}
