package com.sun.media.jai.codec;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for Java Advanced Imaging's FileSeekableStream (JAI is not served by any registry):
 * a plain stream over a file, read whole by JAI.create("stream", ...).
 */
public class FileSeekableStream extends FileInputStream
{
   /**
    * This is a plain FileInputStream with no seeking, unlike JAI's FileSeekableStream, which is a
    * SeekableStream.
    */
   public FileSeekableStream(String name) throws IOException
   {
      super(name);
   }
}
