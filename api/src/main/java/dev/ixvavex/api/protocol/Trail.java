package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A world-space polyline, keyed by player + label and bounded by a time-to-live. Points are
 * flattened {@code [x, y, z, …]} coordinates.
 */
public final class Trail implements Message {
    /** The segment key: a player name or a stable label. */
    public final String player;
    /** Flattened xyz coordinates, 3 per point. */
    public final List<Integer> points;
    /** RGB tint, 0xRRGGBB. */
    public final int color;
    /** Optional short label; may be empty. */
    public final String label;
    /** Time-to-live in milliseconds. */
    public final int ttlMs;
    /** Dimension name; may be empty. */
    public final String dimension;

    public Trail(String player, List<Integer> points, int color, String label, int ttlMs,
                 String dimension) {
        this.player = player == null ? "" : player;
        // points is copied and made read-only, and null becomes an empty list.
        this.points = points != null ? Collections.unmodifiableList(new ArrayList<>(points)) : Collections.<Integer>emptyList();
        this.color = color;
        this.label = label == null ? "" : label;
        this.ttlMs = ttlMs;
        this.dimension = dimension == null ? "" : dimension;
    }

    @Override public int type() { return TehoProtocol.TRAIL; }

    @Override public void write(WireWriter out) {
        out.string(1, player);
        // Each coordinate goes out as its own field 2 entry, in list order; read appends them in
        // arrival order, so the xyz triples stay in sequence.
        for (int v : points) out.sint(2, v);
        out.fixed32(3, color);
        out.string(4, label);
        // ttlMs is unsigned on the wire, while the coordinates use sint because world positions
        // can be negative.
        out.uint(5, ttlMs);
        out.string(6, dimension);
    }

    static Trail read(WireReader in) {
        // points starts as an empty mutable list, so a trail without field 2 decodes with no
        // points rather than null.
        String player = ""; List<Integer> points = new ArrayList<Integer>();
        int color = 0; String label = ""; int ttlMs = 0; String dimension = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: player = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: {
                    // 3072 values are 1024 xyz points; because 3072 is a multiple of 3, the cap
                    // never splits a point that the sender sent whole.
                    int v = in.readSint();
                    // Cap the point count so a flood of coordinate varints can't grow the list
                    // without bound; excess points are read (to advance) but not retained.
                    if (points.size() < TehoProtocol.MAX_POINTS) points.add(Integer.valueOf(v));
                    break;
                }
                case 3: color = in.readFixed32(); break;
                case 4: label = in.readString(TehoProtocol.MAX_STRING); break;
                case 5: ttlMs = in.readUint(); break;
                case 6: dimension = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip();
            }
        }
        return new Trail(player, points, color, label, ttlMs, dimension);
    }

    @Override public String toString() {
        return "Trail{player=" + player + ", points=" + points + ", color="
            + Integer.toHexString(color) + ", label=" + label + ", ttlMs=" + ttlMs
            + ", dimension=" + dimension + "}";
    }
}
