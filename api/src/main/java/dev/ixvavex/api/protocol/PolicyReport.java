/*
 * Reports a granted flag and a list of ModEntry violations. Each violation is written into its own
 * WireWriter and sent as a repeated bytes field 2. read decodes up to MAX_LIST of those blocks
 * through ModEntry.read on a fresh WireReader, consuming and discarding the rest.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolicyReport implements Message {
    public final boolean granted;
    public final List<ModEntry> violations;

    public PolicyReport(boolean granted, List<ModEntry> violations) {
        this.granted = granted;
        // The list is copied and wrapped read-only; null becomes an empty list.
        this.violations = violations == null ? Collections.<ModEntry>emptyList()
                : Collections.unmodifiableList(new ArrayList<ModEntry>(violations));
    }

    @Override
    public int type() {
        return TehoProtocol.POLICY_REPORT;
    }

    @Override
    public void write(WireWriter out) {
        out.bool(1, granted);
        // An empty list adds nothing after field 1, and read then returns an empty violations
        // list.
        for (ModEntry item : violations) {
            WireWriter nested = new WireWriter();
            item.write(nested);
            out.bytes(2, nested.toByteArray());
        }
    }

    static PolicyReport read(WireReader in) {
        // granted stays false when field 1 is absent.
        boolean granted = false;
        List<ModEntry> violations = new ArrayList<>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1 -> granted = in.readBool();
                // The block is read before the cap check, so the reader still advances past
                // dropped entries.
                case 2 -> { byte[] violationsItem = in.readBytes(4194304); if (violations.size() < TehoProtocol.MAX_LIST) { violations.add(ModEntry.read(new WireReader(violationsItem))); } }
                default -> in.skip();
            }
        }
        return new PolicyReport(granted, violations);
    }

    @Override
    public String toString() {
        return "PolicyReport{granted=" + granted + ", violations=" + violations + '}';
    }
}
