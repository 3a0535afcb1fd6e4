package prometheus;

import java.util.ArrayList;

//Used to store the relation name and attributes of relations and attributes that can
//be pumped up from relation
public class DomainRelation {

    public String name;
    /**
     * Holds DomainAttrs entries in head order.
     */
    public ArrayList attrs;

    public String toString() {
        // Renders as name([a|true,, b|false,]), using the list's own text.
        return name + "(" + attrs + ")";
    }
}
