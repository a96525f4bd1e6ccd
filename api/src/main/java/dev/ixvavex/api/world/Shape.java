package dev.ixvavex.api.world;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.protocol.TehoProtocol;

import java.util.ArrayList;
import java.util.List;

/** A region or line drawn in the world. */
public final class Shape {

    /** Most points a shape may carry; adding more throws. */
    public static final int MAX_POINTS = 1024;

    private final dev.ixvavex.api.protocol.Shape wire;

    private Shape(final dev.ixvavex.api.protocol.Shape wire) {
        this.wire = wire;
    }

    /** A box spanning the two corners. */
    public static Builder cuboid(final String id, final double x1, final double y1, final double z1,
                                 final double x2, final double y2, final double z2) {
        // Min/max per axis makes the first point the low corner. For example, (5,0,-2) and (1,3,4)
        // become (1,0,-2) and (5,3,4).
        return new Builder(id, TehoProtocol.SHAPE_CUBOID)
                .point(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2))
                .point(Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
    }

    /** A polyline through the points added in order. */
    public static Builder line(final String id) {
        return new Builder(id, TehoProtocol.SHAPE_LINE);
    }

    /** A sphere around the given centre. */
    public static Builder sphere(final String id, final double x, final double y, final double z, final double radius) {
        final Builder builder = new Builder(id, TehoProtocol.SHAPE_SPHERE).point(x, y, z);
        // A negative radius is clamped to 0 after conversion.
        builder.radius = Math.max(0, Units.centi(radius));
        return builder;
    }

    /** A cylinder at the given point with the given radius and height. */
    public static Builder cylinder(final String id, final double x, final double y, final double z,
                                   final double radius, final double height) {
        final Builder builder = new Builder(id, TehoProtocol.SHAPE_CYLINDER).point(x, y, z);
        builder.radius = Math.max(0, Units.centi(radius));
        builder.height = Math.max(0, Units.centi(height));
        return builder;
    }

    /** An extruded polygon standing on {@code floorY} with the given height. */
    public static Builder polygon(final String id, final double floorY, final double height) {
        final Builder builder = new Builder(id, TehoProtocol.SHAPE_POLYGON);
        builder.height = Math.max(0, Units.centi(height));
        // Floor is not clamped and may be negative.
        builder.floor = Units.centi(floorY);
        return builder;
    }

    /** Which shape this is. */
    public String id() {
        return this.wire.id;
    }

    /** The wire form. */
    public dev.ixvavex.api.protocol.Shape wire() {
        return this.wire;
    }

    /** Builds a {@link Shape}; every unset field takes a default. */
    public static final class Builder {
        private final String id;
        /**
         * Kind codes as set by the factories: 0 cuboid, 1 line, 2 sphere, 3 cylinder, 4 polygon.
         */
        private final int kind;
        private final List<Integer> points = new ArrayList<>();
        private int radius;
        private int height;
        private int floor;
        private int argb = 0xFF4DA9FF;
        private int fill;
        private int width = 20;
        private boolean throughWalls;
        private String label = "";
        private String dimension = "";
        private int ttlMs;

        private Builder(final String id, final int kind) {
            this.id = Units.require(id, "shape id");
            this.kind = kind;
        }

        /** Adds a vertex; order matters for a line. */
        public Builder point(final double x, final double y, final double z) {
            // The list holds three ints per vertex, so size / 3 is the vertex count. The check
            // runs before adding, so vertex 1024 is accepted and vertex 1025 throws.
            if (this.points.size() / 3 >= MAX_POINTS) {
                throw new IllegalArgumentException("a shape holds at most " + MAX_POINTS + " points");
            }
            this.points.add(Units.centi(x));
            this.points.add(Units.centi(y));
            this.points.add(Units.centi(z));
            return this;
        }

        /** A polygon corner, at the polygon's own floor height. */
        public Builder corner(final double x, final double z) {
            // Floor is converted back to blocks and then converted again by point(). Floor is 0
            // for every kind except a polygon.
            return point(x, Units.blocks(this.floor), z);
        }

        /** Line colour as 0xAARRGGBB. */
        public Builder color(final int argb) {
            this.argb = Units.argb(argb);
            return this;
        }

        /** Fill tint as 0xAARRGGBB. */
        public Builder fill(final int argb) {
            this.fill = argb;
            return this;
        }

        /** Line width in pixels. */
        public Builder lineWidth(final double pixels) {
            // The 5..1000 bounds apply to the Units.percent result; default 20 uses the same
            // units.
            this.width = Math.max(5, Math.min(1000, Units.percent(pixels)));
            return this;
        }

        /** Whether the shape draws through walls instead of hiding behind them. */
        public Builder throughWalls(final boolean throughWalls) {
            this.throughWalls = throughWalls;
            return this;
        }

        /** A label for the shape. */
        public Builder label(final String label) {
            this.label = label == null ? "" : label;
            return this;
        }

        /** Limit the shape to one dimension. */
        public Builder dimension(final String dimension) {
            this.dimension = dimension == null ? "" : dimension;
            return this;
        }

        /** Milliseconds until the shape disappears on its own. */
        public Builder ttl(final long millis) {
            this.ttlMs = Units.millis(millis);
            return this;
        }

        /** Finalizes the builder into a {@link Shape}. */
        public Shape build() {
            // Minimum vertices: polygon 3, cuboid and line 2, sphere and cylinder 1. A cuboid
            // always meets this from its factory.
            final int needed = this.kind == TehoProtocol.SHAPE_POLYGON ? 3 : (this.kind == TehoProtocol.SHAPE_CUBOID || this.kind == TehoProtocol.SHAPE_LINE ? 2 : 1);
            if (this.points.size() / 3 < needed) {
                throw new IllegalStateException("shape " + this.id + " needs at least " + needed + " points");
            }
            // Floor is not passed on; it reaches the wire only as the y of each corner.
            return new Shape(new dev.ixvavex.api.protocol.Shape(
                    this.id, this.kind, this.points, this.radius, this.height,
                    this.argb, this.fill, this.width, this.throughWalls,
                    this.label, this.dimension, this.ttlMs));
        }
    }
}
