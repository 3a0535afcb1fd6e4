// Stand-in for kaos.core.csi.ActionInstanceDescription (KAoS, served nowhere): an action an
// actor asks to perform, the subject of a policy decision; equal when actor and action are.
package kaos.core.csi;

import java.util.Objects;

public class ActionInstanceDescription {

    private final String actor;
    private final String action;

    public ActionInstanceDescription(String actor, String action) {
        this.actor = actor;
        this.action = action;
    }

    public boolean equals(Object o) {
        return o instanceof ActionInstanceDescription
            && Objects.equals(actor, ((ActionInstanceDescription)o).actor)
            && Objects.equals(action, ((ActionInstanceDescription)o).action);
    }

    public int hashCode() {
        return Objects.hash(actor, action);
    }

    public String toString() {
        return actor + " " + action;
    }
}
