/*
 * Describes one bar by an id, text, progress, a color, a style, ttlMs and an item string. write
 * sends seven numbered fields, and read decodes the same numbers back into a new Bar. Both sides
 * must keep the same field numbers and encodings paired.
 */
package dev.ixvavex.api.protocol;

public final class Bar implements Message {
    public final String id;

    public final String text;

    public final int progress;

    public final int color;

    public final int style;

    public final int ttlMs;

    public final String item;

    /**
     * Null strings are stored as "".
     */
    public Bar(String id, String text, int progress, int color, int style, int ttlMs, String item) {
        this.id = id == null ? "" : id;
        this.text = text == null ? "" : text;
        // progress, style and ttlMs are stored without any range check.
        this.progress = progress;
        this.color = color;
        this.style = style;
        this.ttlMs = ttlMs;
        this.item = item == null ? "" : item;
    }

    @Override
    public int type() {
        return TehoProtocol.BAR;
    }

    @Override
    public void write(WireWriter out) {
        out.string(1, id);
        out.string(2, text);
        out.uint(3, progress);
        // Color alone uses fixed32, so the reader must match it with readFixed32. Unlike the other
        // ints, it is not a uint.
        out.fixed32(4, color);
        out.uint(5, style);
        out.uint(6, ttlMs);
        out.string(7, item);
    }

    static Bar read(WireReader in) {
        // Each local starts at the value a missing field should decode to, so an empty message
        // yields a Bar of "" and zeros.
        String id = "";
        String text = "";
        int progress = 0;
        int color = 0;
        int style = 0;
        int ttlMs = 0;
        String item = "";
        // Fields may come in any order. Missing ones keep 0 or "", and unknown ones are skipped.
        while (in.hasNext()) {
            // A repeated field number overwrites the earlier value, so the last occurrence wins.
            switch (in.nextField()) {
                case 1:
                    id = in.readString(TehoProtocol.MAX_STRING);
                    break;
                case 2:
                    text = in.readString(TehoProtocol.MAX_STRING);
                    break;
                case 3:
                    progress = in.readUint();
                    break;
                case 4:
                    color = in.readFixed32();
                    break;
                case 5:
                    style = in.readUint();
                    break;
                case 6:
                    ttlMs = in.readUint();
                    break;
                case 7:
                    item = in.readString(TehoProtocol.MAX_STRING);
                    break;
                default:
                    in.skip();
                    break;
            }
        }
        return new Bar(id, text, progress, color, style, ttlMs, item);
    }

    /**
     * Integer.toHexString prints color as unsigned hex without leading zeros. For example
     * 0x0000FF00 shows as ff00, and -1 shows as ffffffff.
     */
    @Override
    public String toString() {
        // Color is printed in hex.
        return "Bar{id=" + id + ", text=" + text + ", progress=" + progress + ", color=" + Integer.toHexString(color) + ", style=" + style + ", ttlMs=" + ttlMs + ", item=" + item + "}";
    }
}
