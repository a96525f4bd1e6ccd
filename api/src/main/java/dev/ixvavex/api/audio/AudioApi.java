package dev.ixvavex.api.audio;

/** Client-local audio controlled by the server. */
public interface AudioApi {
    /** Plays a sound. */
    boolean play(Sound sound);
    /** Stops sounds by id, fading out over {@code fadeOutMs}. */
    boolean stop(long fadeOutMs, String... ids);
    /**
     * Same as stop, applied to every sound this API plays.
     */
    boolean stopAll(long fadeOutMs);
}
