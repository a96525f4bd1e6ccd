/*
 * Holds a protocol number, a 64-bit session value, a list of capability strings, a server name and
 * two optional strings, and converts them to and from WireWriter and WireReader field bytes. The
 * constructors turn null strings into empty ones and copy the list into an unmodifiable one, so
 * write can iterate without null checks. read walks fields until the reader is exhausted, keeps
 * defaults for absent fields, skips unknown numbers and hands everything to the full constructor.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Welcome implements Message {
    public final int protocol;
    public final long session;
    public final List<String> enabled;
    public final String serverName;
    public final String grant;
    public final String verified;

    public Welcome(int protocol, long session, List<String> enabled, String serverName) {
        this(protocol, session, enabled, serverName, "", "");
    }
    public Welcome(int protocol, long session, List<String> enabled, String serverName, String grant) {
        this(protocol, session, enabled, serverName, grant, "");
    }
    public Welcome(int protocol, long session, List<String> enabled, String serverName, String grant, String verified) {
        this.grant = grant != null ? grant : "";
        this.verified = verified != null ? verified : "";
        this.protocol = protocol;
        this.session = session;
        // Copying before wrapping means later changes to the caller's list do not show up in this
        // message.
        this.enabled = Collections.unmodifiableList(new ArrayList<String>(enabled));
        this.serverName = serverName != null ? serverName : "";
    }

    @Override
    public int type() { return TehoProtocol.WELCOME; }

    @Override
    public void write(WireWriter out) {
        out.uint(1, protocol);
        out.uint(2, session);
        // Each capability gets its own field-3 entry with tag byte 26 (3 << 3 | 2), so list order
        // survives the round trip.
        for (String c : enabled) out.string(3, c);
        out.string(4, serverName);
        // Empty grant and verified values are left off the wire, and read defaults absent fields
        // to "", so an empty value round-trips unchanged.
        if (!grant.isEmpty()) out.string(5, grant);
        if (!verified.isEmpty()) out.string(6, verified);
    }

    static Welcome read(WireReader in) {
        int protocol = 0;
        long session = 0;
        List<String> enabled = new ArrayList<String>();
        String serverName = "";
        String grant = "";
        String verified = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: protocol = in.readUint(); break;
                // session is read as a full 64-bit varint to match uint(2, long) on write, while
                // protocol goes through readUint, which rejects anything above Integer.MAX_VALUE.
                case 2: session = in.readVarint(); break;
                case 3: {
                    String capability = in.readString(TehoProtocol.MAX_STRING);
                    // The string is always read, even when the list is full, so the reader moves
                    // past its bytes; entries beyond MAX_LIST are silently dropped.
                    if (enabled.size() < TehoProtocol.MAX_LIST) enabled.add(capability);
                    break;
                }
                case 4: serverName = in.readString(TehoProtocol.MAX_STRING); break;
                // 8192 caps the UTF-8 byte length, not the character count; a longer value makes
                // readBytes throw ProtocolException.
                case 5: grant = in.readString(8192); break;
                case 6: verified = in.readString(8192); break;
                // Unknown field numbers are skipped according to their wire type, so extra fields
                // do not break parsing.
                default: in.skip();
            }
        }
        return new Welcome(protocol, session, enabled, serverName, grant, verified);
    }

    @Override public String toString() {
        return "Welcome{protocol=" + protocol
                + ", session=" + session
                + ", enabled=" + enabled
                + ", serverName=" + serverName
                + ", grant=" + (grant.isEmpty() ? "none" : grant.length() + "B")
                + ", verified=" + (verified.isEmpty() ? "none" : verified.length() + "B")
                + "}";
    }
}
