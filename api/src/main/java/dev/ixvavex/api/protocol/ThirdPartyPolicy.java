/*
 * Holds the server's third-party deny list, a reason and a report flag, and converts them to and
 * from wire fields: one field 1 per deny entry in list order, the reason as field 2 and the flag
 * as field 3. TehoProtocol.decode calls read for THIRD_PARTY_POLICY.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The server's third-party policy: a deny list, a reason and whether
 * reports are wanted.
 */
public final class ThirdPartyPolicy implements Message {
    /** Third-party entries to deny. */
    public final List<String> deny;
    /** Reason given for the policy. */
    public final String reason;
    /** Whether a policy report is requested. */
    public final boolean report;

    public ThirdPartyPolicy(List<String> deny, String reason, boolean report) {
        // Null deny and null reason become an empty list and an empty string, so write always has
        // a list and a string to send.
        this.deny = deny == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(deny));
        this.reason = reason == null ? "" : reason;
        this.report = report;
    }

    @Override public int type() { return TehoProtocol.THIRD_PARTY_POLICY; }

    @Override
    public void write(WireWriter out) {
        for (String s : deny) out.string(1, s);
        out.string(2, reason);
        out.bool(3, report);
    }

    static ThirdPartyPolicy read(WireReader in) {
        List<String> deny = new ArrayList<String>();
        String reason = "";
        boolean report = false;
        while (in.hasNext()) {
            switch (in.nextField()) {
                // Entries past the first 512 are still read, keeping the reader on the next field,
                // but dropped; if field 2 or 3 appears twice, the last value wins.
                case 1: { String v = in.readString(TehoProtocol.MAX_STRING); if (deny.size() < TehoProtocol.MAX_LIST) deny.add(v); break; }
                case 2: reason = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: report = in.readBool(); break;
                default: in.skip();
            }
        }
        return new ThirdPartyPolicy(deny, reason, report);
    }

    @Override
    public String toString() {
        return "ThirdPartyPolicy{deny=" + deny + ", reason=" + reason + ", report=" + report + "}";
    }
}
