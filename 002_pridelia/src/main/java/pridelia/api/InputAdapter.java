package pridelia.api;

/**
 * An adapter that supports the insertion of data into Pridelia.
 */
public interface InputAdapter {

    public String getName();

    /**
     * Puts an object into Pridelia under the given transaction.
     */
    public void putObject(Transaction owner, StreamableDataObject object) throws PrideliaException;

    /**
     * Signals the end of the stream for the given transaction.
     */
    public void putEOS(Transaction owner) throws PrideliaException;

}
