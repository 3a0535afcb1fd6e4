package iw.model.dbutil;

import iw.model.IWProvenanceElement;
import iw.model.util.ConfigParamsLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.Map;

/**
 * What the import tools share: the connections to the old registry database (the source, read
 * through DBUtils.Config as the loaders do), to the new one (the destination) and to the
 * "calobase" database (ontologies, organizations, people), the rewriting of old registry URIs, and
 * the operator's yes/no answers.
 * Settings (a system property, else a site-config parameter of conf/iw.xml): oldRegistryURI,
 * registryURI, kslRegistryURI; destConnectionString and calobaseConnectionString (the destination
 * is the source database, and calobase the destination, unless set apart).
 */
public class TransferUtil {

    /** the site-config parameters of the settings file, read once */
    private static Map site;

    /** the old registry's URI prefix */
    public static final String OLD_REGISTRY = setting("oldRegistryURI", "http://www.ksl.stanford.edu/software/IW/newregistry");
    /** the new registry's URI prefix */
    public static final String REGISTRY = strip(setting("registryURI", "http://inferenceweb.stanford.edu/registry"));
    /** the prefix a source moves to when the operator answers yes ("change to kslbase?") */
    public static final String KSL_REGISTRY = strip(setting("kslRegistryURI", REGISTRY.replaceFirst("/registry$", "/ksl/registry")));

    /**
     * The reader is kept together with the stream it wraps, so a replaced System.in can be
     * detected.
     */
    private static BufferedReader keyboard;
    private static InputStream keyboardSource;

    /**
     * A system property wins over the settings file. Only a found value is trimmed. After a failed
     * load, site stays null and each later call tries the settings file again.
     */
    static String setting(String name, String dflt) {
        String v = System.getProperty(name);
        if (v == null) {
            try {
                if (site == null) {
                    ConfigParamsLoader.getConfFile();
                    site = ConfigParamsLoader.getInstance().getGlobalParameters();
                }
                v = (String) site.get(name);
            } catch (Exception e) {
                // no settings file
            }
        }
        return v == null ? dflt : v.trim();
    }

    private static String strip(String uri) {
        // Drops one trailing slash. Because REGISTRY is stripped before the KSL default is
        // derived, a registryURI of ".../registry/" still matches "/registry$" and becomes
        // ".../ksl/registry".
        return uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
    }

    private static Connection connect(String connectionString) {
        // Each call builds a new DBUtils with the source's driver and JDBC URL; only the
        // connection string differs.
        DBUtils db = new DBUtils();
        db.setWebApp(false);
        db.setJDBCDriverClassName(DBUtils.Config.getJDBCDriverClassName());
        db.setJDBCURL(DBUtils.Config.getJDBCURL());
        db.setConnectionString(connectionString);
        return db.connect();
    }

    public static Connection getSourceConnection() {
        return DBUtils.Config.connect();
    }

    public static Connection getDestConnection() {
        String cs = setting("destConnectionString", null);
        // Falls back to the source database. Calobase falls back to this one, so with neither
        // setting all three are the same database.
        return cs == null ? getSourceConnection() : connect(cs);
    }

    public static Connection getCalobaseConnection() {
        String cs = setting("calobaseConnectionString", null);
        return cs == null ? getDestConnection() : connect(cs);
    }

    /** The URI of the element's submitter under the new prefix, or "" when it has none */
    public static String submitterURI(IWProvenanceElement element) {
        // "" rather than null when the element has no submitter.
        return element.getSubmitter() == null ? "" : processUriStr(element.getSubmitter().getURI());
    }

    /** An old registry URI under the new prefix, and ".daml" documents as ".owl" */
    public static String processUriStr(String uri) {
        if (uri == null)
            return null;
        // Only a leading match of the old prefix is rewritten, e.g. OLD_REGISTRY + "/a.daml"
        // becomes REGISTRY + "/a.owl".
        if (uri.startsWith(OLD_REGISTRY))
            uri = REGISTRY + uri.substring(OLD_REGISTRY.length());
        // This replaces every ".daml" in the string, not only a trailing one.
        return uri.replace(".daml", ".owl");
    }

    /** Reads one answer line; true for one starting with y or Y, false otherwise or at the end of input */
    public static boolean getYesNoFromKeyboard() {
        try {
            // A new reader is built only when System.in has been replaced; otherwise the same
            // reader is kept, so no input it has already buffered is lost.
            if (keyboard == null || keyboardSource != System.in) {
                keyboardSource = System.in;
                keyboard = new BufferedReader(new InputStreamReader(System.in));
            }
            String line = keyboard.readLine();
            System.out.println();
            return line != null && line.trim().toLowerCase().startsWith("y");
        } catch (Exception e) {
            // A failed read counts as no.
            return false;
        }
    }
}
