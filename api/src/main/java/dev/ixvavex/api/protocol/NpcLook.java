/*
 * Sends an NPC reference, a mode number and a list of NpcSlot entries. Each slot is encoded into
 * its own WireWriter and appended as a bytes field 3, so one slot's fields never mix with the
 * outer message's. read reverses this by wrapping each byte block in a fresh WireReader for
 * NpcSlot.read.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NpcLook implements Message {
    public final String npc;
    public final int mode;
    public final List<NpcSlot> slots;

    public NpcLook(String npc, int mode, List<NpcSlot> slots) {
        this.npc = npc == null ? "" : npc;
        this.mode = mode;
        // The list is copied and then made unmodifiable; null becomes an empty list.
        this.slots = slots == null ? Collections.<NpcSlot>emptyList()
                : Collections.unmodifiableList(new ArrayList<NpcSlot>(slots));
    }

    @Override
    public int type() {
        return TehoProtocol.NPC_LOOK;
    }

    @Override
    public void write(WireWriter out) {
        out.string(1, npc);
        out.uint(2, mode);
        for (NpcSlot item : slots) {
            // A fresh writer for each slot keeps the slots in separate blocks; reusing one writer
            // would merge all slots into a single block.
            WireWriter nested = new WireWriter();
            item.write(nested);
            out.bytes(3, nested.toByteArray());
        }
    }

    static NpcLook read(WireReader in) {
        String npc = "";
        int mode = 0;
        List<NpcSlot> slots = new ArrayList<>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1 -> npc = in.readString(TehoProtocol.MAX_STRING);
                case 2 -> mode = in.readUint();
                // The bytes are read even past MAX_LIST, so the reader moves beyond the field;
                // only slots under the cap are decoded.
                case 3 -> { byte[] slotsItem = in.readBytes(4194304); if (slots.size() < TehoProtocol.MAX_LIST) { slots.add(NpcSlot.read(new WireReader(slotsItem))); } }
                default -> in.skip();
            }
        }
        return new NpcLook(npc, mode, slots);
    }

    @Override
    public String toString() {
        return "NpcLook{npc=" + npc + ", mode=" + mode + ", slots=" + slots + '}';
    }
}
