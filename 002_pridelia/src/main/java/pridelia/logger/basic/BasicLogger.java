/*
 * Writes timed log lines in one of two ways: straight to a file or standard output, or into a
 * queue that a background thread drains every period milliseconds. Each line is built in a pooled
 * buffer from Allocator. Whichever code writes the line out (log in immediate mode, run, or flush)
 * returns that buffer to the pool. shutdown first drains the queue through flush, then clears the
 * active flag so the drain thread stops when it next wakes.
 */
package pridelia.logger.basic;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import pridelia.api.AllocationException;
import pridelia.api.Logger;
import pridelia.api.PoolableStringBuffer;
import pridelia.api.Queue;
import pridelia.api.TConst;
import pridelia.api.PrideliaSystem;

/**
 * logger writing to a file or stdout, directly or via a periodically drained queue
 */

public class BasicLogger implements Logger {

    private Queue           m_queue;
    private long            m_logStart;
    private int             m_lvl;
    private int             m_period;    // period in ms
    private volatile boolean m_active;
    private PrintWriter     m_writer;   
    private PrideliaSystem   m_sys;

    private static String SEP = ":";

    /**
     * inits and starts
     */
    public BasicLogger( PrideliaSystem ts, String logFile, int period, int level, boolean append ) {
	setPrideliaSystem( ts );
	setActive();
	setQueue( new Queue( 10 ) );
	setLogfile( logFile, append );
	setLevel( level );
	setPeriod( period );
	// Elapsed times in each line are measured from this moment, or from the last resetLogStart
	// call.
	resetLogStart();
	// The drain thread starts at construction, so the writer, queue and period must all be set
	// before this. With a period below 1 every line is written at once and no thread is needed.
	if( period >= 1 ) new Thread( this, "logger" ).start();
    }

    
    private long getCurMs() { return System.currentTimeMillis(); }

    private long getLogStart() { return m_logStart; }

    public void resetLogStart() { m_logStart  = getCurMs(); }

    private void setActive() { m_active = true; }

    private void setInactive() { m_active = false; }

    private boolean isActive() { return m_active; }

    public void setLevel( int l ) { m_lvl = l; }

    public int getLevel() { return m_lvl; }

    public void setPrideliaSystem( PrideliaSystem ts ) { m_sys = ts; }

    public PrideliaSystem getPrideliaSystem() { return m_sys; }

    public String getDescription() { return "Logger: basic model"; }

    private void setQueue( Queue q ) { m_queue = q; }

    private Queue getQueue() { return m_queue; }

    public int getPeriod() { return m_period; }

    public void setPeriod( int p ) { m_period = p; }

    public void setLogfile( String fname, boolean append ) { 
	// The stdout marker selects System.out and skips the start banner; a failure to open the named
	// file also falls back to System.out.
	if( fname.equals( TConst.stdoutStr ) ) {
	    m_writer = new PrintWriter( System.out );
	} else {
	    try {
		m_writer = new PrintWriter( new FileOutputStream( fname, append ) );
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat( "MM/dd/yyyy hh:mm:ss a" );
		String str = sdf.format( cal.getTime() );
		logwrite( "---------- Pridelia log started at ["+str+"] ----------" );
	    } catch( Exception e ) {
		System.err.println( "ERROR: Cannot open <"+fname+"> as " +
				    "logfile; using STDOUT instead." );
		m_writer = new PrintWriter( System.out );
	    }
	}
    }

    
    public void log( int level, String line ) {
	// A line passes when its level is at or below the logger's level; with level 3, calls at
	// levels 1 to 3 are kept and level 4 is dropped.
	if( level <= getLevel() ) {
	    PoolableStringBuffer b = null;
	    try { 
		b = Allocator.createPoolableStringBuffer();
		StringBuffer sb = b.getBuffer();
		sb.append( Thread.currentThread().getName() );
		sb.append( SEP );
		// Lines take the form "main:1500:started": the calling thread's name, milliseconds since
		// log start, then the message.
		sb.append( getCurMs() - getLogStart() ); 
		sb.append( SEP );
		sb.append( line );
		if( getPeriod() < 1 ) { // write immediate
		    logwrite( sb.toString() );
		    Allocator.returnPoolableStringBuffer( b );
		} else {
		    // In queued mode the buffer belongs to the drain thread, which returns it to the pool
		    // once the line is written.
		    getQueue().putObject( b );
		}
	    } catch( AllocationException e  ) {
		// If no buffer can be borrowed, the bare message goes to standard output without the
		// thread name or the time.
		System.out.println( line );
	    }
	}
    }

    private void logwrite( String s ) {
	getLogWriter().println( s );
	getLogWriter().flush();
    }

    private PrintWriter getLogWriter() { return m_writer; }
    
    public synchronized void flush() {
	PoolableStringBuffer r = null;
	while( (r=(PoolableStringBuffer)(getQueue().getObjectOrNull()))!=null ) {
	    logwrite( r.getBuffer().toString() );
	    Allocator.returnPoolableStringBuffer( r );
	}
    }

    /**
     * Wakes one thread waiting on this logger's monitor after the drain thread has emptied the
     * queue.
     */
    public synchronized void signalEmpty() { notify(); }
    
    public void run() {
	while( isActive() ) {
	    try { 
		Thread.sleep( m_period );
		if( !isActive() ) { return; }
	    } catch( Exception e ) { e.printStackTrace(); }
	    PoolableStringBuffer r = null;
	    if( isActive() ) {
		// Drains everything queued since the last wake-up in one pass before sleeping again.
		while( getQueue().hasObject() ) {
		    r   = (PoolableStringBuffer)( getQueue().getObject() );
		    logwrite( r.getBuffer().toString() );
		    Allocator.returnPoolableStringBuffer( r );
		}
		signalEmpty();
	    }
	}
	getLogWriter().close();
    }


    public void shutdown() {
	flush();
	setInactive();
    }

    
}
