/*
 * Tests ConfigParamsLoader, a singleton that keeps its parsed config root in the static field
 * confParams. The with helper swaps that field, through reflection, for a document parsed from a
 * string, and saves the root it replaced. restore puts the saved root back after each test, so the
 * singleton is left as it was read from IW_HOME. param builds one config-param element and leaves
 * out param-value when the value is null.
 */
package iw.model.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ConfigParamsLoaderTest {

    private Element saved;

    /** Puts a config document in place of the one read from IW_HOME. */
    private ConfigParamsLoader with(String xml) throws Exception {
        ConfigParamsLoader loader = ConfigParamsLoader.getInstance();
        // Only the first swap saves the root, so a test that calls with twice still restores the
        // one read from IW_HOME.
        if (saved == null)
            saved = loader.getConfigParamsRootElement();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        setRoot(root);
        return loader;
    }

    private static void setRoot(Element root) throws Exception {
        Field f = ConfigParamsLoader.class.getDeclaredField("confParams");
        f.setAccessible(true);
        // The field is static, so null is passed as the target object.
        f.set(null, root);
    }

    @AfterEach
    void restore() throws Exception {
        if (saved != null)
            setRoot(saved);
    }

    private static String param(String name, String value) {
        return "<config-param><param-name>" + name + "</param-name>"
                + (value == null ? "" : "<param-value>" + value + "</param-value>") + "</config-param>";
    }

    @Test
    void sampleConfYieldsTheDatabaseSettings() throws Exception {
        // IW_HOME is found in the environment listing, which also holds a value over two lines
        assertEquals(new File(System.getenv("IW_HOME")).getCanonicalPath(), ConfigParamsLoader.getLocalIWHomePath());
        ConfigParamsLoader loader = ConfigParamsLoader.getInstance();
        // The database settings come from the sample config for the BROWSER app type, and each
        // value comes back as a list.
        Map db = loader.getDBConfigParams("BROWSER", null);
        assertEquals(Arrays.asList("com.mysql.jdbc.Driver"), db.get("JDBCDriverClassName"));
        assertEquals(Arrays.asList("jdbc:mysql://127.0.0.1:3306/"), db.get("JDBCURL"));
        assertEquals(Arrays.asList("iw?user=iwuser&password=PASSWORD"), db.get("connectionString"));
        assertEquals(Arrays.asList("BROWSER"), loader.getCurrentAppParameters().get("appType"));
    }

    @Test
    void siteParametersWithoutSiteConfigOrWithEmptyEntries() throws Exception {
        ConfigParamsLoader loader = with("<c><app>" + param("appType", "X") + "</app></c>");
        // A document without site-config gives empty site and global maps rather than failing.
        assertTrue(loader.getSiteParameters().isEmpty());
        assertTrue(loader.getGlobalParameters().isEmpty());

        // Entry b has no value, so only a is kept. Site parameters map to lists, while global
        // parameters map to single strings.
        loader = with("<c><site-config>" + param("a", "1") + param("b", null) + "</site-config></c>");
        Map site = loader.getSiteParameters();
        assertEquals(1, site.size());
        assertEquals(Arrays.asList("1"), site.get("a"));
        Map global = loader.getGlobalParameters();
        assertEquals(1, global.size());
        assertEquals("1", global.get("a"));
    }

    @Test
    void associatedSiteWithoutServiceURLGetsNone() throws Exception {
        ConfigParamsLoader loader = with("<c><app>" + param("appType", "X")
                + "<associated-site><appURI>http://a/</appURI><serviceURL>http://s/</serviceURL></associated-site>"
                + "<associated-site><appURI>http://b/</appURI></associated-site></app></c>");
        // The second associated site has no serviceURL, so only the first appears in the
        // associatedSites map.
        List apps = loader.getAppParameters("X");
        Map sites = (Map) ((Map) apps.get(0)).get("associatedSites");
        assertEquals(1, sites.size());
        assertEquals("http://s/", sites.get("http://a/"));
    }
}
