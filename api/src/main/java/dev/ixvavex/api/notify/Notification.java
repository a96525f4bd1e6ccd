package dev.ixvavex.api.notify;

/**
 * A notice for the player: a toast with a title, an optional body line, an accent
 * colour, a duration, and an optional sound.
 */
public final class Notification {

    private final String id;
    private final String title;
    private final String body;
    private final int accent;
    private final int durationMs;
    private final boolean sound;

    private Notification(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.body = builder.body;
        this.accent = builder.accent;
        this.durationMs = builder.durationMs;
        this.sound = builder.sound;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public String id() { return id; }

    public String title() { return title; }

    public String body() { return body; }

    /** Accent colour, 24-bit RGB. */
    public int accent() { return accent; }

    /** How long the toast stays, in milliseconds. */
    public int durationMs() { return durationMs; }

    /** Whether a sound plays with the toast. */
    public boolean sound() { return sound; }

    /** Builds a notification. The {@code id} is required. */
    public static final class Builder {
        private final String id;
        private String title = "";
        private String body = "";
        /**
         * By default the accent is 0, the duration is 0 ms and there is no sound.
         */
        private int accent;
        private int durationMs;
        private boolean sound;

        private Builder(String id) {
            if (id == null || id.isEmpty()) {
                throw new IllegalArgumentException("notification id is required");
            }
            this.id = id;
        }

        /** The title line. Required, must be non-empty. */
        public Builder title(String title) {
            this.title = title == null ? "" : title;
            return this;
        }

        /** The detail line shown under the title. Optional. */
        public Builder body(String body) {
            this.body = body == null ? "" : body;
            return this;
        }

        /** The accent colour as 24-bit RGB; higher bits are dropped. */
        public Builder accent(int rgb) {
            // Only the low 24 bits are kept, for example 0xFF336699 becomes 0x336699.
            this.accent = rgb & 0xFFFFFF;
            return this;
        }

        /** How long the toast stays, clamped to ≥ 0 ms. */
        public Builder duration(int milliseconds) {
            // A negative duration becomes 0, for example -500 becomes 0.
            this.durationMs = Math.max(0, milliseconds);
            return this;
        }

        /** Whether a sound plays with the toast. */
        public Builder sound(boolean sound) {
            this.sound = sound;
            return this;
        }

        public Notification build() {
            // The title is checked here, not in title(), because both the default and a null title
            // end up as "".
            if (title.isEmpty()) throw new IllegalArgumentException("notification title is required");
            return new Notification(this);
        }
    }
}
