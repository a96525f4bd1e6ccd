/*
 * Sends a player name, a list of InspectRow entries and a ttlMs value as message type
 * TARGET_STATS. Each row is encoded into its own WireWriter and embedded as field 2. read passes
 * each embedded byte array to InspectRow.read while fewer than MAX_LIST rows are held.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TargetStats implements Message {
    public final String player;
    public final List<InspectRow> rows;
    public final int ttlMs;

    public TargetStats(String player, List<InspectRow> rows, int ttlMs) {
        this.player = player != null ? player : "";
        // rows is an unmodifiable copy, so the caller can go on reusing its own list. A null
        // argument gives an empty list.
        this.rows = rows != null ? Collections.unmodifiableList(new ArrayList<>(rows)) : Collections.<InspectRow>emptyList();
        this.ttlMs = ttlMs;
    }

    @Override public int type() { return TehoProtocol.TARGET_STATS; }

    @Override
    public void write(WireWriter out) {
        out.string(1, player);
        for (InspectRow item : rows) {
            WireWriter nt = new WireWriter();
            item.write(nt);
            out.bytes(2, nt.toByteArray());
        }
        out.uint(3, ttlMs);
    }

    static TargetStats read(WireReader in) {
        String player = "";
        List<InspectRow> rows = new ArrayList<>();
        // ttlMs stays 0 and player stays empty when their fields are absent.
        int ttlMs = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: player = in.readString(TehoProtocol.MAX_STRING); break;
                case 2:
                    byte[] rowsItem = in.readBytes(4194304);
                    if (rows.size() < TehoProtocol.MAX_LIST) rows.add(InspectRow.read(new WireReader(rowsItem)));
                    break;
                case 3: ttlMs = in.readUint(); break;
                default: in.skip(); break;
            }
        }
        return new TargetStats(player, rows, ttlMs);
    }

    @Override
    public String toString() {
        return "TargetStats{player=" + player + ", rows=" + rows + ", ttlMs=" + ttlMs + "}";
    }
}
