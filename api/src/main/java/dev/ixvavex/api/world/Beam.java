package dev.ixvavex.api.world;

import dev.ixvavex.api.Units;

import java.util.UUID;

/** A vertical light column hovering over a point in the world. */
public final class Beam {

    /**
     * Built only through Builder; the wire object is the only state and is handed out as is by
     * wire().
     */
    private final dev.ixvavex.api.protocol.Beam wire;

    private Beam(final dev.ixvavex.api.protocol.Beam wire) {
        this.wire = wire;
    }

    /** A beam anchored to a world position. */
    public static Builder at(final String id, final double x, final double y, final double z) {
        final Builder builder = new Builder(id);
        builder.x = Units.centi(x);
        builder.y = Units.centi(y);
        builder.z = Units.centi(z);
        return builder;
    }

    /** A beam that rides on an entity. */
    public static Builder on(final String id, final UUID entity) {
        final Builder builder = new Builder(id);
        // x, y and z stay 0 here and entity stays "" in at(), so each factory fills only one of
        // position or entity.
        builder.entity = Units.id(entity);
        return builder;
    }

    /** Which beam this is. */
    public String id() {
        return this.wire.id;
    }

    /** The wire form. */
    public dev.ixvavex.api.protocol.Beam wire() {
        return this.wire;
    }

    /** Builds a {@link Beam}; every unset field takes a default. */
    public static final class Builder {
        private final String id;
        private int x;
        private int y;
        private int z;
        private String entity = "";
        /**
         * Default tint is fully opaque, alpha 0xFF.
         */
        private int argb = 0xFF4DA9FF;
        private int height = 256;
        private int width = 30;
        private boolean pulse;
        private String dimension = "";
        private int ttlMs;

        private Builder(final String id) {
            this.id = Units.require(id, "beam id");
        }

        /** Tint as 0xAARRGGBB. */
        public Builder color(final int argb) {
            this.argb = Units.argb(argb);
            return this;
        }

        /** Height in blocks, clamped to 1..1024. */
        public Builder height(final int blocks) {
            // Stored directly in blocks, unlike width; default 256 lies inside the 1..1024 clamp.
            this.height = Math.max(1, Math.min(1024, blocks));
            return this;
        }

        /** Column width in blocks. */
        public Builder width(final double blocks) {
            // The 5..400 bounds apply to the Units.centi result, not to the block count; the
            // default 30 is in those same units.
            this.width = Math.max(5, Math.min(400, Units.centi(blocks)));
            return this;
        }

        /** Whether the column pulses. */
        public Builder pulse(final boolean pulse) {
            this.pulse = pulse;
            return this;
        }

        /** Limit the beam to one dimension. */
        public Builder dimension(final String dimension) {
            this.dimension = dimension == null ? "" : dimension;
            return this;
        }

        /** Milliseconds until the beam disappears on its own. */
        public Builder ttl(final long millis) {
            this.ttlMs = Units.millis(millis);
            return this;
        }

        /** Finalizes the builder into a {@link Beam}. */
        public Beam build() {
            // Each call creates a new wire object, so one builder can build several beams.
            return new Beam(new dev.ixvavex.api.protocol.Beam(
                    this.id, this.x, this.y, this.z, this.entity,
                    this.argb, this.height, this.width, this.pulse,
                    this.dimension, this.ttlMs));
        }
    }
}
