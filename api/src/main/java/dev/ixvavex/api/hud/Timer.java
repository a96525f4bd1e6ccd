/*
 * Immutable description of one client timer in countdown or stopwatch mode. The two factories set
 * a non-negative starting millisecond value. paused() and color() return new copies with one field
 * changed, and every path runs through the private constructor's checks.
 */
package dev.ixvavex.api.hud;

/** A countdown or stopwatch shown by the client. */
public final class Timer {

    public enum Mode {
        COUNTDOWN, STOPWATCH
    }

    private final String id;
    private final String label;
    private final Mode mode;
    private final long millis;
    private final boolean paused;
    private final int color;

    private Timer(String id, String label, Mode mode, long millis, boolean paused, int color) {
        // Checked in the constructor, so both factories and both copying methods reject a null or
        // empty id.
        if (id == null || id.isEmpty()) throw new IllegalArgumentException("timer id is required");
        this.id = id;
        this.label = label == null ? "" : label;
        this.mode = mode;
        this.millis = millis;
        this.paused = paused;
        // Keeps only the RGB bits, so color(0x80FF0000) stores 0xFF0000.
        this.color = color & 0xFFFFFF;
    }

    /** A countdown from {@code remainingMs}. */
    public static Timer countdown(String id, String label, long remainingMs) {
        // Negative remaining time is clamped to 0; new timers start running, with color 0.
        return new Timer(id, label, Mode.COUNTDOWN, Math.max(0, remainingMs), false, 0);
    }

    /** A stopwatch showing {@code elapsedMs}. */
    public static Timer stopwatch(String id, String label, long elapsedMs) {
        return new Timer(id, label, Mode.STOPWATCH, Math.max(0, elapsedMs), false, 0);
    }

    public Timer paused(boolean paused) {
        // Returns a copy and leaves the receiver unchanged.
        return new Timer(id, label, mode, millis, paused, color);
    }

    public Timer color(int rgb) {
        return new Timer(id, label, mode, millis, paused, rgb);
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public Mode mode() {
        return mode;
    }

    public long millis() {
        return millis;
    }

    public boolean isPaused() {
        return paused;
    }

    public int color() {
        return color;
    }
}
