/*
 * Carries the answer to a consent prompt: a scope, whether it was granted, and a list of item
 * strings. The items are written as repeated field 3 and collected in arrival order by read.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Scoped consent prompt result. */
public final class ConsentResult implements Message {
    public final String scope; public final boolean granted; public final List<String> items;
    public ConsentResult(String scope, boolean granted, List<String> items) {
        this.scope = scope == null ? "" : scope; this.granted = granted;
        // The list is copied and wrapped as unmodifiable, so later changes to the caller's list do
        // not reach this message. A null list becomes an empty one.
        this.items = items == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<>(items));
    }
    @Override public int type() { return TehoProtocol.CONSENT_RESULT; }
    /**
     * Each item is written as its own field 3, so an empty list writes nothing for that field.
     */
    @Override public void write(WireWriter w) { w.string(1, scope); w.bool(2, granted); for (String s : items) w.string(3, s); }
    static ConsentResult read(WireReader r) {
        String scope = ""; boolean granted = false; List<String> items = new ArrayList<>();
        while (r.hasNext()) { switch (r.nextField()) {
            case 1: scope = r.readString(TehoProtocol.MAX_STRING); break; case 2: granted = r.readBool(); break;
            // Items past TehoProtocol.MAX_LIST are still read off the wire but dropped, so the
            // reader stays aligned with the following fields.
            case 3: { String v = r.readString(TehoProtocol.MAX_STRING); if (items.size() < TehoProtocol.MAX_LIST) items.add(v); break; }
            default: r.skip(); } }
        return new ConsentResult(scope, granted, items);
    }
    @Override public String toString() { return "ConsentResult{scope=" + scope + ", granted=" + granted + ", items=" + items + '}'; }
}
