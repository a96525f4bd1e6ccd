/*
 * Holds one entry made of three strings, a colour and a target number, encoded as fields 1 to 5
 * and decoded by read in any field order. Null strings become empty and read fills missing fields
 * with empty strings or zero, so write always emits all five fields.
 */
package dev.ixvavex.api.protocol;

public final class WheelAction {
    public final String id;
    public final String label;
    public final String item;
    /**
     * The colour is written as four little-endian bytes whatever its value, e.g. 0xFF00FF00 goes
     * out as 00 00 FF 00... toString prints it in hex.
     */
    public final int color;
    public final int target;

    public WheelAction(String id, String label, String item, int color, int target) {
        this.id = id != null ? id : "";
        this.label = label != null ? label : "";
        this.item = item != null ? item : "";
        this.color = color;
        this.target = target;
    }

    public void write(WireWriter out) {
        out.string(1, id);
        out.string(2, label);
        out.string(3, item);
        out.fixed32(4, color);
        out.uint(5, target);
    }

    public static WheelAction read(WireReader in) {
        String id = "", label = "", item = "";
        int color = 0, target = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: label = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: item = in.readString(TehoProtocol.MAX_STRING); break;
                case 4: color = in.readFixed32(); break;
                // readUint throws ProtocolException for values above Integer.MAX_VALUE.
                case 5: target = in.readUint(); break;
                default: in.skip();
            }
        }
        return new WheelAction(id, label, item, color, target);
    }

    @Override public String toString() {
        return "WheelAction{id=" + id
                + ", label=" + label
                + ", item=" + item
                + ", color=" + Integer.toHexString(color)
                + ", target=" + target
                + "}";
    }
}
