/*
 * Message naming the surface instance to close by its string id, written as field 1. Decoding
 * skips unknown fields and yields an empty id if field 1 never appears.
 */
package dev.ixvavex.api.protocol;

/** Closes a surface instance. */
public final class UiClose implements Message {
    public final String id;

    public UiClose(String id) { this.id = id == null ? "" : id; }

    @Override public int type() { return TehoProtocol.UI_CLOSE; }

    @Override public void write(WireWriter out) {
        out.string(1, id);
    }

    static UiClose read(WireReader in) {
        String id = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip();
            }
        }
        return new UiClose(id);
    }

    @Override public String toString() { return "UiClose{id=" + id + "}"; }
}
