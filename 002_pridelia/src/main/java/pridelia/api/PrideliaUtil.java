package pridelia.api;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Helpers shared by the whole system: logging through the system's Logger, stack traces as text,
 * DOM nodes to and from text, and registry values as numbers and booleans.
 */
public class PrideliaUtil {

    /**
     * Logs the message through the system's Logger, if the level is not above the logger's.
     * Nothing is logged while no system runs.
     */
    public static void log(int level, String msg) {
        Logger l = PrideliaSystem.getLogger();
        if (l != null) {
            l.log(level, msg);
        }
    }

    /**
     * Returns true if a message of this level would be logged, so callers can skip building it.
     */
    public static boolean logLevelEq(int level) {
        Logger l = PrideliaSystem.getLogger();
        // Lower levels are more severe, so level 0 passes whenever a logger exists.
        return l != null && level <= l.getLevel();
    }

    public static String throwableTraceToString(Throwable t) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(buf);
        t.printStackTrace(ps);
        ps.flush();
        return buf.toString();
    }

    /**
     * Returns the XML text of a node, or null if it cannot be written.
     */
    public static String nodeToString(Node node) {
        try {
            return new DOMWriter(false).toString(node, 0);
        } catch (Exception e) {
            // The failure is logged at level 0, the error level.
            log(0, throwableTraceToString(e));
            return null;
        }
    }

    /**
     * Parses XML text into a Document, or returns null if the text is not well-formed.
     */
    public static Node stringToNode(String xml) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Namespace-aware, so elements keep their namespace URIs and local names.
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            log(0, throwableTraceToString(e));
            return null;
        }
    }

    /**
     * A missing or unparseable registry value gives the default, as Registry promises.
     */
    public static int toInt(Serializable s, int dflt) {
        // For example, "42" gives 42, while "4x", null or " 42" gives dflt, because parseInt does
        // not trim.
        try { return (s != null) ? Integer.parseInt(s.toString()) : dflt; }
        catch (NumberFormatException e) { return dflt; }
    }

    public static long toLong(Serializable s, long dflt) {
        try { return (s != null) ? Long.parseLong(s.toString()) : dflt; }
        catch (NumberFormatException e) { return dflt; }
    }

    public static double toDouble(Serializable s, double dflt) {
        // Unlike parseInt and parseLong, parseDouble ignores surrounding white space.
        try { return (s != null) ? Double.parseDouble(s.toString()) : dflt; }
        catch (NumberFormatException e) { return dflt; }
    }

    /**
     * Only "true" or "false", ignoring case, is a boolean value; anything else gives the default.
     */
    public static boolean toBoolean(Serializable s, boolean dflt) {
        String v = (s != null) ? s.toString() : "";
        // A null or empty value is neither word, so it gives dflt. "TRUE" gives true, and "yes"
        // gives dflt.
        return v.equalsIgnoreCase("true") || (dflt && !v.equalsIgnoreCase("false"));
    }
}
