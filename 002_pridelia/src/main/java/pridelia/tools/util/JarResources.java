/*
 * Builds a list of text resource names from either a JAR archive or a directory, chosen by the
 * name's suffix when the object is constructed. For a JAR, the archive stays open in mJF, and
 * getResource reads entry bytes from it on demand. Those bytes are cached in htJarContents under
 * the entry name. For a directory, mJF stays null, so getResource finds nothing to read and
 * returns null. getFileNames hands back the collected list.
 */
package pridelia.tools.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Utility class for JAR resources...
//
public final class JarResources
{
    public boolean debugOn = true;

    // Internal state:
    // Hashtable containing filenames + sizes:

    private Hashtable htSizes = new Hashtable();

    // Hashtable containing filenames + contents:
    //
    private Hashtable htJarContents = new Hashtable();

    // Jar filename:
    private String jarFileName;

    // Our directory file list...
    private Vector mFiles = new Vector();

    /**
     * Holds the open archive in JAR mode; it is null for directories or when opening fails.
     */
    public JarFile mJF = null;
    
    public JarResources( String jarFileName )
    {
	this.jarFileName = jarFileName;
	// jarFileName must be set before this call, because init branches on its suffix.
	init();
    }

    public byte[] getResource( String name ){
	byte[] data = (byte[])htJarContents.get( name );
	// On a cache miss, the whole entry is read and stored, so later calls skip the read; a missing
	// entry leaves the result null.
	if ( data == null && mJF != null ) {
	    try {
		ZipEntry ze = mJF.getEntry( name );
		if ( ze != null ) {
		    InputStream is = mJF.getInputStream( ze );
		    try {
			data = is.readAllBytes();
			htJarContents.put( name, data );
		    }
		    finally {
			is.close();
		    }
		}
	    }
	    catch ( Exception e ) {
		// Read failures are printed and null is returned.
		e.printStackTrace();
	    }
	}
	return data;
    }
    
    private void init()
    {
	// initialize for files vs. jar archive...
	//
	if ( jarFileName.endsWith( ".jar" )){
	    // The suffix test is case-sensitive, so a name ending in ".JAR" is handled as a directory.
	    initJar();
	}
	else {
	    initFile();
	}
    }
    
    private void initFile()
    {
	try {
	    File file = new File( jarFileName );
	    // A regular file leaves the list empty.
	    if ( file.isFile() ) return;
	    String [] files = file.list();
	    // list() returns null for a path that is not a directory, and the resulting exception
	    // lands in the catch below, leaving the list empty.
	    for ( int i = 0; i < files.length; i++ ) {
		// Paths are joined with a backslash; for example, "dir" and "a.txt" become "dir\a.txt".
		mFiles.addElement( jarFileName + "\\"  + files[i] );
	    }
	}
	catch ( Exception e ){
	    System.out.println( "jarFileName=" + jarFileName );
	    e.printStackTrace();
	}
    }
    
    private void initJar()
    {
        ZipEntry zipEntry = null;
        
	try {
	    mJF = new JarFile( jarFileName );
	}
        catch ( Exception e ) {
            System.out.println( "ERR read jar file ..." );
	    e.printStackTrace();
        }
        
        try {
            Enumeration e = mJF.entries();
	    
            while ( e.hasMoreElements() ) {
	        
		zipEntry = (ZipEntry)e.nextElement();
		
                // Only non-directory entries whose names end in ".txt" are kept.
                if ( zipEntry.isDirectory() ) {
                    continue;
                }
                String name = zipEntry.getName();
		
                if ( !name.endsWith( ".txt" ) ) {
                    continue;
                }
                mFiles.addElement( name );
            }
        }
        catch ( NullPointerException npe ) {
            // Jar file could not be opened above.
            System.out.println( "done." );
        }
        catch ( Exception ex ) {
	    ex.printStackTrace();
	    try {
		// Any other listing failure falls back to scanning an archive at a fixed path with the
		// same directory and ".txt" filter.
		FileInputStream fis
		    = new FileInputStream( "c:\\HeraclesApplet\\templ.jar" );
		BufferedInputStream bis = new BufferedInputStream( fis );
		ZipInputStream zis = new ZipInputStream( bis );
		
		while ( (zipEntry = zis.getNextEntry() ) != null ){
		    if ( zipEntry.isDirectory() ) {
			continue;
		    }
		    String name = zipEntry.getName();
		    if ( !name.endsWith( ".txt" ) ) {
			continue;
		    }
		    mFiles.addElement( name );
		}
	    }
	    catch ( Exception ex2 ){
		ex2.printStackTrace();
	    }
        }
    }

    public Vector getFileNames()
    {
	// Returns the internal Vector itself, so a caller's changes alter this object's list.
	return mFiles;
    }
    
    private String dumpZipEntry( ZipEntry ze )
    {
        // Builds one line: "d" or "f", a method label, the name, a tab and the size, with "/" plus
        // the compressed size added for deflated entries, such as "a.txt", a tab, then "120/80".
        StringBuffer sb = new StringBuffer();
	
        if ( ze.isDirectory() ) {
            sb.append("d ");
	}
        else {
            sb.append("f ");
	}
	
        if ( ze.getMethod() == ZipEntry.STORED ) {
            sb.append( "stored  " );
	}
        else {
            sb.append( "defalted " );
	}
	
        String name = ze.getName();
        sb.append( name );
        sb.append( "\t" );
        sb.append( "" + ze.getSize() );
        if ( ze.getMethod() == ZipEntry.DEFLATED ) {
            sb.append( "/" + ze.getCompressedSize() );
	}
	
        return( sb.toString() );
    }
}
