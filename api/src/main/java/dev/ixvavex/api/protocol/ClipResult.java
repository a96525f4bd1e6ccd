/*
 * Reports the outcome of a clip request, matched to its ClipMark by id. It carries a saved flag
 * plus either a url or an error text, on fields 1 to 4.
 */
package dev.ixvavex.api.protocol;

/** Replay-clip request result, identified by id. */
public final class ClipResult implements Message {
    public final String id; public final boolean saved; public final String url, error;
    public ClipResult(String id, boolean saved, String url, String error) {
        // Null url and error become empty strings, so a result without a url reads back the same
        // as one with an empty url.
        this.id = id == null ? "" : id; this.saved = saved; this.url = url == null ? "" : url; this.error = error == null ? "" : error;
    }
    @Override public int type() { return TehoProtocol.CLIP_RESULT; }
    @Override public void write(WireWriter w) { w.string(1, id); w.bool(2, saved); w.string(3, url); w.string(4, error); }
    static ClipResult read(WireReader r) {
        String id = "", url = "", err = ""; boolean ok = false;
        while (r.hasNext()) { switch (r.nextField()) {
            // read names the flag ok locally and passes it to the constructor's saved parameter.
            // Unknown fields are skipped.
            case 1: id = r.readString(TehoProtocol.MAX_STRING); break; case 2: ok = r.readBool(); break; case 3: url = r.readString(TehoProtocol.MAX_STRING); break; case 4: err = r.readString(TehoProtocol.MAX_STRING); break; default: r.skip(); } }
        return new ClipResult(id, ok, url, err);
    }
    @Override public String toString() { return "ClipResult{id=" + id + ", saved=" + saved + ", url=" + url + ", error=" + error + '}'; }
}
