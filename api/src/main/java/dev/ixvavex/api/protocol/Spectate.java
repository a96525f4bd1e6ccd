/*
 * Carries a player string and a distance as a message of type SPECTATE, writing them as fields 1
 * and 2 and decoding them back in read. A null player becomes empty, and a field missing from the
 * input keeps its default of empty string or 0.
 */
package dev.ixvavex.api.protocol;

public final class Spectate implements Message {
    public final String player;
    public final int distance;

    public Spectate(String player, int distance) {
        this.player = player != null ? player : "";
        this.distance = distance;
    }

    @Override public int type() { return TehoProtocol.SPECTATE; }

    @Override
    public void write(WireWriter out) {
        out.string(1, player);
        out.uint(2, distance);
    }

    /**
     * If a field appears more than once, its last value wins. Unknown field numbers are skipped,
     * so extra fields do not stop decoding.
     */
    static Spectate read(WireReader in) {
        String player = "";
        int distance = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: player = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: distance = in.readUint(); break;
                default: in.skip(); break;
            }
        }
        return new Spectate(player, distance);
    }

    @Override
    public String toString() { return "Spectate{player=" + player + ", distance=" + distance + "}"; }
}
