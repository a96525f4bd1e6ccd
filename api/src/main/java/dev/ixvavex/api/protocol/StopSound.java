/*
 * Pairs a list of id strings with a fadeOutMs count, sent as message type STOP_SOUND. The ids go
 * out as repeated field 1 and fadeOutMs as uint field 2. read restores both and caps the id list
 * at MAX_LIST.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StopSound implements Message {
    public final List<String> ids;
    public final int fadeOutMs;

    public StopSound(List<String> ids, int fadeOutMs) {
        // The id list is copied and made unmodifiable, and null becomes an empty list.
        this.ids = ids != null ? Collections.unmodifiableList(new ArrayList<>(ids)) : Collections.<String>emptyList();
        this.fadeOutMs = fadeOutMs;
    }

    @Override public int type() { return TehoProtocol.STOP_SOUND; }

    @Override
    public void write(WireWriter out) {
        for (String item : ids) out.string(1, item);
        out.uint(2, fadeOutMs);
    }

    static StopSound read(WireReader in) {
        List<String> ids = new ArrayList<>();
        // If field 2 is not on the wire, fadeOutMs reads back as 0.
        int fadeOutMs = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1:
                    String idsItem = in.readString(TehoProtocol.MAX_STRING);
                    if (ids.size() < TehoProtocol.MAX_LIST) ids.add(idsItem);
                    break;
                case 2: fadeOutMs = in.readUint(); break;
                default: in.skip(); break;
            }
        }
        return new StopSound(ids, fadeOutMs);
    }

    @Override
    public String toString() {
        return "StopSound{ids=" + ids + ", fadeOutMs=" + fadeOutMs + "}";
    }
}
