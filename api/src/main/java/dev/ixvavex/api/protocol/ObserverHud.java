/*
 * Carries an on flag, title and subtitle strings, and a list of ObserverTeam entries, each holding
 * its own ObserverPlayer list. Encoding nests three levels. Players are written into a team's
 * buffer, and each team is written into its own buffer. Each team buffer then becomes a repeated
 * bytes field 4 here. Reading unwraps the same levels, with a new WireReader for each block.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ObserverHud implements Message {
    public final boolean on;
    public final String title;
    public final String subtitle;
    public final List<ObserverTeam> teams;

    public ObserverHud(boolean on, String title, String subtitle, List<ObserverTeam> teams) {
        this.on = on;
        this.title = title == null ? "" : title;
        this.subtitle = subtitle == null ? "" : subtitle;
        // The list is copied and wrapped unmodifiable, so the message can't be changed through
        // this field after construction; null becomes an empty list.
        this.teams = teams == null ? Collections.<ObserverTeam>emptyList()
                : Collections.unmodifiableList(new ArrayList<ObserverTeam>(teams));
    }

    @Override
    public int type() {
        return TehoProtocol.OBSERVER_HUD;
    }

    @Override
    public void write(WireWriter out) {
        out.bool(1, on);
        out.string(2, title);
        out.string(3, subtitle);
        for (ObserverTeam item : teams) {
            WireWriter nested = new WireWriter();
            item.write(nested);
            out.bytes(4, nested.toByteArray());
        }
    }

    static ObserverHud read(WireReader in) {
        boolean on = false;
        String title = "", subtitle = "";
        List<ObserverTeam> teams = new ArrayList<>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1 -> on = in.readBool();
                case 2 -> title = in.readString(TehoProtocol.MAX_STRING);
                case 3 -> subtitle = in.readString(TehoProtocol.MAX_STRING);
                // Team blocks beyond MAX_LIST are still consumed but not decoded. At most MAX_LIST
                // teams survive a read, and each keeps at most MAX_LIST players.
                case 4 -> { byte[] teamsItem = in.readBytes(4194304); if (teams.size() < TehoProtocol.MAX_LIST) { teams.add(ObserverTeam.read(new WireReader(teamsItem))); } }
                default -> in.skip();
            }
        }
        return new ObserverHud(on, title, subtitle, teams);
    }

    @Override
    public String toString() {
        return "ObserverHud{on=" + on + ", title=" + title + ", subtitle=" + subtitle + ", teams=" + teams + '}';
    }
}
