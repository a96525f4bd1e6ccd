/*
 * Carries a list of team ids to remove, sent as one field 1 per id in list order;
 * TehoProtocol.decode calls read for TEAM_REMOVE, and encode calls type then write.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Removes teams by their ids.
 */
public final class TeamRemove implements Message {
    /** Removed team keys. */
    public final List<String> ids;

    public TeamRemove(List<String> ids) {
        // A null list becomes empty, and any other list is copied and wrapped unmodifiable.
        this.ids = ids == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(ids));
    }

    @Override public int type() { return TehoProtocol.TEAM_REMOVE; }

    @Override
    public void write(WireWriter out) {
        for (String s : ids) out.string(1, s);
    }

    static TeamRemove read(WireReader in) {
        List<String> ids = new ArrayList<String>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                // Each string is read even past MAX_LIST so the reader lands on the next field,
                // but ids after the first 512 are dropped.
                case 1: { String v = in.readString(TehoProtocol.MAX_STRING); if (ids.size() < TehoProtocol.MAX_LIST) ids.add(v); break; }
                default: in.skip();
            }
        }
        return new TeamRemove(ids);
    }

    @Override
    public String toString() {
        return "TeamRemove{ids=" + ids + "}";
    }
}
