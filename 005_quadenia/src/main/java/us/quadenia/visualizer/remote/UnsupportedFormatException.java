/*
 * Checked exception signalling an unsupported format, built with or without a message.
 */
package us.quadenia.visualizer.remote;

public class UnsupportedFormatException extends Exception {
    
    public UnsupportedFormatException() {
        super();
    }
    
    public UnsupportedFormatException(String msg) {
        super(msg);
    }
}
