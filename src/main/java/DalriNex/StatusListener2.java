package DalriNex;

/**
 * Listener that reacts to status changes and failures.
 */
public interface StatusListener2 {

    /**
     * Called when the status changes.
     */
    void onStatus(int status);


    /**
     * Called when an error occurs.
     */
    void onFailure(int errorCode, String errorMessage);
}
