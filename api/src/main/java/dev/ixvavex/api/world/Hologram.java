package dev.ixvavex.api.world;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.asset.Asset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Floating text, or an image, hovering over the world. */
public final class Hologram {

    /** A hologram carries at most this many lines. */
    public static final int MAX_LINES = 16;

    private final dev.ixvavex.api.protocol.Hologram wire;
    /**
     * Kept beside the wire because the wire receives only the image hash, not the asset.
     */
    private final Asset image;

    private Hologram(final dev.ixvavex.api.protocol.Hologram wire, final Asset image) {
        this.wire = wire;
        this.image = image;
    }

    /** A hologram anchored to a world position. */
    public static Builder at(final String id, final double x, final double y, final double z) {
        final Builder builder = new Builder(id);
        builder.x = Units.centi(x);
        builder.y = Units.centi(y);
        builder.z = Units.centi(z);
        return builder;
    }

    /** A hologram that rides above an entity. */
    public static Builder above(final String id, final UUID entity) {
        final Builder builder = new Builder(id);
        // x, y and z stay 0 and at() leaves entity "", so each factory fills only one anchor.
        builder.entity = Units.id(entity);
        return builder;
    }

    /** Which hologram this is. */
    public String id() {
        return this.wire.id;
    }

    /** The image the hologram displays, or {@code null} when none was set. */
    public Asset image() {
        return this.image;
    }

    /** The wire form. */
    public dev.ixvavex.api.protocol.Hologram wire() {
        return this.wire;
    }

    /** Builds a {@link Hologram}; every unset field takes a default. */
    public static final class Builder {
        private final String id;
        private int x;
        private int y;
        private int z;
        private String entity = "";
        private final List<String> lines = new ArrayList<>();
        private String item = "";
        private Asset image;
        private int scale = 100;
        /**
         * Default plate is black with alpha 0x40, i.e. 64 of 255, about 25% opaque.
         */
        private int background = 0x40000000;
        private boolean clickable;
        private boolean throughWalls;
        private String dimension = "";
        private int ttlMs;
        private int range = 48;

        private Builder(final String id) {
            this.id = Units.require(id, "hologram id");
        }

        /** The text lines, top to bottom. At most {@link #MAX_LINES} are kept; the rest are dropped. */
        public Builder lines(final String... lines) {
            // A null array throws from Arrays.asList; null elements become "" below.
            return lines(Arrays.asList(lines));
        }

        /** The text lines, top to bottom. At most {@link #MAX_LINES} are kept; the rest are dropped. */
        public Builder lines(final List<String> lines) {
            // Replaces all earlier lines, including those added with line(). With 20 inputs, the
            // first 16 are kept and the last 4 are silently dropped.
            this.lines.clear();
            for (final String line : lines) {
                if (this.lines.size() < MAX_LINES) {
                    this.lines.add(line == null ? "" : line);
                }
            }
            return this;
        }

        /** Appends one line of text. */
        public Builder line(final String line) {
            // Once 16 lines are held, further calls are silently ignored rather than throwing.
            if (this.lines.size() < MAX_LINES) {
                this.lines.add(line == null ? "" : line);
            }
            return this;
        }

        /** A registry item shown by the hologram. */
        public Builder item(final String item) {
            this.item = Units.item(item);
            return this;
        }

        /** An image shown by the hologram; it must be a PNG asset. */
        public Builder image(final Asset image) {
            // Null is accepted and clears a previously set image.
            if (image != null && image.kind() != Asset.Kind.PNG) {
                throw new IllegalArgumentException("hologram images must be PNG assets");
            }
            this.image = image;
            return this;
        }

        /** Text scale as a percentage of normal size, clamped to 10..1000. */
        public Builder scale(final double scale) {
            // The 10..1000 bounds apply to the Units.percent result; default 100.
            this.scale = Math.max(10, Math.min(1000, Units.percent(scale)));
            return this;
        }

        /** The plate behind the text as 0xAARRGGBB. */
        public Builder background(final int argb) {
            this.background = argb;
            return this;
        }

        /** Whether the hologram can be clicked. */
        public Builder clickable(final boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        /** Whether the hologram draws through walls instead of hiding behind them. */
        public Builder throughWalls(final boolean throughWalls) {
            this.throughWalls = throughWalls;
            return this;
        }

        /** Limit the hologram to one dimension. */
        public Builder dimension(final String dimension) {
            this.dimension = dimension == null ? "" : dimension;
            return this;
        }

        /** Milliseconds until the hologram disappears on its own. */
        public Builder ttl(final long millis) {
            this.ttlMs = Units.millis(millis);
            return this;
        }

        /** How far away the hologram still renders, clamped to 4..256 blocks. */
        public Builder range(final int blocks) {
            // Default 48 blocks lies inside the 4..256 clamp.
            this.range = Math.max(4, Math.min(256, blocks));
            return this;
        }

        /** Finalizes the builder into a {@link Hologram}. */
        public Hologram build() {
            // With no image an empty hash is sent rather than null.
            final byte[] hash = this.image == null ? new byte[0] : this.image.hash();
            return new Hologram(new dev.ixvavex.api.protocol.Hologram(
                    this.id, this.x, this.y, this.z, this.entity,
                    this.lines, this.item, hash, this.scale, this.background,
                    this.clickable, this.throughWalls, this.dimension, this.ttlMs,
                    this.range), this.image);
        }
    }
}
