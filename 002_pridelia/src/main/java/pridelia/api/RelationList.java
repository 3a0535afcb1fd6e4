/*
 * Keeps relations in the order they were added, with typed access by zero-based index.
 */
package pridelia.api;

import java.util.ArrayList;

/**
 * An ordered list of relations.
 */
public class RelationList extends ArrayList {

    public Relation getRelation(int i) {
        return (Relation) get(i);
    }

    public void addRelation(Relation r) {
        add(r);
    }
}
