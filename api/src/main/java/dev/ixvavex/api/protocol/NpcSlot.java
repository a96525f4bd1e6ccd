/*
 * Pairs a slot string with an id string, written as fields 1 and 2. It is not a Message itself and
 * travels nested inside NpcLook's field 3.
 */
package dev.ixvavex.api.protocol;

public final class NpcSlot {
    public final String slot;
    public final String id;

    public NpcSlot(String slot, String id) {
        this.slot = slot == null ? "" : slot;
        this.id = id == null ? "" : id;
    }

    public void write(WireWriter out) {
        out.string(1, slot);
        out.string(2, id);
    }

    /**
     * Reads from a reader built over one slot's bytes, so hasNext stops at the end of that slot;
     * missing fields stay empty strings.
     */
    public static NpcSlot read(WireReader in) {
        String slot = "", id = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1 -> slot = in.readString(TehoProtocol.MAX_STRING);
                case 2 -> id = in.readString(TehoProtocol.MAX_STRING);
                default -> in.skip();
            }
        }
        return new NpcSlot(slot, id);
    }

    @Override
    public String toString() {
        return "NpcSlot{slot=" + slot + ", id=" + id + '}';
    }
}
