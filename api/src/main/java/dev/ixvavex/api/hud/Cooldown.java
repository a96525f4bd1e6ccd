/*
 * Holds the settings of one cooldown pill as an immutable value that only its nested builder
 * fills. builder() fixes the id and duration, and the optional setters add a label, an item and a
 * tint. build() copies all five values into the outer class, whose getters expose them.
 */
package dev.ixvavex.api.hud;

/**
 * One server-controlled cooldown pill, started through {@link HudApi#cooldown}.
 */
public final class Cooldown {

    private final String id;
    private final String label;
    private final long durationMs;
    private final String item;
    private final int color;

    private Cooldown(Builder builder) {
        this.id = builder.id;
        this.label = builder.label;
        this.durationMs = builder.durationMs;
        this.item = builder.item;
        this.color = builder.color;
    }

    public static Builder builder(String id, long durationMs) {
        return new Builder(id, durationMs);
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public long durationMs() {
        return durationMs;
    }

    public String item() {
        return item;
    }

    public int color() {
        return color;
    }

    public static final class Builder {
        private final String id;
        private final long durationMs;
        private String label = "";
        private String item = "";
        private int color;

        private Builder(String id, long durationMs) {
            // Null or empty ids fail here, when builder() is called, before any setter runs.
            if (id == null || id.isEmpty()) throw new IllegalArgumentException("cooldown id is required");
            this.id = id;
            // Negative durations become 0; zero and positive ones are kept as given.
            this.durationMs = Math.max(0, durationMs);
        }

        public Builder label(String label) {
            this.label = label == null ? "" : label;
            return this;
        }

        public Builder item(String item) {
            if (item == null || item.isEmpty()) this.item = "";
            else this.item = item.indexOf(':') < 0 ? "minecraft:" + item : item;
            return this;
        }

        /** Optional pill tint, {@code 0xRRGGBB}. */
        public Builder color(int rgb) {
            // Masks off the top byte, so 0xFF112233 is stored as 0x112233; if color() is never
            // called the value stays 0.
            this.color = rgb & 0xFFFFFF;
            return this;
        }

        public Cooldown build() {
            // Copies the builder's fields, so later setter calls on the same builder don't change
            // this Cooldown.
            return new Cooldown(this);
        }
    }
}
