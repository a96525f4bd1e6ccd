/*
 * Carries a request for the camera to follow a named player, with mode, distance and smoothing, as
 * fields 1 to 4 read back in any order.
 */
package dev.ixvavex.api.protocol;

/** Camera follow of a player. */
public final class CameraFollow implements Message {
    public final String player; public final int mode, distance; public final boolean smooth;
    /**
     * A null player becomes an empty string, which is also what read yields when field 1 is
     * absent.
     */
    public CameraFollow(String player, int mode, int distance, boolean smooth) { this.player = player == null ? "" : player; this.mode = mode; this.distance = distance; this.smooth = smooth; }
    @Override public int type() { return TehoProtocol.CAMERA_FOLLOW; }
    @Override public void write(WireWriter w) { w.string(1, player); w.uint(2, mode); w.uint(3, distance); w.bool(4, smooth); }
    static CameraFollow read(WireReader r) {
        String player = ""; int mode = 0, distance = 0; boolean smooth = false;
        while (r.hasNext()) { switch (r.nextField()) {
            // Unknown fields are skipped, and a repeated field keeps its last value.
            case 1: player = r.readString(TehoProtocol.MAX_STRING); break; case 2: mode = r.readUint(); break; case 3: distance = r.readUint(); break; case 4: smooth = r.readBool(); break; default: r.skip(); } }
        return new CameraFollow(player, mode, distance, smooth);
    }
    @Override public String toString() { return "CameraFollow{player=" + player + ", mode=" + mode + ", distance=" + distance + ", smooth=" + smooth + '}'; }
}
