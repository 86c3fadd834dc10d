package BrideRio;

/**
 * Callback interface for sending data to interested parties
 */
public interface Callback {
    /**
     * Called when data gets received
     * @param buffer    A byte array for the received data
     */
    public void receivedEvent(byte[] buffer);

    /**
     * Called when an error has been received
     * @param buffer    A byte array describing the error
     */
    public void receivedError(byte[] buffer);
}
