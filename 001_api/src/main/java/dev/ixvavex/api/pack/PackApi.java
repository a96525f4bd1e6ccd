package dev.ixvavex.api.pack;

public interface PackApi {

    /**
     * Outcomes that lastState reports for the most recent hint.
     */
    enum State {
        CACHED,
        DOWNLOADED,
        FAILED,
        DECLINED
    }

    boolean hint(String assetHash, String url, String promptMessage, long uuidMost, boolean forced, String sha1);

    /** The outcome of the most recent hint. */
    State lastState();
}
