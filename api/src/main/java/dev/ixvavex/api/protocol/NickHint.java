/*
 * Pairs a nick with a player as two string fields, 1 and 2, with null inputs becoming "". read
 * starts from empty strings, keeps the last value of a repeated field and skips unknown field
 * numbers.
 */
package dev.ixvavex.api.protocol;

/**
 * Maps a nick to the player it belongs to.
 */
public final class NickHint implements Message {

    public final String nick;
    public final String player;

    public NickHint(String nick, String player) {
        this.nick = nick == null ? "" : nick;
        this.player = player == null ? "" : player;
    }

    @Override
    public int type() {
        return TehoProtocol.NICK_HINT;
    }

    @Override
    public void write(WireWriter out) {
        out.string(1, nick);
        out.string(2, player);
    }

    static NickHint read(WireReader in) {
        String nick = "";
        String player = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                // Both strings are bounded by MAX_STRING when decoded, and a missing field stays
                // "".
                case 1: nick = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: player = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip(); break;
            }
        }
        return new NickHint(nick, player);
    }

    @Override
    public String toString() {
        return "NickHint{nick=" + nick + ", player=" + player + "}";
    }
}
