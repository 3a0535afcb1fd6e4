/*
 * Builds an ordered array of worker profiles from a comma-separated string. A "spec" profile
 * always comes first, and its worker count is read from the registry key
 * "/system/executor/spec_exec/workers", defaulting to 1. The array is parsed once at construction
 * and is only read after that. Name lookups return the first matching index, and size reports zero
 * when no array is set.
 */
package pridelia.executor.pool;

import java.util.ArrayList;
import java.util.StringTokenizer;

import pridelia.api.PrideliaException;
import pridelia.api.PrideliaUtil;

public class WorkerProfileDescList {

    protected WorkerProfileDesc[] m_wpd;


    public WorkerProfileDescList( String workerSetString )
	throws PrideliaException {
	setWorkerProfileDescs( parseWorkerProfiles( workerSetString ) );
    }

    public WorkerProfileDesc[] getWorkerProfileDescs() { return m_wpd; }
    protected void setWorkerProfileDescs( WorkerProfileDesc[] a ) { m_wpd = a; }



    /**
     * parses comma-separated profiles, preceded by a "spec" profile whose
     * worker count comes from the registry
     */
    protected static WorkerProfileDesc[]
	   parseWorkerProfiles( String wpStr )
	throws PrideliaException {

	ArrayList al = new ArrayList();
	int specThreadsDflt = 1;
	specThreadsDflt = 
	    PSysUtil.getRegistry().getValueAsInt( "/system/executor/spec_exec/workers",
						  specThreadsDflt );
	// Given priority 1 is stored as thread priority 9; because spec sits at index 0, user profiles
	// start at index 1.
	al.add( new WorkerProfileDesc( "spec", specThreadsDflt, 1 ) );

	try {
	    StringTokenizer st1 = new StringTokenizer( wpStr, "," );
	    while( st1.hasMoreTokens() ) {
		// Tokens are trimmed, so "io:2:3, cpu:4:5" yields profiles io and cpu; one bad token
		// aborts the whole list.
		String cfg = st1.nextToken().trim();
		al.add( new WorkerProfileDesc( cfg ) );
	    }
	} catch( Exception e ) {
	    throw new PrideliaException( e, 
					"Error parsing worker profile " +
					"set string ["+wpStr+"]" );
	}

	PrideliaUtil.log( 4, "Parsed ["+al.size()+"] worker thread profiles"+
			 " from ["+wpStr+"]" );

	return PCastUtil.castWorkerProfileDescArray( al.toArray() );
    }


    public int getIndexOfProfileByName( String name ) {
	WorkerProfileDesc[] wpd = getWorkerProfileDescs();
	if( wpd != null ) { 
	    for( int i=0; i < wpd.length; i++ ) {
		if( wpd[i].getName().equals( name ) ) {
		    return i;
		}
	    }
	    return -1;
	} else {
	    return -1;
	}
    }


    public int size() {
	WorkerProfileDesc[] wpd = getWorkerProfileDescs();
	if( wpd == null ) {
	    return 0;
	} else {
	    return wpd.length;
	}
    }


}
