package pridelia.api;

import java.util.ArrayList;

/**
 * The exceptions collected for one transaction, in the order they were added.
 */
public class PrideliaExceptionList extends ArrayList {

    /**
     * This overloads ArrayList.add(Object) rather than overriding it; both append at the end.
     */
    public void add(PrideliaException e) {
        super.add(e);
    }
}
