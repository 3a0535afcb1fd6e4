package pridelia.registry.basic;

import java.io.FileNotFoundException;
import java.io.Serializable;

import pridelia.api.Registry;
import pridelia.api.TConst;
import pridelia.api.PrideliaSystem;

/**
 * Registry for storing configuration 
 */

public class BasicRegistry implements Registry {

    private PrideliaSystem m_sys;
    private RegistryManager m_mgr = null;
    private boolean m_started = false;
    private boolean m_caching;
    private String m_pfx;

    public BasicRegistry( PrideliaSystem ts, String propsSource )
	throws FileNotFoundException {
	setPrideliaSystem( ts );
	setManager( new RegistryManager( propsSource ) );
    }

    public BasicRegistry( PrideliaSystem ts ) {
	setPrideliaSystem( ts );
	setManager( new RegistryManager() );
    }

    public void setPrideliaSystem( PrideliaSystem ts ) { m_sys = ts; }

    public PrideliaSystem getPrideliaSystem() { return m_sys; }

    public String getDescription() { return "Registry: basic model"; }

    public RegistryManager getManager() { return m_mgr; }

    public void setManager( RegistryManager m ) { m_mgr = m; }

    public void run() {}

    public void shutdown() {}

    /**
     * Keys use TConst.registryDelim to separate path segments.
     */
    public Serializable getValue( String n ) {
	return m_mgr.getValue( n );
    }

    /**
     * A prefixed key wins; when absent, the bare key is the fallback. A null prefix means only the
     * bare key.
     */
    public Serializable getValue( String pfx, String n ) {
	if( pfx == null ) {
	    return getValue( n );
	} else {
	    Serializable s = getValue( pfx+TConst.registryDelim+n );
	    if( s == null ) {
		return getValue( n );
	    } else {
		return s;
	    }
	}
    }

    public void setValue( String n, Serializable s ) { 
	m_mgr.setValue( n, s );
    }

    public String getValueAsString( String n, String vDflt ) {
	Serializable s = getValue( n );
	String v = (s!=null)?s.toString():vDflt;
	return v;
    }

    public String getValueAsString( String pfx, String n, String vDflt ) {
	Serializable s = getValue( pfx, n );
	String v = (s!=null)?s.toString():vDflt;
	return v;
    }

    public int getValueAsInt( String n, int vDflt ) {
	Serializable s = getValue( n );
	// A present but non-numeric value throws NumberFormatException rather than returning the
	// default.
	int v = (s!=null)?Integer.parseInt(s.toString()):vDflt;
	return v;
    }

    public int getValueAsInt( String pfx, String n, int vDflt ) {
	Serializable s = getValue( pfx, n );
	int v = (s!=null)?Integer.parseInt(s.toString()):vDflt;
	return v;
    }

    public double getValueAsDouble( String n, double vDflt ) {
	Serializable s = getValue( n );
	double v = (s!=null)?Double.parseDouble(s.toString()):vDflt;
	return v;
    }

    public double getValueAsDouble( String pfx, String n, double vDflt ) {
	Serializable s = getValue( pfx, n );
	double v = (s!=null)?Double.parseDouble(s.toString()):vDflt;
	return v;
    }
 
    public long getValueAsLong( String n, long vDflt ) {
	Serializable s = getValue( n );
	long v = (s!=null)?Long.parseLong(s.toString()):vDflt;
	return v;
    }

    public long getValueAsLong( String pfx, String n, long vDflt ) {
	Serializable s = getValue( pfx, n );
	long v = (s!=null)?Long.parseLong(s.toString()):vDflt;
	return v;
    }

    public boolean getValueAsBoolean( String n, boolean vDflt ) {
	Serializable s = getValue( n );
	// Any text other than "true", ignoring case, reads as false.
	boolean v = (s!=null)?(new Boolean(s.toString()).booleanValue()):vDflt;
	return v;
    }

    public boolean getValueAsBoolean( String pfx, String n, boolean vDflt ) {
	Serializable s = getValue( pfx, n );
	boolean v = (s!=null)?(new Boolean(s.toString()).booleanValue()):vDflt;
	return v;
    }

}
