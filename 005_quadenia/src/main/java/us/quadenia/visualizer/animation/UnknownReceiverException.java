package us.quadenia.visualizer.animation;

/**
 * An UnknownRecieverException is throw when a remote receiver is not known by
 * the remote MessageProxy.
 */
public class UnknownReceiverException extends Exception {

    /**
     * Creates a new instance of UnknownRecieverException with the supplied
     * message.
     * @param msg Message that describes the details of the exception.
     */
    public UnknownReceiverException(String msg) {
        // Passes the message to Exception unchanged.
        super(msg);
    }
}
