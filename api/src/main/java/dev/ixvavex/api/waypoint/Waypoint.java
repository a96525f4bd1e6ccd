package dev.ixvavex.api.waypoint;

/**
 * A marker the player's client shows at a block position. Pass to {@link WaypointsApi#set}.
 */
public final class Waypoint {

    private final String id;
    private final String name;
    private final int x;
    private final int y;
    private final int z;
    private final String dimension;
    private final int color;
    private final boolean focus;

    private Waypoint(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.x = builder.x;
        this.y = builder.y;
        this.z = builder.z;
        this.dimension = builder.dimension;
        this.color = builder.color;
        this.focus = builder.focus;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public String id() { return id; }

    public String name() { return name; }

    public int x() { return x; }

    public int y() { return y; }

    public int z() { return z; }

    /** The dimension it belongs to; may be empty. */
    public String dimension() { return dimension; }

    /** Tint, 24-bit RGB. */
    public int color() { return color; }

    /** Whether the client focuses it when it is first set. */
    public boolean focus() { return focus; }

    /** Builds a waypoint. The {@code id} is required. */
    public static final class Builder {
        private final String id;
        private String name = "";
        private int x;
        private int y;
        private int z;
        private String dimension = "";
        private int color;
        private boolean focus;

        private Builder(String id) {
            if (id == null || id.isEmpty()) {
                throw new IllegalArgumentException("waypoint id is required");
            }
            this.id = id;
        }

        /** The block position. */
        public Builder at(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public Builder dimension(String dimension) {
            this.dimension = dimension == null ? "" : dimension;
            return this;
        }

        public Builder name(String name) {
            this.name = name == null ? "" : name;
            return this;
        }

        /** The tint as 24-bit RGB; higher bits are dropped. */
        public Builder color(int rgb) {
            this.color = rgb & 0xFFFFFF;
            return this;
        }

        public Builder focus(boolean focus) {
            this.focus = focus;
            return this;
        }

        public Waypoint build() {
            return new Waypoint(this);
        }
    }
}
