/*
 * Asks for a replay clip to be marked, covering beforeMs before and afterMs after the request. The
 * clip is tagged with an id and a title, and both are written as fields 1 to 4.
 */
package dev.ixvavex.api.protocol;

/** Request a marked replay-buffer clip. */
public final class ClipMark implements Message {
    public final String id, title; public final int beforeMs, afterMs;
    public ClipMark(String id, String title, int beforeMs, int afterMs) {
        this.id = id == null ? "" : id; this.title = title == null ? "" : title; this.beforeMs = beforeMs; this.afterMs = afterMs;
    }
    @Override public int type() { return TehoProtocol.CLIP_MARK; }
    /**
     * Field order here must match read: strings on 1 and 2, millisecond spans as uint on 3 and 4.
     */
    @Override public void write(WireWriter w) { w.string(1, id); w.string(2, title); w.uint(3, beforeMs); w.uint(4, afterMs); }
    static ClipMark read(WireReader r) {
        String id = "", title = ""; int beforeMs = 0, afterMs = 0;
        while (r.hasNext()) { switch (r.nextField()) {
            case 1: id = r.readString(TehoProtocol.MAX_STRING); break; case 2: title = r.readString(TehoProtocol.MAX_STRING); break; case 3: beforeMs = r.readUint(); break; case 4: afterMs = r.readUint(); break; default: r.skip(); } }
        return new ClipMark(id, title, beforeMs, afterMs);
    }
    @Override public String toString() { return "ClipMark{id=" + id + ", title=" + title + ", beforeMs=" + beforeMs + ", afterMs=" + afterMs + '}'; }
}
