/*
 * Updates the sidebar in one message: a title, a list of rows, a remove list of strings, a replace
 * flag, an accent color and a footer. write nests each SidebarRow in its own buffer under field 2
 * and sends each remove string as a repeated field 3. read reverses this and caps both lists at
 * MAX_LIST.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SidebarSet implements Message {
    public final String title;
    public final List<SidebarRow> rows;
    public final List<String> remove;
    public final boolean replace;
    public final int accent;
    public final String footer;

    public SidebarSet(String title, List<SidebarRow> rows, List<String> remove, boolean replace, int accent, String footer) {
        this.title = title == null ? "" : title;
        // Both lists are copied into unmodifiable lists, so null becomes empty and the message
        // does not follow later edits to the caller's lists.
        this.rows = rows == null ? Collections.<SidebarRow>emptyList() : Collections.unmodifiableList(new ArrayList<SidebarRow>(rows));
        this.remove = remove == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(remove));
        this.replace = replace;
        this.accent = accent;
        this.footer = footer == null ? "" : footer;
    }

    @Override public int type() { return TehoProtocol.SIDEBAR_SET; }

    @Override public void write(WireWriter out) {
        out.string(1, title);
        for (SidebarRow v : rows) {
            WireWriter nested = new WireWriter();
            v.write(nested);
            // Each row's bytes go out under field 2 in list order, so read sees the rows in that
            // same order.
            out.bytes(2, nested.toByteArray());
        }
        for (String v : remove) { out.string(3, v); }
        out.bool(4, replace);
        out.fixed32(5, accent);
        out.string(6, footer);
    }

    static SidebarSet read(WireReader in) {
        String title = "";
        List<SidebarRow> rows = new ArrayList<SidebarRow>();
        List<String> remove = new ArrayList<String>();
        boolean replace = false;
        int accent = 0;
        String footer = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: title = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: {
                    // The row bytes are read before the MAX_LIST check, which keeps the reader
                    // aligned when surplus rows are dropped. The same pattern guards the remove
                    // strings below.
                    byte[] item = in.readBytes(4194304);
                    if (rows.size() < TehoProtocol.MAX_LIST) { rows.add(SidebarRow.read(new WireReader(item))); }
                    break;
                }
                case 3: { String v = in.readString(TehoProtocol.MAX_STRING); if (remove.size() < TehoProtocol.MAX_LIST) { remove.add(v); } break; }
                case 4: replace = in.readBool(); break;
                case 5: accent = in.readFixed32(); break;
                case 6: footer = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip();
            }
        }
        return new SidebarSet(title, rows, remove, replace, accent, footer);
    }

    @Override public String toString() {
        return "SidebarSet{title=" + title + ", rows=" + rows + ", remove=" + remove + ", replace=" + replace + ", accent=" + Integer.toHexString(accent) + ", footer=" + footer + "}";
    }
}
