/*
 * Holds a file name split into directory path, base name and extension.
 */
package pridelia.tools.util;

public class FileStruct
{
  public String path;
  public String base;
  public String ext;
}
