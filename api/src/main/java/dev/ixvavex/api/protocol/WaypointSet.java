/*
 * Places or updates one waypoint with an id, a display name, integer coordinates, an optional
 * dimension, a tint and a focus flag. write emits fields 1 to 8, and read maps the same numbers
 * back. Any field not present keeps zero, false or empty, and numbers read doesn't know are
 * skipped.
 */
package dev.ixvavex.api.protocol;

/** Sets a waypoint, identified by id. */
public final class WaypointSet implements Message {
    public final String id;
    public final String name;
    public final int x;
    public final int y;
    public final int z;
    /** The dimension it belongs to; may be empty. */
    public final String dimension;
    /** RGB tint, {@code 0xRRGGBB}. */
    public final int color;
    /** Whether the waypoint is focused. */
    public final boolean focus;

    public WaypointSet(String id, String name, int x, int y, int z, String dimension, int color, boolean focus) {
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        this.x = x;
        this.y = y;
        this.z = z;
        this.dimension = dimension == null ? "" : dimension;
        this.color = color;
        this.focus = focus;
    }

    @Override public int type() { return TehoProtocol.WAYPOINT_SET; }

    @Override public void write(WireWriter out) {
        out.string(1, id);
        out.string(2, name);
        // Coordinates use the signed encoding, so a negative position such as x = -120 round-trips
        // through readSint as -120.
        out.sint(3, x);
        out.sint(4, y);
        out.sint(5, z);
        out.string(6, dimension);
        out.fixed32(7, color);
        out.bool(8, focus);
    }

    static WaypointSet read(WireReader in) {
        // With these defaults, a missing waypoint position decodes as 0, 0, 0 with color 0 and
        // focus false, and the constructor can't tell a missing field from one sent with those
        // values.
        String id = ""; String name = ""; int x = 0; int y = 0; int z = 0; String dimension = ""; int color = 0; boolean focus = false;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: name = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: x = in.readSint(); break;
                case 4: y = in.readSint(); break;
                case 5: z = in.readSint(); break;
                case 6: dimension = in.readString(TehoProtocol.MAX_STRING); break;
                case 7: color = in.readFixed32(); break;
                case 8: focus = in.readBool(); break;
                default: in.skip();
            }
        }
        return new WaypointSet(id, name, x, y, z, dimension, color, focus);
    }

    @Override public String toString() {
        // Color is printed in hex without padding, so 0x0000FF shows as ff.
        return "WaypointSet{id=" + id + ", name=" + name + ", x=" + x + ", y=" + y + ", z=" + z
            + ", dimension=" + dimension + ", color=" + Integer.toHexString(color) + ", focus=" + focus + "}";
    }
}
