/*
 * Wraps a protocol-level title record behind a fluent builder. of() takes the main line, and the
 * optional setters set the subtitle, animation, timing, color and scale. build() writes them, with
 * the animation's integer code, into one dev.ixvavex.api.protocol.Title, which wire() exposes.
 */
package dev.ixvavex.api.hud;

import dev.ixvavex.api.Units;

/**
 * A screen-center title flourish.
 */
public final class Title {

    public enum Animation {
        FADE(0), TYPEWRITER(1), SLIDE(2), POP(3);

        /**
         * Integer code for the animation, which build() writes into the wire record.
         */
        private final int wire;

        Animation(int wire) {
            this.wire = wire;
        }
    }

    private final dev.ixvavex.api.protocol.Title wire;

    private Title(dev.ixvavex.api.protocol.Title wire) {
        this.wire = wire;
    }

    /** Starts a flourish with the given main line. */
    public static Builder of(String title) {
        return new Builder(title);
    }

    public dev.ixvavex.api.protocol.Title wire() {
        return wire;
    }

    /** Builds a flourish; defaults are a moderate fade-in/fade-out. */
    public static final class Builder {
        private final String title;
        private String subtitle = "";
        private Animation animation = Animation.FADE;
        /**
         * Default timing is 250 ms in, 2500 ms shown and 400 ms out; times() overrides all three
         * at once.
         */
        private int fadeIn = 250;
        private int stay = 2500;
        private int fadeOut = 400;
        /**
         * Stays 0 until color() is called.
         */
        private int argb;
        private int scale = 100;

        private Builder(String title) {
            this.title = title == null ? "" : title;
        }

        public Builder subtitle(String subtitle) {
            this.subtitle = subtitle == null ? "" : subtitle;
            return this;
        }

        public Builder animation(Animation animation) {
            this.animation = animation == null ? Animation.FADE : animation;
            return this;
        }

        /** The fade-in, stay, and fade-out, in milliseconds. */
        public Builder times(long fadeInMs, long stayMs, long fadeOutMs) {
            // Each value goes through Units.millis and is then capped: fades at 10000 ms and the
            // stay at 60000 ms. For example, times(500, 90000, 500) keeps a stay of 60000.
            this.fadeIn = Math.min(10_000, Units.millis(fadeInMs));
            this.stay = Math.min(60_000, Units.millis(stayMs));
            this.fadeOut = Math.min(10_000, Units.millis(fadeOutMs));
            return this;
        }

        /** The main line's color. */
        public Builder color(int argb) {
            this.argb = Units.argb(argb);
            return this;
        }

        /** The scale in percent, clamped to 50-300. */
        public Builder scale(double scale) {
            // The Units.percent result is clamped to the range 50 to 300; the default is 100.
            this.scale = Math.max(50, Math.min(300, Units.percent(scale)));
            return this;
        }

        public Title build() {
            return new Title(new dev.ixvavex.api.protocol.Title(
                    title, subtitle, animation.wire, fadeIn, stay, fadeOut, argb, scale));
        }
    }
}
