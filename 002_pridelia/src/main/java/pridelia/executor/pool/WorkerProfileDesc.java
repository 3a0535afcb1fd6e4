package pridelia.executor.pool;

import java.util.StringTokenizer;

import pridelia.api.PrideliaException;

public class WorkerProfileDesc {

    protected String m_name;
    protected int m_num;
    protected int m_pri;


    /**
     * parses a profile of the form name:count:priority
     */
    public WorkerProfileDesc( String strRep )
	throws PrideliaException {
	// Any failure here, including a missing token or a non-numeric count or priority, is rethrown
	// as a PrideliaException naming the whole string; extra tokens after the third are ignored.
	try {
	    StringTokenizer st = new StringTokenizer( strRep, ":" );
	    this.init( st.nextToken(), Integer.parseInt( st.nextToken() ),
		       Integer.parseInt( st.nextToken() ) );
	} catch( Exception e ) {
	    throw new PrideliaException( e, "Error parsing worker profile ["+strRep+"]" );
	}
    }

    /**
     * Order matters only for which check fails first: a bad count is reported before a bad
     * priority.
     */
    protected void init( String name, int num, int pri )
	throws PrideliaException {
	setName( name );
	setNumber( num );
	setPriority( pri );
    }

    protected WorkerProfileDesc( String n, int num, int p )
	throws PrideliaException {
	this.init( n, num, p );
    }

    public String getName() { 
	return m_name;
    }

    protected void setName( String n ) { 
	m_name = n;
    }

    public int getNumber() { 
	return m_num;
    }

    /**
     * Counts below 1 are rejected, so every profile runs at least one worker.
     */
    protected void setNumber( int n ) 
	throws PrideliaException {
	if( n >= 1 ) {
	    m_num = n;
	} else {
	    throw new PrideliaException( "Worker count of ["+n+"] is too low." );
	}
    }

    public int getPriority() { 
	return m_pri;
    }

    protected void setPriority( int p ) 
	throws PrideliaException {
	// lower given values mean higher priority; stored as a Java thread priority
	int pri = 10 - p;
	if( pri >= Thread.MIN_PRIORITY ) {
	    if( pri <= Thread.MAX_PRIORITY ) {
		m_pri = pri;
	    } else {
		throw new PrideliaException( "Thread priority of ["+p+"] is too high; it " +
					    "should not be higher than maximum of ["+
					    Thread.MIN_PRIORITY+"]" );
	    }
 	} else {
	    throw new PrideliaException( "Thread priority of ["+p+"] is too low; it " +
					"should not be under the minimum of ["+
					Thread.MAX_PRIORITY+"]" );
	}
	
    }

}
