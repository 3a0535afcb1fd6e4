/*
 * Exposes a key-value configuration store through the Registry interface. Storage is delegated to
 * a RegistryManager, which is either loaded from a properties source or starts empty. Typed
 * getters fetch the raw value and convert it with PrideliaUtil, passing the caller's default
 * along. Prefixed lookups let a scoped key override an unscoped one.
 */
package pridelia.registry.basic;

import java.io.FileNotFoundException;
import java.io.Serializable;

import pridelia.api.Registry;
import pridelia.api.TConst;
import pridelia.api.PrideliaSystem;
import pridelia.api.PrideliaUtil;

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

    public Serializable getValue( String n ) {
	return m_mgr.getValue( n );
    }

    /**
     * Tries pfx, the delimiter and n first, then n alone; with pfx "exec" and n "workers", a value
     * under the combined key wins, else the plain "workers" value is used, else null.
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
	// A stored value of any type is rendered with toString; only an absent key yields the default.
	String v = (s!=null)?s.toString():vDflt;
	return v;
    }

    public String getValueAsString( String pfx, String n, String vDflt ) {
	Serializable s = getValue( pfx, n );
	String v = (s!=null)?s.toString():vDflt;
	return v;
    }

    public int getValueAsInt( String n, int vDflt ) {
	// Conversion is left to PrideliaUtil.toInt, which receives null for an absent key together
	// with vDflt.
	return PrideliaUtil.toInt( getValue( n ), vDflt );
    }

    public int getValueAsInt( String pfx, String n, int vDflt ) {
	return PrideliaUtil.toInt( getValue( pfx, n ), vDflt );
    }

    public double getValueAsDouble( String n, double vDflt ) {
	return PrideliaUtil.toDouble( getValue( n ), vDflt );
    }

    public double getValueAsDouble( String pfx, String n, double vDflt ) {
	return PrideliaUtil.toDouble( getValue( pfx, n ), vDflt );
    }
 
    public long getValueAsLong( String n, long vDflt ) {
	return PrideliaUtil.toLong( getValue( n ), vDflt );
    }

    public long getValueAsLong( String pfx, String n, long vDflt ) {
	return PrideliaUtil.toLong( getValue( pfx, n ), vDflt );
    }

    public boolean getValueAsBoolean( String n, boolean vDflt ) {
	return PrideliaUtil.toBoolean( getValue( n ), vDflt );
    }

    public boolean getValueAsBoolean( String pfx, String n, boolean vDflt ) {
	return PrideliaUtil.toBoolean( getValue( pfx, n ), vDflt );
    }

}
