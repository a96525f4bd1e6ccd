/*
 * Names statues to remove by id, as message type STATUE_REMOVE. Each id is one repeated field 1,
 * written in list order and appended in arrival order by read. The constructor stores an
 * unmodifiable copy, and null means an empty list.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StatueRemove implements Message {
    public final List<String> ids;

    public StatueRemove(List<String> ids) {
        this.ids = ids != null ? Collections.unmodifiableList(new ArrayList<>(ids)) : Collections.<String>emptyList();
    }

    @Override public int type() { return TehoProtocol.STATUE_REMOVE; }

    @Override
    public void write(WireWriter out) {
        for (String item : ids) out.string(1, item);
    }

    static StatueRemove read(WireReader in) {
        List<String> ids = new ArrayList<>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1:
                    String idsItem = in.readString(TehoProtocol.MAX_STRING);
                    // Ids beyond MAX_LIST are read but not added.
                    if (ids.size() < TehoProtocol.MAX_LIST) ids.add(idsItem);
                    break;
                default: in.skip(); break;
            }
        }
        return new StatueRemove(ids);
    }

    @Override
    public String toString() {
        return "StatueRemove{ids=" + ids + "}";
    }
}
