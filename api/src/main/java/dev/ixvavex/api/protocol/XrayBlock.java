/*
 * Pairs an id string with a 32-bit colour, written as a field-1 string and a field-2 fixed32; read
 * takes fields in any order, defaults to an empty id and zero colour, and skips anything else.
 */
package dev.ixvavex.api.protocol;

public final class XrayBlock {
    public final String id;
    public final int color;

    public XrayBlock(String id, int color) {
        this.id = id != null ? id : "";
        this.color = color;
    }

    public void write(WireWriter out) {
        out.string(1, id);
        out.fixed32(2, color);
    }

    public static XrayBlock read(WireReader in) {
        String id = "";
        int color = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                // readFixed32 checks the wire type, so a colour sent as a varint throws
                // ProtocolException instead of being skipped.
                case 2: color = in.readFixed32(); break;
                default: in.skip();
            }
        }
        return new XrayBlock(id, color);
    }

    @Override public String toString() {
        return "XrayBlock{id=" + id
                + ", color=" + Integer.toHexString(color)
                + "}";
    }
}
