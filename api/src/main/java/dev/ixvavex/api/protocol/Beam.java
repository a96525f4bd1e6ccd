/*
 * Carries a beam effect, placed either at x/y/z or on an entity, as one immutable message. write
 * emits fields 1 to 11 and read accepts them in any order, so both methods must use the same field
 * numbers. The constructor turns null strings into empty ones, and read starts from those same
 * defaults, so an absent field and an empty one decode alike.
 */
package dev.ixvavex.api.protocol;

/** Beam effect anchored to an entity or to x/y/z. */
public final class Beam implements Message {
    public final String id, entity, dimension; public final int x, y, z, color, height, width, ttlMs; public final boolean pulse;
    public Beam(String id, int x, int y, int z, String entity, int color, int height, int width, boolean pulse, String dimension, int ttlMs) {
        this.id = id == null ? "" : id; this.x = x; this.y = y; this.z = z;
        this.entity = entity == null ? "" : entity; this.color = color; this.height = height; this.width = width;
        this.pulse = pulse; this.dimension = dimension == null ? "" : dimension; this.ttlMs = ttlMs;
    }
    @Override public int type() { return TehoProtocol.BEAM; }
    /**
     * Coordinates go out with sint and the sizes and lifetime with uint. Color goes out as
     * fixed32, and toString prints it in hex.
     */
    @Override public void write(WireWriter w) { w.string(1, id); w.sint(2, x); w.sint(3, y); w.sint(4, z); w.string(5, entity); w.fixed32(6, color); w.uint(7, height); w.uint(8, width); w.bool(9, pulse); w.string(10, dimension); w.uint(11, ttlMs); }
    static Beam read(WireReader r) {
        String id = "", entity = "", dim = ""; int x = 0, y = 0, z = 0, color = 0, h = 0, wd = 0, ttl = 0; boolean pulse = false;
        while (r.hasNext()) { switch (r.nextField()) {
            case 1: id = r.readString(TehoProtocol.MAX_STRING); break; case 2: x = r.readSint(); break; case 3: y = r.readSint(); break;
            case 4: z = r.readSint(); break; case 5: entity = r.readString(TehoProtocol.MAX_STRING); break; case 6: color = r.readFixed32(); break;
            case 7: h = r.readUint(); break; case 8: wd = r.readUint(); break; case 9: pulse = r.readBool(); break;
            // Unknown field numbers are skipped, so extra fields are dropped rather than rejected.
            // A repeated field keeps its last value.
            case 10: dim = r.readString(TehoProtocol.MAX_STRING); break; case 11: ttl = r.readUint(); break; default: r.skip(); } }
        return new Beam(id, x, y, z, entity, color, h, wd, pulse, dim, ttl);
    }
    @Override public String toString() { return "Beam{id=" + id + ", x=" + x + ", y=" + y + ", z=" + z + ", entity=" + entity + ", color=" + Integer.toHexString(color) + ", height=" + height + ", width=" + width + ", pulse=" + pulse + ", dimension=" + dimension + ", ttlMs=" + ttlMs + '}'; }
}
