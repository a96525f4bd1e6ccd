/*
 * Describes a team: an id, a name, an int color, member names and four boolean switches (markers,
 * throughWalls, health, compass), sent as message type TEAM. write emits fields 1 to 8, and read
 * rebuilds the object from the same numbers while skipping unknown ones. members is the only
 * repeated field and is capped at MAX_LIST on read.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Team implements Message {
    public final String id;
    public final String name;
    public final int color;
    public final List<String> members;
    public final boolean markers;
    public final boolean throughWalls;
    public final boolean health;
    public final boolean compass;

    public Team(String id, String name, int color, List<String> members, boolean markers, boolean throughWalls, boolean health, boolean compass) {
        this.id = id != null ? id : "";
        this.name = name != null ? name : "";
        this.color = color;
        // members is copied into an unmodifiable list, and null becomes empty.
        this.members = members != null ? Collections.unmodifiableList(new ArrayList<>(members)) : Collections.<String>emptyList();
        this.markers = markers;
        this.throughWalls = throughWalls;
        this.health = health;
        this.compass = compass;
    }

    @Override public int type() { return TehoProtocol.TEAM; }

    @Override
    public void write(WireWriter out) {
        out.string(1, id);
        out.string(2, name);
        // color is paired with fixed32 on write and readFixed32 on read. Using a different pair on
        // only one side would misread the field.
        out.fixed32(3, color);
        for (String item : members) out.string(4, item);
        out.bool(5, markers);
        out.bool(6, throughWalls);
        out.bool(7, health);
        out.bool(8, compass);
    }

    /**
     * A body with no fields yields a team with empty strings, color 0, no members and every switch
     * false.
     */
    static Team read(WireReader in) {
        String id = "";
        String name = "";
        int color = 0;
        List<String> members = new ArrayList<>();
        boolean markers = false;
        boolean throughWalls = false;
        boolean health = false;
        boolean compass = false;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: name = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: color = in.readFixed32(); break;
                case 4:
                    String membersItem = in.readString(TehoProtocol.MAX_STRING);
                    if (members.size() < TehoProtocol.MAX_LIST) members.add(membersItem);
                    break;
                case 5: markers = in.readBool(); break;
                case 6: throughWalls = in.readBool(); break;
                case 7: health = in.readBool(); break;
                case 8: compass = in.readBool(); break;
                default: in.skip(); break;
            }
        }
        return new Team(id, name, color, members, markers, throughWalls, health, compass);
    }

    @Override
    public String toString() {
        // color prints as unsigned hex with no leading zeros. For example, 0xFF00AA00 prints as
        // ff00aa00 and 0x0000FF00 prints as ff00.
        return "Team{id=" + id + ", name=" + name + ", color=" + Integer.toHexString(color)
            + ", members=" + members + ", markers=" + markers + ", throughWalls=" + throughWalls
            + ", health=" + health + ", compass=" + compass + "}";
    }
}
