/*
 * Holds one level of the registry tree: named values, which may be child nodes, plus at most one
 * outstanding Lock per name. Writers take the name's lock, write, then release it. Other callers
 * wait on this node's monitor until releaseLock calls notifyAll.
 */
package pridelia.registry.basic;

import java.io.Serializable;
import java.util.HashMap;

import pridelia.api.Lock;

public class RegistryNode implements Serializable {

    protected HashMap m_objDb  = new HashMap();
    protected HashMap m_lockDb = new HashMap();   

    private HashMap getLockDb() { return m_lockDb; }

    public HashMap getObjDb() { return m_objDb; }

    /**
     * While the name's lock is held, the caller waits on this node's monitor.
     */
    public synchronized Lock getLock( String name ) {
	Lock l = null;
	while( getLockDb().get( name ) != null ) {
	    try {
		wait();
	    } catch( Exception e ) {}
	}
	l = new Lock();
	getLockDb().put( name, l );
	return l;
    }

    public synchronized void releaseLock( Lock l, String name ) {
	Lock lc = (Lock)getLockDb().remove( name );
	// The returned lock must be the one issued for this name; a mismatch ends the process.
	if( !lc.equals( l ) ) {
	    System.out.println( "Releasing a lock never obtained" );
	    System.exit( -1 );
	}
	notifyAll();
    }

    public synchronized Serializable getValue( String name ) {
	return (Serializable)( getObjDb().get( name ) );
    }

    private void checkAccess( Lock l, String name ) {
	Lock t = (Lock)(getLockDb().get( name ));
	// Locked reads and writes need the name's current lock; any other Lock ends the process.
	if( !t.equals( l ) ) {
	    System.out.println( "Using a lock never issued" );
	    System.exit( -1 );
	}
    }

    public synchronized Serializable getValue( Lock l, String name ) {
	checkAccess( l, name );
	return getValue( name );
    }

    public synchronized void setValue( Lock l, String name, Serializable obj ) {
	checkAccess( l, name );
	getObjDb().put( name, obj );
    }

    public void setValue( String name, Serializable obj ) {
	// Blocks while another caller holds this name, so writes to one name are serialized; the
	// unlocked getValue does not wait.
	Lock l = getLock( name );
	setValue( l, name, obj );
	releaseLock( l, name );
    }

}
