/*
 * Encodes an emote command for one NPC as fields 1 to 4: the NPC string, a numeric action, an
 * emote string and a loop flag. read accepts the fields in any order. Absent fields stay at "", 0
 * or false, and a repeated field overwrites the earlier value.
 */
package dev.ixvavex.api.protocol;

public final class NpcEmote implements Message {
    public final String npc;
    public final int action;
    public final String emote;
    public final boolean loop;

    public NpcEmote(String npc, int action, String emote, boolean loop) {
        this.npc = npc == null ? "" : npc;
        this.action = action;
        this.emote = emote == null ? "" : emote;
        this.loop = loop;
    }

    @Override
    public int type() {
        return TehoProtocol.NPC_EMOTE;
    }

    @Override
    public void write(WireWriter out) {
        out.string(1, npc);
        // action travels as an unsigned integer, while the NPC and emote travel as strings that
        // read caps at MAX_STRING.
        out.uint(2, action);
        out.string(3, emote);
        out.bool(4, loop);
    }

    static NpcEmote read(WireReader in) {
        String npc = "", emote = "";
        int action = 0;
        boolean loop = false;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1 -> npc = in.readString(TehoProtocol.MAX_STRING);
                case 2 -> action = in.readUint();
                case 3 -> emote = in.readString(TehoProtocol.MAX_STRING);
                case 4 -> loop = in.readBool();
                // Unknown field numbers are skipped, so a newer sender's extra fields don't stop
                // the decode.
                default -> in.skip();
            }
        }
        return new NpcEmote(npc, action, emote, loop);
    }

    @Override
    public String toString() {
        return "NpcEmote{npc=" + npc + ", action=" + action + ", emote=" + emote + ", loop=" + loop + '}';
    }
}
