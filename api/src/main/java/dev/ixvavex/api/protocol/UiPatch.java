/*
 * Changes an open surface identified by id: nodes carries widgets to apply by their id, remove
 * holds the ids to drop, and title is a title string. Encoding matches UiOpen, with each node
 * serialized into its own buffer and emitted as a bytes field, here number 2. Each removal id is
 * written as a separate field 3. read caps both lists at MAX_LIST and returns empty lists when
 * those fields are absent.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Updates a surface instance. The {@code nodes} are applied to the tree by their {@link UiNode#id};
 * {@code remove} lists ids of nodes to drop.
 */
public final class UiPatch implements Message {
    public final String id;
    public final List<UiNode> nodes;
    public final List<String> remove;
    public final String title;

    public UiPatch(String id, List<UiNode> nodes, List<String> remove, String title) {
        this.id = id == null ? "" : id;
        // Both lists are copied into read-only lists, and null stands for an empty list, so a
        // patch may carry only removals or only nodes.
        this.nodes = nodes == null ? Collections.<UiNode>emptyList() : Collections.unmodifiableList(new ArrayList<UiNode>(nodes));
        this.remove = remove == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(remove));
        this.title = title == null ? "" : title;
    }

    @Override public int type() { return TehoProtocol.UI_PATCH; }

    @Override public void write(WireWriter out) {
        out.string(1, id);
        for (UiNode n : nodes) {
            WireWriter nested = new WireWriter();
            n.write(nested);
            out.bytes(2, nested.toByteArray());
        }
        for (String r : remove) out.string(3, r);
        out.string(4, title);
    }

    static UiPatch read(WireReader in) {
        String id = ""; List<UiNode> nodes = new ArrayList<UiNode>(); List<String> remove = new ArrayList<String>(); String title = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: {
                    byte[] raw = in.readBytes(4194304);
                    if (nodes.size() < TehoProtocol.MAX_LIST) nodes.add(UiNode.read(new WireReader(raw)));
                    break;
                }
                case 3: {
                    // An id past the cap is still read so parsing continues at the next field, and
                    // duplicate ids are kept as sent.
                    String r = in.readString(TehoProtocol.MAX_STRING);
                    if (remove.size() < TehoProtocol.MAX_LIST) remove.add(r);
                    break;
                }
                // title starts as an empty default, so a patch that omits it decodes the same as
                // one that sends an empty string.
                case 4: title = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip();
            }
        }
        return new UiPatch(id, nodes, remove, title);
    }

    @Override public String toString() {
        return "UiPatch{id=" + id + ", nodes=" + nodes + ", remove=" + remove + ", title=" + title + "}";
    }
}
