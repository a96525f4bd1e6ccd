/*
 * Sends a list of server links. Each link is written by ServerLink into its own buffer and emitted
 * under repeated field 1, and read decodes them back the same way.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ServerLinks implements Message {
    public final List<ServerLink> links;

    public ServerLinks(List<ServerLink> links) {
        // The list is copied and wrapped unmodifiable, so later changes to the caller's list do
        // not alter the message.
        this.links = links == null ? Collections.<ServerLink>emptyList() : Collections.unmodifiableList(new ArrayList<ServerLink>(links));
    }

    @Override public int type() { return TehoProtocol.SERVER_LINKS; }

    @Override public void write(WireWriter out) {
        for (ServerLink v : links) {
            WireWriter nested = new WireWriter();
            v.write(nested);
            out.bytes(1, nested.toByteArray());
        }
    }

    static ServerLinks read(WireReader in) {
        List<ServerLink> links = new ArrayList<ServerLink>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: {
                    // The item is read before the size check, so entries beyond MAX_LIST are still
                    // consumed and then dropped, keeping the reader on the next field.
                    byte[] item = in.readBytes(4194304);
                    if (links.size() < TehoProtocol.MAX_LIST) { links.add(ServerLink.read(new WireReader(item))); }
                    break;
                }
                default: in.skip();
            }
        }
        return new ServerLinks(links);
    }

    @Override public String toString() {
        return "ServerLinks{links=" + links + "}";
    }
}
