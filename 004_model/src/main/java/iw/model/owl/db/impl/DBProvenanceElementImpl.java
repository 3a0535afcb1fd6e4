/*
 * Shared database support for registry elements. load selects a row by URI, fills the eight common
 * columns through toProvenanceElement, then passes the same open row to a per-table RowReader for
 * the rest. Linked elements such as the submitter and the sources go through loadElement, which
 * tries the database and then OWL. The write helpers keep an element's provenance_element and
 * provenance_element_source rows in step and render the common columns as SQL text. Every method
 * that opens a connection closes it before returning.
 */
package iw.model.owl.db.impl;

import iw.model.IWBase;
import iw.model.IWModelElement;
import iw.model.IWProvenanceElement;
import iw.model.IWSource;
import iw.model.IWTeam;
import iw.model.dbutil.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;

/**
 * The provenance fields that every registry table starts with (URI, Name, URL,
 * EnglishDescription, EnglishExample, Submitter, FirstSubmissionDate, LastSubmissionDate), and
 * the aux tables provenance_element and provenance_element_source.
 */
public class DBProvenanceElementImpl {

    /**
     * The order matters: values builds its array in this same order, and
     * getPropertiesNameValueString pairs the two by index.
     */
    private static final String[] COLUMNS = {"URI", "Name", "URL", "EnglishDescription", "EnglishExample",
        "Submitter", "FirstSubmissionDate", "LastSubmissionDate"};

    static String text(ResultSet rs, String column) throws Exception {
        String s = rs.getString(column);
        // Turns SQL NULL into an empty string, so setters fed from columns never receive null.
        return s == null ? "" : s;
    }

    /** Loads an element by URI from the database first, else from its OWL document */
    static IWModelElement loadElement(String uri) throws Exception {
        // A null or empty URI means no link and returns before any lookup.
        if (uri == null || uri.equals(""))
            return null;
        IWModelElement e = IWBase.getModelElement(uri, "DB");
        // A null from the database lookup falls through to OWL, so the result is null only when
        // both miss.
        return e != null ? e : IWBase.getModelElement(uri, "OWL");
    }

    /** Fills the element from the current row and its sources from provenance_element_source */
    public static IWProvenanceElement toProvenanceElement(IWProvenanceElement element, Statement stmt, ResultSet rs, int row)
    throws Exception {
        String uri = text(rs, "URI");
        element.setURI(uri);
        // The short name comes from the URI, not from a column.
        element.setShortName(IWBase.getShortNameFromURI(uri));
        element.setFullName(text(rs, "Name"));
        element.setURL(text(rs, "URL"));
        element.setEnglishDescription(text(rs, "EnglishDescription"));
        element.setEnglishExample(text(rs, "EnglishExample"));
        element.setFirstSubmissionDate(text(rs, "FirstSubmissionDate"));
        element.setLastSubmissionDate(text(rs, "LastSubmissionDate"));
        String submitter = text(rs, "Submitter");
        // An empty Submitter column leaves the submitter unset. A URI that resolves to an element
        // other than a team makes the cast throw.
        if (!submitter.equals(""))
            element.setSubmitter((IWTeam) loadElement(submitter));
        // Uses the connection behind the caller's statement, so that connection must still be
        // open, as it is inside load.
        PreparedStatement ps = stmt.getConnection().prepareStatement(
            "SELECT Source_URI FROM provenance_element_source WHERE Element_URI=?");
        ps.setString(1, uri);
        ResultSet sources = ps.executeQuery();
        while (sources.next()) {
            IWSource source = (IWSource) loadElement(sources.getString(1));
            // A source URI that resolves to nothing is skipped.
            if (source != null)
                element.addSource(source);
        }
        ps.close();
        return element;
    }

    /**
     * Loads the first row of the table (a table name, possibly with a WHERE clause as in
     * DBUtils.getTable) with the URI into the element; null when there is none.
     */
    static IWProvenanceElement load(String table, String uri, IWProvenanceElement element, RowReader reader) throws Exception {
        Connection conn = DBUtils.Config.connect();
        try {
            // Joins the URI test with AND when the table string already filters. For example, "t
            // WHERE x=1" gives "SELECT * FROM t WHERE x=1 AND URI=?", while "t" gives "SELECT *
            // FROM t WHERE URI=?". The check is case-sensitive and needs a space on each side of
            // WHERE.
            String where = table.indexOf(" WHERE ") > -1 ? " AND URI=?" : " WHERE URI=?";
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + table + where);
            ps.setString(1, uri);
            ResultSet rs = ps.executeQuery();
            // Only the first matching row is used. With no row, null is returned after the finally
            // block closes the connection.
            if (!rs.next())
                return null;
            toProvenanceElement(element, ps, rs, rs.getRow());
            // The reader runs after the common fields are set and while the connection is still
            // open, so it may run its own queries on the statement's connection.
            if (reader != null)
                reader.read(element, rs);
            return element;
        } finally {
            conn.close();
        }
    }

    /** Reads a table's own columns into an element */
    interface RowReader {
        void read(IWProvenanceElement element, ResultSet rs) throws Exception;
    }

    public static void insertAuxTables(IWProvenanceElement element) throws Exception {
        Connection conn = DBUtils.Config.connect();
        try {
            // A positional insert, which relies on provenance_element having exactly these two
            // columns in this order.
            PreparedStatement ps = conn.prepareStatement("INSERT INTO provenance_element VALUES(?, ?)");
            ps.setString(1, element.getURI());
            ps.setString(2, element.getURL());
            ps.executeUpdate();
            // One prepared statement is reused for every source URI; an element with no sources
            // gets only the provenance_element row.
            ps = conn.prepareStatement("INSERT INTO provenance_element_source VALUES(?, ?)");
            for (Iterator it = element.getSourceURIs().iterator(); it.hasNext();) {
                ps.setString(1, element.getURI());
                ps.setString(2, (String) it.next());
                ps.executeUpdate();
            }
        } finally {
            conn.close();
        }
    }

    public static void deleteFromAuxTables(IWProvenanceElement element) throws Exception {
        Connection conn = DBUtils.Config.connect();
        try {
            // Both deletes are keyed on the element URI, so they remove every row for it,
            // including all of its source links.
            PreparedStatement ps = conn.prepareStatement("DELETE FROM provenance_element WHERE URI=?");
            ps.setString(1, element.getURI());
            ps.executeUpdate();
            ps = conn.prepareStatement("DELETE FROM provenance_element_source WHERE Element_URI=?");
            ps.setString(1, element.getURI());
            ps.executeUpdate();
        } finally {
            conn.close();
        }
    }

    /** Rewrites the element's aux rows; a failure is printed */
    public static void updateAuxTables(IWProvenanceElement element) {
        try {
            // Deleting first means the aux rows end up matching the element's current URL and
            // sources instead of piling onto the old ones.
            deleteFromAuxTables(element);
            insertAuxTables(element);
        } catch (Exception e) {
            // Errors from either step are printed and swallowed. If the insert fails after the
            // delete succeeded, the element is left with no aux rows.
            System.out.println("DBProvenanceElementImpl.updateAuxTables failed. " + e.getMessage());
        }
    }

    /** True when another element already has the element's URL */
    public static boolean duplicateURL(IWProvenanceElement element) throws Exception {
        // A null or empty URL never counts as a duplicate, so any number of elements may have no
        // URL.
        if (element.getURL() == null || element.getURL().equals(""))
            return false;
        Connection conn = DBUtils.Config.connect();
        try {
            // Excludes the element's own URI, so checking an element that is already stored does
            // not match itself.
            PreparedStatement ps = conn.prepareStatement("SELECT count(*) FROM provenance_element WHERE URL=? AND URI<>?");
            ps.setString(1, element.getURL());
            ps.setString(2, element.getURI());
            ResultSet rs = ps.executeQuery();
            // count(*) yields a single row; the result is true when at least one other URI has the
            // same URL.
            return rs.next() && rs.getInt(1) > 0;
        } finally {
            conn.close();
        }
    }

    private static String[] values(IWProvenanceElement e) {
        // Follows the order of COLUMNS, and a missing submitter becomes an empty string rather
        // than null.
        return new String[] {e.getURI(), e.getFullName(), e.getURL(), e.getEnglishDescription(), e.getEnglishExample(),
            e.getSubmitter() == null ? "" : e.getSubmitter().getURI(), e.getFirstSubmissionDate(), e.getLastSubmissionDate()};
    }

    /** A value as an SQL string literal */
    static String quote(String s) {
        // Doubles backslashes and single quotes, so a'b becomes 'a''b', a single backslash becomes
        // two, and null becomes ''.
        return "'" + (s == null ? "" : s.replace("\\", "\\\\").replace("'", "''")) + "'";
    }

    /** The first 8 columns as "Name = 'value', ..." */
    public static String getPropertiesNameValueString(IWProvenanceElement element) {
        String[] v = values(element);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < COLUMNS.length; i++)
            sb.append(i == 0 ? " " : ", ").append(COLUMNS[i]).append(" = ").append(quote(v[i]));
        return sb.toString();
    }

    /** The first 8 columns' values as "'value', ..." */
    public static String getPropertiesValueString(IWProvenanceElement element) {
        String[] v = values(element);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.length; i++)
            sb.append(i == 0 ? "" : ", ").append(quote(v[i]));
        return sb.toString();
    }
}
