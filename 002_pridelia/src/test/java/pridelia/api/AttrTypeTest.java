/*
 * Checks AttrType.compareValuesUsingType on nulls, dates, unparsable values and DOM documents, and
 * checks that Tuple equality follows the DOM comparison.
 */
package pridelia.api;

import static org.junit.jupiter.api.Assertions.*;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class AttrTypeTest {

    @Test
    void nullsCompareEqualAndFirst() {
        // A null sorts before any value and equals another null, whatever the type.
        assertEquals(0, AttrType.compareValuesUsingType(null, null, AttrType.CHAR_TYPE));
        assertTrue(AttrType.compareValuesUsingType(null, "a", AttrType.NUMBER_TYPE) < 0);
        assertTrue(AttrType.compareValuesUsingType("a", null, AttrType.DATE_TYPE) > 0);
    }

    @Test
    void datesCompareByDateAndBadDatesAsText() {
        assertTrue(AttrType.compareValuesUsingType("2020-01-02", "2020-01-10", AttrType.DATE_TYPE) < 0);
        // Only the date counts here, so a time of day after it still compares equal.
        assertEquals(0, AttrType.compareValuesUsingType("2020-01-02", "2020-01-02 10:00", AttrType.DATE_TYPE));
        // A value that does not parse as a date falls back to text order, so soon sorts after the
        // date, which begins with a digit.
        assertTrue(AttrType.compareValuesUsingType("soon", "2020-01-10", AttrType.DATE_TYPE) > 0);
        // Two times that do not parse compare as equal text.
        assertEquals(0, AttrType.compareValuesUsingType("?", "?", AttrType.TIME_TYPE));
    }

    @Test
    void equalDomValuesMakeEqualTuples() throws Exception {
        Document d1 = parse("<a x='1'><b/></a>");
        Document d2 = parse("<a x='1'><b/></a>");
        // Identical documents parsed separately compare 0, so the comparison goes by content, not
        // by identity.
        assertEquals(0, AttrType.compareValuesUsingType(d1, d2, AttrType.DOM_TYPE));
        assertNotEquals(0, AttrType.compareValuesUsingType(d1, parse("<a/>"), AttrType.DOM_TYPE));
        AttrList al = new AttrList("k char, d dom");
        // Tuples holding such DOM values are therefore equal too.
        assertTrue(new Tuple(al, new Object[] {"k", d1}).equals(new Tuple(al, new Object[] {"k", d2})));
    }

    /**
     * Uses a default builder that is not namespace aware.
     */
    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
    }
}
