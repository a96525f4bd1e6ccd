/*
 * Message naming one waypoint id to remove, encoded as string field 1. read skips any other field
 * number and returns an empty id if field 1 never arrives, the same as a null passed to the
 * constructor.
 */
package dev.ixvavex.api.protocol;

/** Removes a waypoint by id. */
public final class WaypointRemove implements Message {
    public final String id;

    public WaypointRemove(String id) { this.id = id == null ? "" : id; }

    @Override public int type() { return TehoProtocol.WAYPOINT_REMOVE; }

    @Override public void write(WireWriter out) {
        out.string(1, id);
    }

    static WaypointRemove read(WireReader in) {
        String id = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip();
            }
        }
        return new WaypointRemove(id);
    }

    @Override public String toString() { return "WaypointRemove{id=" + id + "}"; }
}
