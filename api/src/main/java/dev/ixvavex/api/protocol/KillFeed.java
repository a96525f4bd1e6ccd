/*
 * Carries one kill-feed row as eight fields and converts it to and from the wire. The constructor
 * turns null strings into empty ones, so write and toString never meet null. read starts from the
 * same empty and zero defaults, keeps the last value of any repeated field and skips unknown field
 * numbers.
 */
package dev.ixvavex.api.protocol;

/**
 * Prompts the client to render a row in its kill feed. {@code text} is the
 * pre-formatted line; {@code color} is a packed color sent as fixed32.
 */
public final class KillFeed implements Message {

    public final String killer;
    public final String victim;
    public final String weapon;
    public final String text;
    public final int color;
    public final String killerId;
    public final String victimId;
    public final int ttlMs;

    public KillFeed(String killer, String victim, String weapon, String text,
            int color, String killerId, String victimId, int ttlMs) {
        this.killer = killer == null ? "" : killer;
        this.victim = victim == null ? "" : victim;
        this.weapon = weapon == null ? "" : weapon;
        this.text = text == null ? "" : text;
        // color is stored as given and sent as fixed32, so read must use readFixed32 for field 5
        // to stay in step with write.
        this.color = color;
        this.killerId = killerId == null ? "" : killerId;
        this.victimId = victimId == null ? "" : victimId;
        this.ttlMs = ttlMs;
    }

    @Override
    public int type() {
        return TehoProtocol.KILL_FEED;
    }

    @Override
    public void write(WireWriter out) {
        out.string(1, killer);
        out.string(2, victim);
        out.string(3, weapon);
        out.string(4, text);
        out.fixed32(5, color);
        out.string(6, killerId);
        out.string(7, victimId);
        out.uint(8, ttlMs);
    }

    static KillFeed read(WireReader in) {
        String killer = "";
        String victim = "";
        String weapon = "";
        String text = "";
        int color = 0;
        String killerId = "";
        String victimId = "";
        int ttlMs = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                // Every string read passes TehoProtocol.MAX_STRING as its length bound.
                case 1: killer = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: victim = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: weapon = in.readString(TehoProtocol.MAX_STRING); break;
                case 4: text = in.readString(TehoProtocol.MAX_STRING); break;
                case 5: color = in.readFixed32(); break;
                case 6: killerId = in.readString(TehoProtocol.MAX_STRING); break;
                case 7: victimId = in.readString(TehoProtocol.MAX_STRING); break;
                // ttlMs is field 8 as a uint and stays 0 when absent.
                case 8: ttlMs = in.readUint(); break;
                default: in.skip(); break;
            }
        }
        return new KillFeed(killer, victim, weapon, text, color, killerId, victimId, ttlMs);
    }

    /**
     * color is printed in hex without padding, so 0xFFFF0000 shows as ffff0000 and 0x0000FF00
     * shows as ff00.
     */
    @Override
    public String toString() {
        return "KillFeed{killer=" + killer + ", victim=" + victim + ", weapon=" + weapon
                + ", text=" + text + ", color=" + Integer.toHexString(color)
                + ", killerId=" + killerId + ", victimId=" + victimId + ", ttlMs=" + ttlMs + "}";
    }
}
