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

    boolean hint(String id, String url, String sha1, long size, boolean required, String prompt);

    /** The outcome of the most recent hint. */
    State lastState();
}
