/*
 * Describes one sidebar row: id, text, value and item strings, a color, a progress number, a raw
 * asset byte block and a signed order. It is not a Message itself. SidebarSet writes each row into
 * a nested buffer and hands read a reader over those bytes.
 */
package dev.ixvavex.api.protocol;

public final class SidebarRow {
    public final String id;
    public final String text;
    public final String value;
    public final String item;
    public final int color;
    public final int progress;
    public final byte[] asset;
    public final int order;

    public SidebarRow(String id, String text, String value, String item, int color, int progress, byte[] asset, int order) {
        this.id = id == null ? "" : id;
        this.text = text == null ? "" : text;
        this.value = value == null ? "" : value;
        this.item = item == null ? "" : item;
        this.color = color;
        this.progress = progress;
        // A null asset becomes an empty array, so toString can print its length and write always
        // has bytes to emit. A non-null array is stored as given.
        this.asset = asset == null ? new byte[0] : asset;
        this.order = order;
    }

    public void write(WireWriter out) {
        out.string(1, id);
        out.string(2, text);
        out.string(3, value);
        out.string(4, item);
        out.fixed32(5, color);
        out.uint(6, progress);
        out.bytes(7, asset);
        // order is written with sint and read with readSint, while progress uses uint and
        // readUint, and each pair must match on both sides.
        out.sint(8, order);
    }

    public static SidebarRow read(WireReader in) {
        String id = "";
        String text = "";
        String value = "";
        String item = "";
        int color = 0;
        int progress = 0;
        byte[] asset = new byte[0];
        int order = 0;
        // Fields missing from the nested bytes keep empty strings, 0 and an empty asset.
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: text = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: value = in.readString(TehoProtocol.MAX_STRING); break;
                case 4: item = in.readString(TehoProtocol.MAX_STRING); break;
                case 5: color = in.readFixed32(); break;
                case 6: progress = in.readUint(); break;
                case 7: asset = in.readBytes(4194304); break;
                case 8: order = in.readSint(); break;
                default: in.skip();
            }
        }
        return new SidebarRow(id, text, value, item, color, progress, asset, order);
    }

    @Override public String toString() {
        return "SidebarRow{id=" + id + ", text=" + text + ", value=" + value + ", item=" + item
                + ", color=" + Integer.toHexString(color) + ", progress=" + progress
                + ", asset=" + asset.length + "B, order=" + order + "}";
    }
}
