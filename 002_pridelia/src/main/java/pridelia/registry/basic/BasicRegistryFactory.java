/*
 * Builds BasicRegistry instances, either empty or loaded from a named properties source.
 */
package pridelia.registry.basic;

import java.io.FileNotFoundException;

import pridelia.api.Registry;
import pridelia.api.RegistryFactory;
import pridelia.api.PrideliaSystem;

/**
 * allocates basic registries
 */

public class BasicRegistryFactory implements RegistryFactory {

    /**
     * requires a source name longer than five characters
     */
    public Registry createRegistry( PrideliaSystem ts, String propsFileName )
	throws FileNotFoundException {

	Registry r = null;
	if( propsFileName != null ) {
	    // Null names, and names of five characters or fewer, throw FileNotFoundException before
	    // any open: "a.txt" is refused, while "ab.txt" is passed on.
	    if( propsFileName.length() > 5 ) {
		r = new BasicRegistry( ts, propsFileName );
	    } else {
		throw new FileNotFoundException();
	    }
	} else {
	    throw new FileNotFoundException();
	}
	return r;
    }

    public Registry createRegistry( PrideliaSystem ts ) {
	return new BasicRegistry( ts );
    }

}
