/*
 * Checks Relation.loadFromFile: the test resource two.data gives two relations with their names,
 * attribute lists and tuples in file order, and malformed or missing files give
 * DatafileImportException.
 */
package pridelia.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RelationTest {

    @Test
    void loadsTwoRelationsWithTuplesInFileOrder() throws Exception {
        // Resolves the classpath resource to a file path, since loadFromFile takes a path string.
        String file = new File(getClass().getResource("/pridelia/two.data").toURI()).getPath();
        Relation[] rels = Relation.loadFromFile(file);

        assertEquals(2, rels.length);
        assertEquals("emp", rels[0].getName());
        assertEquals("name char, age number, dept char", rels[0].getAttrList().toString());
        Object[] emp = rels[0].getTupleSet().toArray();
        assertEquals(3, emp.length);
        assertEquals("ann|31|sales", emp[0].toString());
        // Empty fields read back as a single space, which is how Tuple prints them.
        assertEquals("bob| | ", emp[1].toString());
        assertEquals(" |40|it", emp[2].toString());
        assertEquals("dept", rels[1].getName());
        assertEquals("it|Oslo", rels[1].getTupleSet().toArray()[1].toString());
    }

    @Test
    void malformedFilesAreRejected(@TempDir Path dir) throws Exception {
        // Each text breaks the header or tuple rule named beside it.
        String[] bad = {
            "ann|31\n",                                   // tuple before any header
            "RELATION r (a char, b char)\nx|y|z\n",       // too many values
            "RELATION r (a char, b)\nx|y\n",              // attribute without a type
            "RELATION r a char\n",                        // header without parentheses
        };
        for (String text : bad) {
            // The same file is rewritten for each case, and its text serves as the assertion
            // message.
            Path f = dir.resolve("bad.data");
            Files.writeString(f, text);
            assertThrows(DatafileImportException.class, () -> Relation.loadFromFile(f.toString()), text);
        }
        // A file that does not exist gives the same exception type.
        assertThrows(DatafileImportException.class,
                () -> Relation.loadFromFile(dir.resolve("missing.data").toString()));
    }
}
