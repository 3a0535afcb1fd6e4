/*
 * Checks PlanStateManager lock tokens, and the bounds, cloning and ordering of ConfirmTagList.
 */
package pridelia.api;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LockingTest {

    @Test
    void planStateLockChecks() {
        PlanStateManager m = new PlanStateManager();
        Lock first = m.lockState();
        m.unlockState(first);
        // After unlocking, the token is stale; a later lock hands out a new token while the old
        // one keeps failing.
        assertThrows(PrideliaRuntimeException.class, () -> m.getLockedState(first));
        Lock second = m.lockState();
        assertThrows(PrideliaRuntimeException.class, () -> m.getLockedState(first));
        assertNotNull(m.getLockedState(second));
        m.unlockState(second);
    }

    @Test
    void confirmTagListBoundsAndOrder() {
        ConfirmTagList a = new ConfirmTagList();
        a.add(new ConfirmTag(1));
        a.add(new ConfirmTag(Integer.MAX_VALUE));
        // Index 2 is past the two tags added.
        assertThrows(RuntimeException.class, () -> a.get(2));
        ConfirmTagList b = (ConfirmTagList) a.clone();
        assertEquals(0, a.compareTo(b));
        b.remove(1);
        b.add(new ConfirmTag(-1));
        // The clone now ends with -1 in place of MAX_VALUE, so the original orders after it.
        assertTrue(a.compareTo(b) > 0);
        // Comparing MAX_VALUE with -1 checks tag order at the extremes of the int range.
        assertTrue(new ConfirmTag(Integer.MAX_VALUE).compareTo(new ConfirmTag(-1)) > 0);
    }
}
