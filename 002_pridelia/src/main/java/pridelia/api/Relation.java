package pridelia.api;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A named relation: an attribute list and the ordered set of its tuples.
 */
public class Relation {
    /** Starts the header line of a relation in a data file. */
    public static final String FILE_HEADER = "RELATION";

    protected String m_name;
    protected AttrList m_attrList;
    protected TupleSet m_tupleSet;

    public Relation(String name) {
        m_name = name;
        // There is no attribute list yet; addTupleAndAttr takes the first tuple's list.
        m_tupleSet = new TupleSet(null);
    }

    public Relation(String name, AttrList attrList) {
        m_name = name;
        m_attrList = attrList;
        m_tupleSet = new TupleSet(attrList);
    }

    /**
     * @param attrs the attribute list as text, e.g. "code char, age number".
     */
    public Relation(String name, String attrs) throws InvalidAttrListException {
        this(name, new AttrList(attrs));
    }

    public String getName() {
        return m_name;
    }

    public AttrList getAttrList() {
        return m_attrList;
    }

    public void setAttrList(AttrList attrList) {
        m_attrList = attrList;
    }

    public TupleSet getTupleSet() {
        return m_tupleSet;
    }

    public void addTuple(Tuple t) {
        m_tupleSet.addTuple(t);
    }

    /**
     * Adds the tuple; a relation without an attribute list takes the tuple's.
     */
    public void addTupleAndAttr(Tuple t) {
        if (m_attrList == null) {
            setAttrList(t.getAttrList());
        }
        addTuple(t);
    }

    /**
     * Copies the relation with clones of its attribute list and tuples.
     */
    public Object clone() {
        // The tuples are added one by one through addTuple, in the order the set iterates them.
        Relation r = new Relation(m_name,
                (m_attrList == null) ? null : (AttrList) m_attrList.clone());
        Iterator it = m_tupleSet.iterator();
        while (it.hasNext()) {
            r.addTuple((Tuple) ((Tuple) it.next()).clone());
        }
        return r;
    }

    public String toString() {
        // A relation without an attribute list prints as "name (null)".
        return m_name + " (" + m_attrList + ")";
    }

    /**
     * Reads the relations of a data file. Each relation is a header line
     * "RELATION name (attr type, ...)" followed by one line per tuple, its values separated by
     * "|". Blank lines are skipped.
     */
    public static Relation[] loadFromFile(String fileName) throws DatafileImportException {
        ArrayList rels = new ArrayList();
        Relation cur = null;
        int lineNo = 0;
        // The file is closed on every exit, including the exceptions thrown below.
        try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
            String line;
            while ((line = in.readLine()) != null) {
                lineNo++;
                // A line holding only white space counts as blank.
                if (line.trim().length() == 0) {
                    continue;
                }
                // A space must follow RELATION, so a line starting "RELATIONS" is read as a tuple.
                if (line.startsWith(FILE_HEADER + " ")) {
                    String head = line.substring(FILE_HEADER.length()).trim();
                    // For example, "RELATION emp (id number)" gives the name emp and the
                    // attributes "id number". Close is the last ')', so anything up to it is
                    // attribute text.
                    int open = head.indexOf('(');
                    int close = head.lastIndexOf(')');
                    // open < 1 rejects a header with no name before '('; the head is trimmed, so
                    // the name is never blank.
                    if (open < 1 || close < open) {
                        throw new DatafileImportException("Bad relation header at line " + lineNo
                                + " of [" + fileName + "]: " + line);
                    }
                    cur = new Relation(head.substring(0, open).trim(),
                            head.substring(open + 1, close));
                    rels.add(cur);
                } else if (cur == null) {
                    throw new DatafileImportException("Tuple before any relation header at line "
                            + lineNo + " of [" + fileName + "]");
                } else {
                    // Each tuple gets its own clone of the relation's attribute list.
                    cur.addTuple(new Tuple((AttrList) cur.getAttrList().clone(), line));
                }
            }
        } catch (IOException e) {
            throw new DatafileImportException("Cannot read data file [" + fileName + "]: " + e);
        } catch (InvalidAttrListException | InvalidTupleValuesException e) {
            // Bad attribute lists and bad tuple values are both reported with the line number.
            throw new DatafileImportException("Line " + lineNo + " of [" + fileName + "]: "
                    + e.getMessage());
        }
        return (Relation[]) rels.toArray(new Relation[rels.size()]);
    }
}
