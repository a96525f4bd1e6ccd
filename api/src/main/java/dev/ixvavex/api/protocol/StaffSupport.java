/*
 * Advertises a list of staff tool names as message type STAFF_SUPPORT, with one repeated field 1
 * per name, and rebuilds the list in read. The constructor keeps an unmodifiable copy and treats
 * null as empty.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StaffSupport implements Message {
    public final List<String> tools;

    public StaffSupport(List<String> tools) {
        this.tools = tools != null ? Collections.unmodifiableList(new ArrayList<>(tools)) : Collections.<String>emptyList();
    }

    @Override public int type() { return TehoProtocol.STAFF_SUPPORT; }

    @Override
    public void write(WireWriter out) {
        for (String item : tools) out.string(1, item);
    }

    static StaffSupport read(WireReader in) {
        List<String> tools = new ArrayList<>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                // Names past MAX_LIST are still read off the stream, which keeps later fields
                // aligned, and are then discarded. For example, with MAX_LIST + 3 names on the
                // wire, only the first MAX_LIST survive.
                case 1:
                    String toolsItem = in.readString(TehoProtocol.MAX_STRING);
                    if (tools.size() < TehoProtocol.MAX_LIST) tools.add(toolsItem);
                    break;
                default: in.skip(); break;
            }
        }
        return new StaffSupport(tools);
    }

    @Override
    public String toString() {
        return "StaffSupport{tools=" + tools + "}";
    }
}
