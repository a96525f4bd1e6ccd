/*
 * Describes a drawable shape: an id, a kind code, a flat list of signed point values, radius,
 * height, two colors, a line width, a through-walls flag, a label, a dimension and a lifetime.
 * write emits twelve numbered fields, repeating field 3 once per point value. read rebuilds the
 * object, collecting field 3 entries in arrival order up to MAX_POINTS while each other field
 * keeps its last value.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Shape implements Message {
    public final String id;
    public final int kind;
    /**
     * The list holds plain ints with no grouping in this class, and write and read keep their
     * order.
     */
    public final List<Integer> points;
    public final int radius;
    public final int height;
    public final int color;
    public final int fill;
    public final int width;
    public final boolean throughWalls;
    public final String label;
    public final String dimension;
    public final int ttlMs;

    public Shape(String id, int kind, List<Integer> points, int radius, int height, int color, int fill, int width, boolean throughWalls, String label, String dimension, int ttlMs) {
        this.id = id == null ? "" : id;
        this.kind = kind;
        // points is copied and made unmodifiable, so the caller's list can change afterwards
        // without touching the shape.
        this.points = points == null ? Collections.<Integer>emptyList() : Collections.unmodifiableList(new ArrayList<Integer>(points));
        this.radius = radius;
        this.height = height;
        this.color = color;
        this.fill = fill;
        this.width = width;
        this.throughWalls = throughWalls;
        this.label = label == null ? "" : label;
        this.dimension = dimension == null ? "" : dimension;
        this.ttlMs = ttlMs;
    }

    @Override public int type() { return TehoProtocol.SHAPE; }

    @Override public void write(WireWriter out) {
        out.string(1, id);
        out.uint(2, kind);
        // Each value is its own field 3 entry written with sint, so read must use readSint. An
        // empty list writes no field 3 at all.
        for (int v : points) { out.sint(3, v); }
        out.uint(4, radius);
        out.uint(5, height);
        // color and fill go out as fixed32, matching readFixed32 in read, and toString prints them
        // in hex.
        out.fixed32(6, color);
        out.fixed32(7, fill);
        out.uint(8, width);
        out.bool(9, throughWalls);
        out.string(10, label);
        out.string(11, dimension);
        out.uint(12, ttlMs);
    }

    static Shape read(WireReader in) {
        String id = "";
        int kind = 0;
        List<Integer> points = new ArrayList<Integer>();
        int radius = 0;
        int height = 0;
        int color = 0;
        int fill = 0;
        int width = 0;
        boolean throughWalls = false;
        String label = "";
        String dimension = "";
        int ttlMs = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: kind = in.readUint(); break;
                // Values past MAX_POINTS are still read, so the stream stays aligned, but they are
                // dropped. With a cap of N, a shape sent with N+2 values decodes with the first N.
                case 3: { int v = in.readSint(); if (points.size() < TehoProtocol.MAX_POINTS) { points.add(v); } break; }
                case 4: radius = in.readUint(); break;
                case 5: height = in.readUint(); break;
                case 6: color = in.readFixed32(); break;
                case 7: fill = in.readFixed32(); break;
                case 8: width = in.readUint(); break;
                case 9: throughWalls = in.readBool(); break;
                case 10: label = in.readString(TehoProtocol.MAX_STRING); break;
                case 11: dimension = in.readString(TehoProtocol.MAX_STRING); break;
                case 12: ttlMs = in.readUint(); break;
                default: in.skip();
            }
        }
        return new Shape(id, kind, points, radius, height, color, fill, width, throughWalls, label, dimension, ttlMs);
    }

    @Override public String toString() {
        return "Shape{id=" + id + ", kind=" + kind + ", points=" + points + ", radius=" + radius + ", height=" + height + ", color=" + Integer.toHexString(color) + ", fill=" + Integer.toHexString(fill) + ", width=" + width + ", throughWalls=" + throughWalls + ", label=" + label + ", dimension=" + dimension + ", ttlMs=" + ttlMs + "}";
    }
}
