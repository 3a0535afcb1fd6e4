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
	return toInt( getValue( n ), vDflt );
    }

    public int getValueAsInt( String pfx, String n, int vDflt ) {
	return toInt( getValue( pfx, n ), vDflt );
    }

    public double getValueAsDouble( String n, double vDflt ) {
	return toDouble( getValue( n ), vDflt );
    }

    public double getValueAsDouble( String pfx, String n, double vDflt ) {
	return toDouble( getValue( pfx, n ), vDflt );
    }
 
    public long getValueAsLong( String n, long vDflt ) {
	return toLong( getValue( n ), vDflt );
    }

    public long getValueAsLong( String pfx, String n, long vDflt ) {
	return toLong( getValue( pfx, n ), vDflt );
    }

    public boolean getValueAsBoolean( String n, boolean vDflt ) {
	return toBoolean( getValue( n ), vDflt );
    }

    public boolean getValueAsBoolean( String pfx, String n, boolean vDflt ) {
	return toBoolean( getValue( pfx, n ), vDflt );
    }

    /*
     * A missing or unparseable value gives the default, as Registry promises.
     */
    private static int toInt( Serializable s, int vDflt ) {
	try { return (s!=null)?Integer.parseInt(s.toString()):vDflt; }
	catch( NumberFormatException e ) { return vDflt; }
    }

    private static long toLong( Serializable s, long vDflt ) {
	try { return (s!=null)?Long.parseLong(s.toString()):vDflt; }
	catch( NumberFormatException e ) { return vDflt; }
    }

    private static double toDouble( Serializable s, double vDflt ) {
	try { return (s!=null)?Double.parseDouble(s.toString()):vDflt; }
	catch( NumberFormatException e ) { return vDflt; }
    }

    /*
     * Only "true" or "false", ignoring case, is a boolean value.
     */
    private static boolean toBoolean( Serializable s, boolean vDflt ) {
	String v = (s!=null)?s.toString():"";
	return v.equalsIgnoreCase( "true" ) || ( vDflt && !v.equalsIgnoreCase( "false" ) );
    }

}
