/*
 * Runs ExportIWBase against the test database. It loads the example registry rows, exports every
 * element to OWL files under a temporary registry folder, and reads some of them back through
 * IWBase. ExportIWBase keeps its connection and its failure flag in static fields, so the test
 * sets them by reflection before an export and reads the flag afterwards. A second test swaps
 * ConfigParamsLoader's parsed settings to check the database settings chosen for an API
 * application.
 */
package iw.model.dbutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWLanguageAxiomSet;
import iw.model.IWTranslationRule;
import iw.model.util.ConfigParamsLoader;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * Each test fails if it runs longer than 60 seconds.
 */
@Timeout(60)
class ExportIWBaseTest {

    /**
     * Sets the named static field of ExportIWBase when value is non-null, then returns its current
     * value. Passing null only reads the field, so this helper cannot set a field to null.
     */
    private static Object field(String name, Object value) throws Exception {
        Field f = ExportIWBase.class.getDeclaredField(name);
        f.setAccessible(true);
        if (value != null)
            f.set(null, value);
        return f.get(null);
    }

    @Test
    void exportsEveryExampleElement(@TempDir Path dir) throws Exception {
        // clear skips or fails the test when no database is reachable, and empties the tables
        // before the example rows go in.
        RegistryDB.clear();
        RegistryDB.run("examples/registry.sql");
        IWContext context = new IWContext();
        // Exported files land under the temporary folder, one subfolder per element kind, such as
        // LG/KIF.owl.
        context.setRegistryUnixPath(dir.toString());
        Connection conn = DBUtils.Config.connect();
        try {
            field("conn", conn);
            // The flag is static, so it is reset here in case an earlier export left it set.
            field("failed", false);
            ExportIWBase.exportElements();
        } finally {
            conn.close();
        }
        // false means every element in the example registry was exported.
        assertEquals(false, field("failed", null));
        for (String f : new String[] {"LG/KIF", "PER/ann", "TEAM/ksl", "ORG/lab", "PUB/paper", "IE/JTP", "DPR/GMP",
                "MPR/calc", "DR/mortality", "TR/kif2kif", "AX/a1", "ONT/wine", "LAS/kifAxioms"})
            assertTrue(dir.resolve(f + ".owl").toFile().exists(), f);

        String r = "http://inferenceweb.stanford.edu/registry/";
        // Drops any cached copy so the lookup reads the freshly exported file.
        IWBase.removeFromCache(r + "LAS/kifAxioms.owl#kifAxioms");
        IWLanguageAxiomSet las = (IWLanguageAxiomSet) IWBase.getModelElement(r + "LAS/kifAxioms.owl#kifAxioms", "OWL");
        // The exported axiom set comes back with one axiom, a1, and the KIF language.
        assertEquals(Arrays.asList("a1"), Arrays.asList(las.getAxiomNames()));
        assertEquals("KIF", las.getLanguage().getShortName());
        IWTranslationRule tr = (IWTranslationRule) IWBase.getModelElement(r + "TR/kif2kif.owl#kif2kif", "OWL");
        assertEquals("(person ?x)", tr.getToExpression());

        // an element that is in no table is a failure
        RegistryDB.run("examples/registry.sql".replace("examples/registry.sql", "src/test/resources/lost-element.sql"));
        conn = DBUtils.Config.connect();
        try {
            field("conn", conn);
            ExportIWBase.exportElements();
        } finally {
            conn.close();
        }
        assertEquals(true, field("failed", null));
    }

    @Test
    void settingsForATypeWithoutDatabaseKeepTheDefaults() throws Exception {
        // Reading DBUtils.Config first makes it initialise from the real settings before
        // confParams is swapped below.
        assertNotNull(DBUtils.Config); // set up from the sample settings before they are swapped
        Field f = ConfigParamsLoader.class.getDeclaredField("confParams");
        f.setAccessible(true);
        Element saved = (Element) f.get(null);
        // A minimal settings document with one app, of type API, marked as the current app.
        Element api = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream((
                "<c><app><config-param><param-name>appType</param-name><param-value>API</param-value></config-param>"
                + "<config-param><param-name>currentApp</param-name><param-value>true</param-value></config-param></app></c>")
                .getBytes("UTF-8"))).getDocumentElement();
        try {
            f.set(null, api);
            DBUtils config = DBUtils.initConfig();
            assertNotNull(config);
            // With no database entries for this app type, initConfig still returns a config, and
            // its JDBC driver is the MySQL default.
            assertEquals("com.mysql.jdbc.Driver", config.getJDBCDriverClassName());
        } finally {
            // Puts the original settings back so later tests see the real configuration.
            f.set(null, saved);
        }
    }
}
