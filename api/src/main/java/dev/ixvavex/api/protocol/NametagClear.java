/*
 * Lists the players whose Nametag overlays are cleared. write emits one string field 1 per name in
 * list order. read appends each name it meets and skips other field numbers.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Clears the {@link Nametag} overlays of the listed players.
 */
public final class NametagClear implements Message {

    public final List<String> players;

    public NametagClear(List<String> players) {
        // The list is copied and made unmodifiable, and null gives an empty list, which writes no
        // fields at all.
        this.players = players == null
                ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(players));
    }

    @Override
    public int type() {
        return TehoProtocol.NAMETAG_CLEAR;
    }

    @Override
    public void write(WireWriter out) {
        for (String item : players) {
            out.string(1, item);
        }
    }

    static NametagClear read(WireReader in) {
        List<String> players = new ArrayList<String>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: {
                        // Names beyond MAX_LIST are still read, so the stream stays aligned, but
                        // they are not stored.
                        String playersItem = in.readString(TehoProtocol.MAX_STRING);
                        if (players.size() < TehoProtocol.MAX_LIST) {
                            players.add(playersItem);
                        }
                        break;
                    }
                default: in.skip(); break;
            }
        }
        return new NametagClear(players);
    }

    @Override
    public String toString() {
        return "NametagClear{players=" + players + "}";
    }
}
