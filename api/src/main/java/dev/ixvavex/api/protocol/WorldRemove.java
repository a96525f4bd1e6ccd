/*
 * Carries a kind number and a list of id strings, written as one field-1 varint followed by one
 * field-2 string per id. read keeps the last kind seen, keeps ids up to TehoProtocol.MAX_LIST and
 * skips unknown fields. The constructor treats a null list as empty and stores an unmodifiable
 * copy.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WorldRemove implements Message {
    public final int kind;
    public final List<String> ids;

    public WorldRemove(int kind, List<String> ids) {
        this.kind = kind;
        this.ids = ids != null ? Collections.unmodifiableList(new ArrayList<String>(ids))
                : Collections.<String>emptyList();
    }

    @Override
    public int type() { return TehoProtocol.WORLD_REMOVE; }

    @Override
    public void write(WireWriter out) {
        out.uint(1, kind);
        // An empty list writes only the kind.
        for (String id : ids) out.string(2, id);
    }

    static WorldRemove read(WireReader in) {
        int kind = 0;
        List<String> ids = new ArrayList<String>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: kind = in.readUint(); break;
                case 2: {
                    String id = in.readString(TehoProtocol.MAX_STRING);
                    // Each id is read before the size check so the reader moves past surplus ids,
                    // which are then dropped.
                    if (ids.size() < TehoProtocol.MAX_LIST) ids.add(id);
                    break;
                }
                default: in.skip();
            }
        }
        return new WorldRemove(kind, ids);
    }

    @Override public String toString() {
        return "WorldRemove{kind=" + kind
                + ", ids=" + ids
                + "}";
    }
}
