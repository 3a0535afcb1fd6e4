/*
 * Hands out string buffers for log lines from one static pool, which is created on the first
 * borrow if init was not called earlier; borrowed buffers go back through
 * returnPoolableStringBuffer.
 */
package pridelia.logger.basic;

import pridelia.api.AllocationException;
import pridelia.api.ObjectPool;
import pridelia.api.PoolableStringBuffer;

public class Allocator {

    static boolean init = false;
    static ObjectPool p_psb;

    public static void init() 
	throws AllocationException {
	p_psb   = ObjectPool.createObjectPool( "pridelia.api.PoolableStringBuffer", 200 );
	init    = true;
    }

    public static PoolableStringBuffer createPoolableStringBuffer() 
	throws AllocationException {
	if( !init ) {
	    init();
	}
	PoolableStringBuffer b = null;
	b = (PoolableStringBuffer)(p_psb.borrowObj());
	return b;
    }

    /**
     * Hands the buffer back to the pool, cleared.
     */
    public static void returnPoolableStringBuffer( PoolableStringBuffer b ) {
	// This does not trigger init, so it relies on the pool having been created by an earlier
	// borrow.
	p_psb.returnObj( b );
    }

}
