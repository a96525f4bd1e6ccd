/*
 * Describes an update to the tab list: header and footer lines, a list of TabEntry rows, the
 * hidePing, replace and reset flags, and names to remove, sent as message type TAB_LIST. The
 * constructor copies each list into an unmodifiable list and turns null into an empty one. write
 * nests each TabEntry by encoding it into its own WireWriter and emitting the bytes as field 3,
 * and read decodes those bytes back with TabEntry.read.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TabList implements Message {
    public final List<String> header;
    public final List<String> footer;
    public final List<TabEntry> entries;
    public final boolean hidePing;
    public final boolean replace;
    public final List<String> remove;
    public final boolean reset;

    public TabList(List<String> header, List<String> footer, List<TabEntry> entries, boolean hidePing, boolean replace, List<String> remove, boolean reset) {
        this.header = header != null ? Collections.unmodifiableList(new ArrayList<>(header)) : Collections.<String>emptyList();
        this.footer = footer != null ? Collections.unmodifiableList(new ArrayList<>(footer)) : Collections.<String>emptyList();
        this.entries = entries != null ? Collections.unmodifiableList(new ArrayList<>(entries)) : Collections.<TabEntry>emptyList();
        this.hidePing = hidePing;
        this.replace = replace;
        this.remove = remove != null ? Collections.unmodifiableList(new ArrayList<>(remove)) : Collections.<String>emptyList();
        this.reset = reset;
    }

    @Override public int type() { return TehoProtocol.TAB_LIST; }

    @Override
    public void write(WireWriter out) {
        // Header and footer lines are repeated fields 1 and 2, with one field per line. read
        // appends them in arrival order, so line order survives.
        for (String item : header) out.string(1, item);
        for (String item : footer) out.string(2, item);
        for (TabEntry item : entries) {
            WireWriter nt = new WireWriter();
            item.write(nt);
            out.bytes(3, nt.toByteArray());
        }
        // out.bool is called for each flag whether or not the flag is set.
        out.bool(4, hidePing);
        out.bool(5, replace);
        // The remove names are field 6 and are written after the flags. Field order in the output
        // does not matter to read, which dispatches on each field number.
        for (String item : remove) out.string(6, item);
        out.bool(7, reset);
    }

    /**
     * Each list is capped at MAX_LIST, and a flag that never appears stays false.
     */
    static TabList read(WireReader in) {
        List<String> header = new ArrayList<>();
        List<String> footer = new ArrayList<>();
        List<TabEntry> entries = new ArrayList<>();
        boolean hidePing = false;
        boolean replace = false;
        List<String> remove = new ArrayList<>();
        boolean reset = false;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1:
                    String headerItem = in.readString(TehoProtocol.MAX_STRING);
                    if (header.size() < TehoProtocol.MAX_LIST) header.add(headerItem);
                    break;
                case 2:
                    String footerItem = in.readString(TehoProtocol.MAX_STRING);
                    if (footer.size() < TehoProtocol.MAX_LIST) footer.add(footerItem);
                    break;
                // The entry bytes are fetched with readBytes(4194304) even past MAX_LIST, which
                // keeps the stream aligned. TabEntry.read runs only while the list still has room.
                case 3:
                    byte[] entriesItem = in.readBytes(4194304);
                    if (entries.size() < TehoProtocol.MAX_LIST) entries.add(TabEntry.read(new WireReader(entriesItem)));
                    break;
                case 4: hidePing = in.readBool(); break;
                case 5: replace = in.readBool(); break;
                case 6:
                    String removeItem = in.readString(TehoProtocol.MAX_STRING);
                    if (remove.size() < TehoProtocol.MAX_LIST) remove.add(removeItem);
                    break;
                case 7: reset = in.readBool(); break;
                default: in.skip(); break;
            }
        }
        return new TabList(header, footer, entries, hidePing, replace, remove, reset);
    }

    @Override
    public String toString() {
        return "TabList{header=" + header + ", footer=" + footer + ", entries=" + entries
            + ", hidePing=" + hidePing + ", replace=" + replace + ", remove=" + remove + ", reset=" + reset + "}";
    }
}
