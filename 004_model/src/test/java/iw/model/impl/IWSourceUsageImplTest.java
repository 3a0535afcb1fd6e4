/*
 * Checks that two source usages built with the same source URI and start byte are equal inside a
 * List and a HashSet, so IWSourceUsageImpl's equals and hashCode must agree on those fields.
 */
package iw.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class IWSourceUsageImplTest {

    /**
     * Builds a usage whose source is an ontology with the given URI and whose span starts at from;
     * all other fields keep their defaults.
     */
    private static IWSourceUsageImpl usage(String source, int from) {
        IWSourceUsageImpl u = new IWSourceUsageImpl();
        IWOntologyImpl o = new IWOntologyImpl();
        o.setURI(source);
        u.setSource(o);
        u.setSpanFromByte(from);
        return u;
    }

    @Test
    void equalUsagesAreEqualInCollections() {
        List l = new ArrayList();
        l.add(usage("urn:o", 1));
        assertTrue(l.contains(usage("urn:o", 1)));
        HashSet s = new HashSet(l);
        s.add(usage("urn:o", 1));
        s.add(usage("urn:o", 2));
        // The repeated (urn:o, 1) usage is not added again; only the usage starting at byte 2 is
        // new, which gives 2.
        assertEquals(2, s.size());
    }
}
