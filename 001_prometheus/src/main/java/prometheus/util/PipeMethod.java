package prometheus.util;

import pridelia.api.AttrList;
import pridelia.api.InvalidAttrListException;
import pridelia.api.PrideliaRuntimeException;
import pridelia.api.Relation;
import pridelia.api.Tuple;

/**
 * Builds the pridelia relations that the mediator feeds into a plan.
 */
public class PipeMethod {
    /**
     * A relation named relName with the attributes attrDecl (e.g. "name char, age number") and
     * one tuple per width values of rowMajorValues, in order. Example: width 2 and values
     * {"ann", "3", "bob", "4"} give the tuples ann|3 and bob|4.
     */
    public static Relation makeRel(String relName, String attrDecl, int width, String[] rowMajorValues) {
        Relation rel;
        try {
            rel = new Relation(relName, attrDecl);
        } catch (InvalidAttrListException e) {
            // The checked exception becomes a runtime one, with the cause kept.
            throw new PrideliaRuntimeException("Bad attribute list [" + attrDecl + "] for relation " + relName, e);
        }
        // Leftover values fewer than width are dropped, e.g. width 2 with five values gives two
        // tuples. Width must be positive, because with 0 the index never advances.
        for (int i = 0; i + width <= rowMajorValues.length; i += width) {
            Object[] values = new Object[width];
            System.arraycopy(rowMajorValues, i, values, 0, width);
            // Each tuple gets its own clone of the relation's attribute list.
            rel.addTuple(new Tuple((AttrList) rel.getAttrList().clone(), values));
        }
        return rel;
    }
}
