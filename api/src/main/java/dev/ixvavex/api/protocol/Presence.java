/*
 * Carries a status summary as fields 1 to 8: game, map and state strings, a started value, party
 * size and maximum, and joinable and clear flags. write emits them in that order. read accepts any
 * order, keeps the last value for each field and skips unknown numbers. Absent fields fall back to
 * "", 0 and false.
 */
package dev.ixvavex.api.protocol;

public final class Presence implements Message {
    public final String game;
    public final String map;
    public final String state;
    /**
     * This is the only long in the message. It is written with uint(4, started) and read with
     * readVarint rather than the readUint used for the int fields, so both sides must change
     * together if its type changes.
     */
    public final long started;
    public final int partySize;
    public final int partyMax;
    public final boolean joinable;
    public final boolean clear;

    public Presence(String game, String map, String state, long started, int partySize,
                    int partyMax, boolean joinable, boolean clear) {
        this.game = game == null ? "" : game;
        this.map = map == null ? "" : map;
        this.state = state == null ? "" : state;
        this.started = started;
        this.partySize = partySize;
        // No relation between partySize and partyMax is enforced; both are stored as given.
        this.partyMax = partyMax;
        this.joinable = joinable;
        // clear is just another flag here, and an object with clear set still carries and writes
        // every other field.
        this.clear = clear;
    }

    @Override
    public int type() {
        return TehoProtocol.PRESENCE;
    }

    @Override
    public void write(WireWriter out) {
        out.string(1, game);
        out.string(2, map);
        out.string(3, state);
        out.uint(4, started);
        out.uint(5, partySize);
        out.uint(6, partyMax);
        out.bool(7, joinable);
        out.bool(8, clear);
    }

    static Presence read(WireReader in) {
        String game = "", map = "", state = "";
        long started = 0;
        int partySize = 0, partyMax = 0;
        boolean joinable = false, clear = false;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1 -> game = in.readString(TehoProtocol.MAX_STRING);
                case 2 -> map = in.readString(TehoProtocol.MAX_STRING);
                case 3 -> state = in.readString(TehoProtocol.MAX_STRING);
                // readVarint feeds the long directly, so a value wider than an int is not narrowed
                // on this side.
                case 4 -> started = in.readVarint();
                case 5 -> partySize = in.readUint();
                case 6 -> partyMax = in.readUint();
                case 7 -> joinable = in.readBool();
                case 8 -> clear = in.readBool();
                default -> in.skip();
            }
        }
        return new Presence(game, map, state, started, partySize, partyMax, joinable, clear);
    }

    @Override
    public String toString() {
        return "Presence{game=" + game + ", map=" + map + ", state=" + state + ", started=" + started
                + ", partySize=" + partySize + ", partyMax=" + partyMax + ", joinable=" + joinable
                + ", clear=" + clear + '}';
    }
}
