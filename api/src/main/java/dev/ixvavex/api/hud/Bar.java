/*
 * Wraps a protocol-level bar record behind a fluent builder. builder() captures the id, text and
 * progress, and the optional setters refine the color, style, lifetime and icon. build() packs
 * everything, including the style's integer wire code, into one dev.ixvavex.api.protocol.Bar,
 * which wire() hands out unchanged.
 */
package dev.ixvavex.api.hud;

import dev.ixvavex.api.Units;

/**
 * A generic progress bar, built with {@link #builder}.
 */
public final class Bar {

    public enum Style {
        SOLID(0), SEGMENTED(1), NOTCHED(2);

        /**
         * Integer code sent in place of the constant's name; build() reads it directly.
         */
        private final int wire;

        Style(int wire) {
            this.wire = wire;
        }
    }

    private final dev.ixvavex.api.protocol.Bar wire;

    private Bar(dev.ixvavex.api.protocol.Bar wire) {
        this.wire = wire;
    }

    public static Builder builder(String id, String text, double progress) {
        return new Builder(id, text, progress);
    }

    public String id() {
        return wire.id;
    }

    public dev.ixvavex.api.protocol.Bar wire() {
        return wire;
    }

    public static final class Builder {
        private final String id;
        private final String text;
        private final int progress;
        /**
         * The default color is fully opaque and is used unless color() replaces it.
         */
        private int argb = 0xFF4DA9FF;
        private Style style = Style.SOLID;
        private int ttlMs;
        private String item = "";

        private Builder(String id, String text, double progress) {
            this.id = Units.require(id, "bar id");
            this.text = text == null ? "" : text;
            // Stores progress in hundredths of a percent. The fraction is scaled by 10000,
            // rounded, then clamped, so 0.5 gives 5000, 1.3 gives 10000 and -0.2 gives 0.
            this.progress = (int) Math.max(0, Math.min(10000, Math.round(progress * 10000)));
        }

        public Builder color(int argb) {
            this.argb = Units.argb(argb);
            return this;
        }

        public Builder style(Style style) {
            this.style = style == null ? Style.SOLID : style;
            return this;
        }

        public Builder ttl(long millis) {
            this.ttlMs = Units.millis(millis);
            return this;
        }

        public Builder icon(String item) {
            this.item = Units.item(item);
            return this;
        }

        public Bar build() {
            // Each call builds a fresh wire record from the builder's current values, so the
            // builder can be changed and built again.
            return new Bar(new dev.ixvavex.api.protocol.Bar(id, text, progress, argb, style.wire, ttlMs, item));
        }
    }
}
