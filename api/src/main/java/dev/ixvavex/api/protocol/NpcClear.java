/*
 * Holds a list of NPC identifier strings for TehoProtocol.NPC_CLEAR. The list is encoded as a
 * repeated field 1, one string per element, in list order.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NpcClear implements Message {
    public final List<String> npcs;

    public NpcClear(List<String> npcs) {
        // The list is copied and then wrapped read-only, so later changes to the caller's list
        // don't alter the message; a null list gives an empty one.
        this.npcs = npcs == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(npcs));
    }

    @Override
    public int type() {
        return TehoProtocol.NPC_CLEAR;
    }

    @Override
    public void write(WireWriter out) {
        // An empty list writes no fields at all, and read turns that back into an empty list.
        for (String item : npcs) {
            out.string(1, item);
        }
    }

    static NpcClear read(WireReader in) {
        List<String> npcs = new ArrayList<>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                // entries past the cap are read and dropped
                case 1 -> { String npcsItem = in.readString(TehoProtocol.MAX_STRING); if (npcs.size() < TehoProtocol.MAX_LIST) { npcs.add(npcsItem); } }
                default -> in.skip();
            }
        }
        return new NpcClear(npcs);
    }

    @Override
    public String toString() {
        return "NpcClear{npcs=" + npcs + '}';
    }
}
