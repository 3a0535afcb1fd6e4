package pridelia.tools.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.StringTokenizer;

import pridelia.api.PlanDesc;
import pridelia.api.PlanImage;
import pridelia.api.PlanNotFoundException;
import pridelia.api.PrideliaException;
import pridelia.api.PrideliaSystem;
import pridelia.api.PrideliaUtil;
import pridelia.executor.pool.PErr;

/**
 * Facilities for loading plan image files.
 */
public class ImageLoader
{
    /**
     * Check a file name to see if it is a plan literal file.
     * @param fileName Name to be checked.
     * @return True if fileName identifies a plan literal file.
     */
    public static boolean isPlanSourceFile( String fileName )
    {
	// Needs more than five characters, so a bare ".plan" is not a source file; a null name throws
	// NullPointerException.
	return (
	    fileName.length() > 5 ?
	    fileName.substring( fileName.length() - 5, fileName.length() ).
	    equals( ".plan" ) :
	    false
	    );
    }

    /**
     * Check a file name to see if it is a plan image file.
     * @param fileName Name to be checked.
     * @return True if fileName identifies a plan image file.
     */
    public static boolean isPlanImageFile( String fileName )
    {
	// Same rule as isPlanSourceFile, for the ".pobj" suffix.
	return (
	    fileName.length() > 5 ?
	    fileName.substring( fileName.length() - 5, fileName.length() ).
	    equals( ".pobj" ) :
	    false
	    );
    }

    /**
     * Write a serialized plan image file from a given source image.
     * @param fileName Name of file to be written.
     * @param image Image to serialize to file.
     */
    protected static void writeImage( String fileName, PlanImage image )
    {
	try {
	    FileOutputStream fileStream = new FileOutputStream( fileName );
	    ObjectOutputStream objectStream =
		new ObjectOutputStream( fileStream );
	    
	    objectStream.writeObject( image );

	    objectStream.close();
	    fileStream.close();
	}
	catch ( Exception e ){
	    PErr.fatal(
		new PrideliaException( e, "Plan image I/O error" ),
		"Could not write image to filesystem." );
	}
    }

    /**
     * Helper method to attempt to load a plan image file
     * @param fileName Object file name
     * @return Plan image loaded from file, null if not found
     */
    public static PlanImage loadImageFromFilesystem( String fileName )
    {
	PlanImage image = null;
	FileInputStream fileStream = null;
	try {
	    fileStream = new FileInputStream( fileName );
	    ObjectInputStream objectStream =
		new ObjectInputStream( fileStream );
	    
	    // Any failure, including a missing file, a failed cast or a class mismatch, returns null,
	    // so the caller falls back to compiling from source.
	    image = (PlanImage)objectStream.readObject();
	}
	catch ( Exception e ){
	    // Missing or unreadable image: report as not found.
	    image = null;
	}
	finally {
	    if ( fileStream != null ){
		try {
		    fileStream.close();
		}
		catch ( Exception e ){
		    // Ignore close failure.
		}
	    }
	}

	return image;
    }


    /**
     * Helper method to load a plan image file by compiling from source
     * code.
     * @param planFile Source code file name
     * @param system PrideliaSystem
     * @return Plan image built from the compiled source
     * @throws Exception
     */
    public static PlanImage compileImageFromFile(
	String planFile, PrideliaSystem system ) throws Exception
    {
	PlanDesc desc = PrideliaSystem.getCompiler().compileFile( planFile );
	return PrideliaSystem.getExecutor().makeImage( desc );
    }
    /**
     * Cannonicalize a file name into a FileStruct
     * @param fileName File name to be cannonicalized
     * @return Struct identifying file's name and path
     */
    protected static FileStruct getFileStruct( String fileName )
    {
	FileStruct struct = null;
	if ( fileName != null ){
	    String remainder = fileName;
	    
	    // Both separators count, so "a/b\\c.plan" gives path "a/b\\" and remainder "c.plan".
	    int lastIndexOf = Math.max( fileName.lastIndexOf( "\\" ),
					fileName.lastIndexOf( "/" ) );
	    
	    struct = new FileStruct();
	    // With no directory part the path is "./", so joining path and base still gives a usable
	    // relative name.
	    struct.path = "./";
	    
	    if ( lastIndexOf >= 0 ){
		remainder = remainder.substring(
		    lastIndexOf + 1, remainder.length() );
		struct.path = fileName.substring( 0, lastIndexOf + 1 );
	    }
	    
	    // Only the first two dot-separated parts are kept: "x.tar.pobj" gives base "x" and ext
	    // "tar", and ".plan" gives base "plan" with ext "". A name ending in a separator leaves no
	    // token, and nextToken throws NoSuchElementException.
	    StringTokenizer tokenizer = new StringTokenizer( remainder, "." );
	    
	    struct.base = tokenizer.nextToken();
	    if ( tokenizer.hasMoreTokens() ){
		struct.ext = tokenizer.nextToken();
	    }
	    else {
		struct.ext = "";
	    }
	}
	return struct;
    }

    /**
     * Load a plan image file
     * @param system PrideliaSystem
     * @param fileName Plan image file name
     * @param useCache Flag to use cache
     * @return Plan image
     *
     * @throws PlanNotFoundException
     * @throws PrideliaException
     */
    public static PlanImage loadImageFromFile(
	PrideliaSystem system, String fileName, boolean useCache )
	throws PlanNotFoundException, PrideliaException
    {
	PlanImage image = null;
	// getFileStruct returns null for a null name, so the next line then throws
	// NullPointerException.
	FileStruct fileStruct = getFileStruct( fileName );

	// Try looking for a plan image file...

	String imageFileName = (
	    fileStruct.path + fileStruct.base + ".pobj" );

	// The cache is read only for a bare name or a ".pobj" name. Any other extension always
	// compiles base + ".plan"; "dir/foo.plan" compiles "dir/foo.plan".
	if ( useCache && ( fileStruct.ext.equals( "" ) ||
			   fileStruct.ext.equals( "pobj" ) )
	){
	    image = loadImageFromFilesystem( imageFileName );
	    if ( ( image != null ) && PrideliaUtil.logLevelEq( 4 ) ){
		PrideliaUtil.log( 4, "Loaded plan image [" + imageFileName + "]" );
	    }
	}

	if ( image == null ){

	    // If not there, then try to compile a new
	    // one from the source code.

	    String planFileName = ( 
		fileStruct.path + fileStruct.base + ".plan" );
	    
	    if ( PrideliaUtil.logLevelEq( 4 ) ){
		PrideliaUtil.log(
		    4, "Compiling plan file [" + planFileName + "]" );
	    }
	    
	    try {
		image = compileImageFromFile( planFileName, system );
	    }
	    catch ( Exception e ){
		// Compile failures are wrapped with the source file name.
		throw new PrideliaException(
		    e, "Error compiling plan [" + planFileName + "]" );
	    }

	    // Newly compiled?  Then save image to filesystem...

	    if ( useCache ){
		// This runs even when the read above was skipped, so compiling "foo.plan" still writes
		// "foo.pobj" for a later bare-name load.
		if ( PrideliaUtil.logLevelEq( 4 ) ){
		    PrideliaUtil.log( 4,
				     "Writing plan image [" +
				     imageFileName + "]" );
		}
		// A write failure goes to PErr.fatal and does not reach this method's caller.
		writeImage( imageFileName, image );
	    }
	}

	return image;
    }
}
