/*
 * Carries a list of capability strings plus error and server strings. The capabilities go out as
 * repeated field 1, one string per entry in list order, followed by fields 2 and 3. read gathers
 * the field 1 values into a list capped at MAX_LIST, while a repeated field 2 or 3 keeps its last
 * value.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PrivateStatus implements Message {
    public final List<String> capabilities;
    public final String error;
    public final String server;

    public PrivateStatus(List<String> capabilities, String error, String server) {
        // The list is copied, then wrapped, so neither the caller nor a user of this field can
        // change it; null becomes an empty list.
        this.capabilities = capabilities == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(capabilities));
        this.error = error == null ? "" : error;
        this.server = server == null ? "" : server;
    }

    @Override
    public int type() {
        return TehoProtocol.PRIVATE_STATUS;
    }

    @Override
    public void write(WireWriter out) {
        // An empty list writes nothing for field 1, which reads back as an empty list.
        for (String item : capabilities) {
            out.string(1, item);
        }
        out.string(2, error);
        out.string(3, server);
    }

    static PrivateStatus read(WireReader in) {
        List<String> capabilities = new ArrayList<>();
        String error = "", server = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                // Each capability string is read before the size check, so the reader advances
                // even when the entry is dropped; once the cap is reached, each further capability
                // is consumed and discarded.
                case 1 -> { String capabilitiesItem = in.readString(TehoProtocol.MAX_STRING); if (capabilities.size() < TehoProtocol.MAX_LIST) { capabilities.add(capabilitiesItem); } }
                case 2 -> error = in.readString(TehoProtocol.MAX_STRING);
                case 3 -> server = in.readString(TehoProtocol.MAX_STRING);
                default -> in.skip();
            }
        }
        return new PrivateStatus(capabilities, error, server);
    }

    @Override
    public String toString() {
        return "PrivateStatus{capabilities=" + capabilities + ", error=" + error + ", server=" + server + '}';
    }
}
