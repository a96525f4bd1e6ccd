/*
 * Groups a team name, a colour, a score and the team's ObserverPlayer list. write emits the name,
 * the colour as fixed32 and the score signed, then each player as its own nested bytes field 4.
 * read takes those fields in any order and decodes each player block through a new WireReader. It
 * stops adding players once MAX_LIST is reached.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ObserverTeam {
    public final String name;
    public final int color;
    public final int score;
    public final List<ObserverPlayer> players;

    public ObserverTeam(String name, int color, int score, List<ObserverPlayer> players) {
        this.name = name == null ? "" : name;
        this.color = color;
        this.score = score;
        this.players = players == null ? Collections.<ObserverPlayer>emptyList()
                : Collections.unmodifiableList(new ArrayList<ObserverPlayer>(players));
    }

    public void write(WireWriter out) {
        out.string(1, name);
        // The colour goes through fixed32 rather than uint, and toString prints it in hex, so
        // -16711936 shows as ff00ff00.
        out.fixed32(2, color);
        // The score uses the signed writer, so a negative score such as -3 can be sent.
        out.sint(3, score);
        for (ObserverPlayer item : players) {
            WireWriter nested = new WireWriter();
            item.write(nested);
            out.bytes(4, nested.toByteArray());
        }
    }

    public static ObserverTeam read(WireReader in) {
        String name = "";
        int color = 0, score = 0;
        List<ObserverPlayer> players = new ArrayList<>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1 -> name = in.readString(TehoProtocol.MAX_STRING);
                case 2 -> color = in.readFixed32();
                case 3 -> score = in.readSint();
                // Each player block is read in full before the cap check, which keeps the reader
                // aligned even when the entry is dropped.
                case 4 -> { byte[] playersItem = in.readBytes(4194304); if (players.size() < TehoProtocol.MAX_LIST) { players.add(ObserverPlayer.read(new WireReader(playersItem))); } }
                default -> in.skip();
            }
        }
        return new ObserverTeam(name, color, score, players);
    }

    @Override
    public String toString() {
        return "ObserverTeam{name=" + name + ", color=" + Integer.toHexString(color) + ", score=" + score
                + ", players=" + players + '}';
    }
}
