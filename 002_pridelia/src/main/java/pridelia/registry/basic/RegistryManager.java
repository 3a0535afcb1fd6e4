/*
 * Stores configuration as a tree of RegistryNode objects. Each delimiter-separated segment of a
 * key names a child node, and the last segment names the value. getPrefix and getSuffix split a
 * key at its last delimiter, and getProperNode walks the prefix, creating missing nodes when
 * asked. Loading reads a properties file or a jar entry and stores each property through setValue.
 * The locked variants walk the path without creating nodes, so they assume getLock was called
 * first on the same key.
 */
package pridelia.registry.basic;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;

import pridelia.api.Lock;
import pridelia.api.TConst;
import pridelia.tools.util.JarResources;

public class RegistryManager {

    private RegistryNode m_node;

    public RegistryManager() {
	m_node = new RegistryNode();
    }

    /**
     * pass in file name or jar!resource
     */
    public RegistryManager( String propsSource ) 
	throws FileNotFoundException {
	// A "file:" prefix is cut; a "jar" source uses the full string instead.
	String s = propsSource.startsWith( "file:" )
	    ? propsSource.substring( "file:".length() ) : propsSource;
	m_node = new RegistryNode();
	// The jar test looks at the full string, so a source such as
	// "jar:file:/x/conf.jar!/reg.properties" keeps its scheme for loadPropertiesFromJar to strip.
	if( propsSource.startsWith( "jar" ) ) {// jar resource
	    loadPropertiesFromJar( propsSource );
	} else if( s != null ) { // assume file
	    loadPropertiesFile( s );
	}
    }

    /**
     * StringTokenizer drops empty segments, so leading, trailing or doubled delimiters add no
     * levels.
     */
    private String[] extractParents( String composite ) {
	ArrayList a = new ArrayList();
	StringTokenizer st = new StringTokenizer( composite, TConst.registryDelim, false );
	while( st.hasMoreTokens() ) {
	    a.add( st.nextToken() );
	}
	String[] sa = new String[a.size()];
	for( int i=0; i < a.size(); i++ ) {
	    sa[i] = (String)a.get( i );
	}
	return sa;
    }
    
    private RegistryNode getProperNode( String composite, boolean create ) {
	// a key without delimiter has no prefix and lives in the root node
	String[] names = ( composite == null ) ? null : extractParents( composite );
	if( names == null ) {
	    return m_node;
	} else {
	    RegistryNode n = m_node;
	    for( int i=0; i < names.length; i++ ) {
		Serializable o = n.getValue( names[i] );
		if( o == null && create ) {
		    RegistryNode tmp = new RegistryNode();
		    n.setValue( names[i], tmp );
		    o = tmp;
		}
		// A segment that holds an ordinary value blocks the walk and makes the result null, even
		// when create is true.
		if( (o == null) || (!(o instanceof RegistryNode) ) ) {
		    return null;
		} else {
		    n = (RegistryNode)o;
		}
	    }
	    return n;
	}
    }

    private String getPrefix( String composite ) {
	String p = null;
	// The split is at the last delimiter: with delimiter D, "aDbDc" gives prefix "aDb" and suffix
	// "c"; with no delimiter the prefix is null, which selects the root node.
	int idx = composite.lastIndexOf( TConst.registryDelim );
	if( idx >= 0 ) {
	    p = composite.substring( 0, idx );
	}
	return p;
    }
    
    private String getSuffix( String composite ) {
	String n = composite;
	int idx = composite.lastIndexOf( TConst.registryDelim );
	if( idx >= 0 ) {
	    n = composite.substring( idx+1, composite.length() );
	}
	return n;
    }
    
    public Serializable getValue( String composite ) {
	String p = getPrefix( composite );
	String n = getSuffix( composite );
	RegistryNode nd = null;
	if( p == null ) { 
	    nd = m_node;
	} else {
	    // Reads never create nodes, so an unknown path returns null instead of growing the tree.
	    nd = getProperNode( p, false );
	    // On a miss, retries with the prefix cut from its first delimiter on, if it has one.
	    if( nd == null && p.indexOf( TConst.registryDelim ) >= 0 ) {
		nd = getProperNode
		    ( p.substring( p.indexOf( TConst.registryDelim ), 
				   p.length() ), false );
	    }
	}
	if( nd != null ) {
	    return nd.getValue( n );
	} else {
	    return null;
	}
    }

    public Lock getLock( String composite ) {
	String p  = getPrefix( composite );
	String n  = getSuffix( composite );
	RegistryNode nd;
	// Only the path walk and node creation hold the manager's monitor; any wait inside the node's
	// getLock happens outside it, so other keys stay reachable.
	synchronized( this ) {
	    nd = getProperNode( p, true ); // create nodes if not found
	}
	Lock l = null;
	l = nd.getLock( n );
	return l;
    }

    public synchronized void setValue( Lock l, String composite, Serializable obj ) {
	String p  = getPrefix( composite );
	String n  = getSuffix( composite );
	RegistryNode nd = getProperNode( p, true ); // create nodes if not found
	nd.setValue( l, n, obj );
    }

    public void setValue( String composite, Serializable obj ) {
	String p  = getPrefix( composite );
	String n  = getSuffix( composite );
	RegistryNode nd;
	synchronized( this ) {
	    nd = getProperNode( p, true ); // create nodes if not found
	}
	// A null node means a segment of the prefix already holds a plain value, as when "aDb" is set
	// after "a" was set to a string; the process then exits.
	if( nd == null ) {
	    System.out.println( "ERROR: Node not found.\nThere is likely an error in the properties file related to a parent \nin <"+p+">" );
	    System.exit(-1);
	}
	nd.setValue( n, obj );
    }

    public synchronized Serializable getValue( Lock l, String composite ) {
	String p  = getPrefix( composite );
	String n  = getSuffix( composite );
	// There is no null check here: the path must already exist, which a getLock on the same key
	// ensures.
	return getProperNode( p, false ).getValue( l, n );
    }

    public synchronized void releaseLock( Lock l, String composite ) {
	String p  = getPrefix( composite );
	String n  = getSuffix( composite );
	getProperNode( p, false ).releaseLock( l, n );
    }

    private void loadPropertiesFile( String fName )
	throws FileNotFoundException {
	try {
	    Properties props = new Properties();
	    FileInputStream p = new FileInputStream( fName );
	    props.load( p );
	    p.close();
	    Enumeration e = props.propertyNames();
	    String tmp = null;
	    while( e.hasMoreElements() ) {
		tmp = e.nextElement().toString();
		setValue( tmp, props.getProperty( tmp ) );
	    }
	} catch( IOException i ) {
	    // A missing file is passed to the caller; any other read error ends the process.
	    if( i instanceof FileNotFoundException ) {
		throw (FileNotFoundException)i;
	    } else {
		i.printStackTrace();
		System.err.println( "IO problem during registry file load." );
		System.exit( -1 );
	    }
	}
    }

    private void loadPropertiesFromJar( String propsSource )
	throws FileNotFoundException {
	try {
	    int idx = propsSource.indexOf( ".jar!/" );
	    // For "jar:file:/x/conf.jar!/reg.properties", idx points at ".jar!/" and idx+4 ends just
	    // after ".jar", giving the jar path "/x/conf.jar" and the entry "reg.properties".
	    String propsJar = propsSource.substring( "jar:file:".length(), idx+4 );
	    String entryName = propsSource.substring( idx+".jar!/".length() );
	    JarResources j = new JarResources( propsJar );
	    ZipEntry ze = j.mJF.getEntry( entryName );
	    InputStream ins = j.mJF.getInputStream( ze );
	    Properties  props = new Properties();
	    props.load( ins );
	    ins.close();
	    Enumeration e = props.propertyNames();
	    String tmp = null;
	    while( e.hasMoreElements() ) {
		tmp = e.nextElement().toString();
		setValue( tmp, props.getProperty( tmp ) );
	    }
	} catch( IOException i ) {
	    if( i instanceof FileNotFoundException ) {
		throw (FileNotFoundException)i;
	    } else {
		i.printStackTrace();
		System.err.println( "IO problem during registry file load." );
		System.exit( -1 );
	    }
	}
    }

}
