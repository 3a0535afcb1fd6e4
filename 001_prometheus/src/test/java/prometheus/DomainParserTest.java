/*
 * Checks DomainParser.parseDomain on the example domain file by the string of what it returns, and
 * that a file that cannot be read gives null.
 */
package prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class DomainParserTest {

    @Test
    void listsTheDomainRelationsOfTheExample() {
        assertEquals("[employee([n|false,, d|false,])]", String.valueOf(DomainParser.parseDomain("examples/domain.txt")));
    }

    @Test
    void unreadableFileGivesNull() {
        assertNull(DomainParser.parseDomain("examples/no-such-file.txt"));
    }
}
