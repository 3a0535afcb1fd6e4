/*
 * Checks a registry that the basic factory builds from a properties file on the test classpath.
 * Typed getters must return the stored value when it parses, and the given default when the value
 * is bad or missing. A "file:" prefix on the source must also work, and a missing file must make
 * creation fail.
 */
package pridelia.registry.basic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

import pridelia.api.Registry;

class BasicRegistryTest {

    @Test
    void typedGettersFallBackToTheDefaultOnBadValues() throws Exception {
        // The classpath resource is turned into a plain filesystem path, which is what the factory
        // is given here; the second test passes the same path with "file:" in front.
        String file = new File(getClass().getResource("/pridelia/registry.properties").toURI()).getPath();
        Registry r = new BasicRegistryFactory().createRegistry(null, file);

        assertEquals(12, r.getValueAsInt("/system/a/n", 1));
        assertEquals(1, r.getValueAsInt("/system/a/bad", 1));
        assertEquals(7L, r.getValueAsLong("/system/a/bad", 7L));
        assertEquals(2.5, r.getValueAsDouble("/system/a/d", 0));
        assertEquals(0.5, r.getValueAsDouble("/system/a/bad", 0.5));
        assertTrue(r.getValueAsBoolean("/system/a/on", false));
        // "maybe" is not read as a boolean, so the result is whichever default is passed: true
        // gives true and false gives false.
        assertTrue(r.getValueAsBoolean("/system/a/maybe", true));
        assertFalse(r.getValueAsBoolean("/system/a/maybe", false));
        // With the two-string form, the bad value under "/system/a" gives the default 3.
        assertEquals(3, r.getValueAsInt("/system/a", "bad", 3));
        // The expected 12 is the value of "/system/a/n", so a second argument that starts with a
        // slash is read on its own and "/system/zz" plays no part.
        assertEquals(12, r.getValueAsInt("/system/zz", "/system/a/n", 3));
        assertEquals(9, r.getValueAsInt("/system/a/missing", 9));
    }

    @Test
    void missingPrefixesAndFileSourcesResolve() throws Exception {
        String file = new File(getClass().getResource("/pridelia/registry.properties").toURI()).getPath();
        Registry r = new BasicRegistryFactory().createRegistry(null, "file:" + file);
        assertEquals("12", r.getValueAsString("/system/a/n", null));
        assertNull(r.getValue("nothere/x"));
        assertThrows(java.io.FileNotFoundException.class,
                () -> new BasicRegistryFactory().createRegistry(null, file + ".none"));
    }
}
