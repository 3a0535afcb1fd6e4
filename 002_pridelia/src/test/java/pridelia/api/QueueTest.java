/*
 * Checks FIFO order in a Queue of capacity 2: a blocking writer that waits for space, clearing a
 * single slot, and reuse of slots after a read.
 */
package pridelia.api;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class QueueTest {

    @Test
    @Timeout(value = 10, unit = TimeUnit.SECONDS)
    void blockingWriterResumesWhenOneSlotIsFree() throws Exception {
        Queue q = new Queue(2);
        // With m_blocking set, a put on a full queue waits.
        q.m_blocking = true;
        q.putObject("a");
        q.putObject("b");
        Thread writer = new Thread(() -> q.putObject("c"));
        writer.start();
        // 300 ms gives the writer time to reach the wait, so if it is still alive it is blocked.
        writer.join(300);
        assertTrue(writer.isAlive(), "a writer on a full queue waits");
        assertEquals("a", q.getObject());
        // One get frees a slot and lets the writer finish, leaving the queue full again with b
        // then c.
        writer.join();
        assertEquals(2, q.getSize());
        assertEquals("b", q.getObject());
        assertEquals("c", q.getObject());
    }

    @Test
    void clearedSlotLosesNoOtherItem() {
        Queue q = new Queue(2);
        q.putObject("a");
        q.putObject("b");
        // Clearing slot 1 removes b, and the later put of c lands behind a.
        q.clear(1);
        q.putObject("c");
        assertEquals(2, q.getSize());
        assertEquals("a", q.getObject());
        assertEquals("c", q.getObject());
        // An empty queue gives null here.
        assertNull(q.getObjectOrNull());
    }

    @Test
    void growingQueueKeepsOrder() {
        Queue q = new Queue(2);
        q.putObject("a");
        q.putObject("b");
        assertEquals("a", q.getObject());
        // c and d go in after a has been read, so slots are reused while order is kept.
        q.putObject("c");
        q.putObject("d");
        assertEquals("b", q.getObject());
        assertEquals("c", q.getObject());
        assertEquals("d", q.getObject());
        assertNull(q.getObjectOrNull());
    }
}
