/*
 * Opens a showcase with a title, a list of item strings, an emote, a focus and a subtitle. write
 * emits the items as repeated field 2 strings in list order. read gathers them back in arrival
 * order up to MAX_LIST, while each single-valued field takes the last value seen.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShowcaseOpen implements Message {
    public final String title;
    public final List<String> items;
    public final String emote;
    public final String focus;
    public final String subtitle;

    public ShowcaseOpen(String title, List<String> items, String emote, String focus, String subtitle) {
        this.title = title == null ? "" : title;
        // items is copied into an unmodifiable list, so a null list becomes empty and later edits
        // to the source do not leak in.
        this.items = items == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(items));
        this.emote = emote == null ? "" : emote;
        this.focus = focus == null ? "" : focus;
        this.subtitle = subtitle == null ? "" : subtitle;
    }

    @Override public int type() { return TehoProtocol.SHOWCASE_OPEN; }

    @Override public void write(WireWriter out) {
        out.string(1, title);
        for (String v : items) { out.string(2, v); }
        out.string(3, emote);
        out.string(4, focus);
        out.string(5, subtitle);
    }

    static ShowcaseOpen read(WireReader in) {
        String title = "";
        List<String> items = new ArrayList<String>();
        String emote = "";
        String focus = "";
        String subtitle = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: title = in.readString(TehoProtocol.MAX_STRING); break;
                // The string is read before the size check, so items beyond MAX_LIST are consumed
                // and discarded rather than left in the stream.
                case 2: { String v = in.readString(TehoProtocol.MAX_STRING); if (items.size() < TehoProtocol.MAX_LIST) { items.add(v); } break; }
                case 3: emote = in.readString(TehoProtocol.MAX_STRING); break;
                case 4: focus = in.readString(TehoProtocol.MAX_STRING); break;
                case 5: subtitle = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip();
            }
        }
        return new ShowcaseOpen(title, items, emote, focus, subtitle);
    }

    @Override public String toString() {
        return "ShowcaseOpen{title=" + title + ", items=" + items + ", emote=" + emote + ", focus=" + focus + ", subtitle=" + subtitle + "}";
    }
}
