/*
 * Checks how Tuple parses |-separated text, how distinct uses key columns and then confirm tags,
 * and that clone and attributes missing from the list are handled.
 */
package pridelia.api;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TupleTest {

    @Test
    void emptyFieldsCountAsValues() throws Exception {
        AttrList four = new AttrList("a char, b char, c char, d char");
        // An empty field becomes a single space. Four attributes need exactly three separators, so
        // texts with two or four fail.
        assertArrayEquals(new Object[] {"x", " ", " ", "y"}, new Tuple(four, "x|||y").getValues());
        assertArrayEquals(new Object[] {" ", " ", " ", " "}, new Tuple(four, "|||").getValues());
        assertThrows(InvalidTupleValuesException.class, () -> new Tuple(four, "x||y"));
        assertThrows(InvalidTupleValuesException.class, () -> new Tuple(four, "x||||y"));
    }

    @Test
    void distinctByKeyThenByConfirmTags() throws Exception {
        AttrList al = new AttrList("k char, v char");
        Tuple t1 = new Tuple(al, "1|a");
        Tuple t2 = new Tuple(al, "1|b");
        int[] key = {0};
        // Key {0} compares only k, so 1|a and 1|b are not distinct.
        assertFalse(t1.distinct(t2, key));
        assertTrue(t1.distinct(new Tuple(al, "2|a"), key));
        ConfirmTagList ctl = new ConfirmTagList();
        ctl.add(new ConfirmTag(7));
        t2.setConfirmTagList(ctl);
        // Equal keys with different confirm tags count as distinct; giving t1 a clone of the same
        // tags makes the two alike again.
        assertTrue(t1.distinct(t2, key));
        t1.setConfirmTagList((ConfirmTagList) ctl.clone());
        assertFalse(t1.distinct(t2, key));
    }

    @Test
    void cloneKeepsValueTypesAndMissingAttributesAreIgnored() throws Exception {
        AttrList al = new AttrList("k char, n number");
        Tuple t = new Tuple(al, new Object[] {"a", Double.valueOf(2)});
        // The clone keeps n as a Double rather than as text.
        assertEquals(Double.valueOf(2), ((Tuple) t.clone()).getValue("n"));

        // setValue and removeAttr ignore an unknown name, leaving the values and the attribute
        // count unchanged.
        t.setValue("nope", "x");
        t.removeAttr("nope");
        assertArrayEquals(new Object[] {"a", Double.valueOf(2)}, t.getValues());
        assertEquals(2, t.getAttrList().size());
    }
}
