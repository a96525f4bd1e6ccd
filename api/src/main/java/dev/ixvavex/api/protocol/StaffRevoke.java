/*
 * Lists staff tool names to revoke, as message type STAFF_REVOKE, with each name written as a
 * repeated field 1. The constructor stores an unmodifiable copy of the list and maps null to
 * empty.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StaffRevoke implements Message {
    public final List<String> tools;

    public StaffRevoke(List<String> tools) {
        this.tools = tools != null ? Collections.unmodifiableList(new ArrayList<>(tools)) : Collections.<String>emptyList();
    }

    @Override public int type() { return TehoProtocol.STAFF_REVOKE; }

    @Override
    public void write(WireWriter out) {
        // The wire order follows the list order, and read appends names in the order they arrive,
        // so the order survives a round trip.
        for (String item : tools) out.string(1, item);
    }

    static StaffRevoke read(WireReader in) {
        List<String> tools = new ArrayList<>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                // Every value is consumed from the stream, but only the first MAX_LIST are kept.
                case 1:
                    String toolsItem = in.readString(TehoProtocol.MAX_STRING);
                    if (tools.size() < TehoProtocol.MAX_LIST) tools.add(toolsItem);
                    break;
                default: in.skip(); break;
            }
        }
        return new StaffRevoke(tools);
    }

    @Override
    public String toString() {
        return "StaffRevoke{tools=" + tools + "}";
    }
}
