/*
 * Opens one surface instance, carrying an id, a surface code, a title, the whole widget tree, a
 * width, a closeable flag and a dock anchor. Nodes travel as nested records: write encodes each
 * UiNode into its own WireWriter and emits the bytes as one field 4 entry, and read parses each
 * entry with UiNode.read over a new WireReader. Node order on the wire follows list order, so the
 * parsed list keeps the order it was sent in.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Opens a surface instance and renders its node tree. */
public final class UiOpen implements Message {
    public final String id;
    /** Where it renders. */
    public final int surface;
    public final String title;
    /** The widget tree. */
    public final List<UiNode> nodes;
    /** Desired width in pixels. */
    public final int width;
    /** Whether the user can close it. */
    public final boolean closeable;
    /** Where it docks. */
    public final int anchor;

    public UiOpen(String id, int surface, String title, List<UiNode> nodes, int width, boolean closeable, int anchor) {
        this.id = id == null ? "" : id;
        this.surface = surface;
        this.title = title == null ? "" : title;
        // The node list is copied into a read-only list, but the copy is shallow, so the UiNode
        // objects themselves are shared with the caller's list.
        this.nodes = nodes == null ? Collections.<UiNode>emptyList() : Collections.unmodifiableList(new ArrayList<UiNode>(nodes));
        this.width = width;
        this.closeable = closeable;
        this.anchor = anchor;
    }

    @Override public int type() { return TehoProtocol.UI_OPEN; }

    @Override public void write(WireWriter out) {
        out.string(1, id);
        out.uint(2, surface);
        out.string(3, title);
        for (UiNode n : nodes) {
            // A fresh writer per node keeps each node's field numbers in their own buffer, so they
            // can't clash with this message's own numbers 1 to 7.
            WireWriter nested = new WireWriter();
            n.write(nested);
            out.bytes(4, nested.toByteArray());
        }
        out.uint(5, width);
        out.bool(6, closeable);
        out.uint(7, anchor);
    }

    static UiOpen read(WireReader in) {
        String id = ""; int surface = 0; String title = ""; List<UiNode> nodes = new ArrayList<UiNode>();
        int width = 0; boolean closeable = false; int anchor = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: surface = in.readUint(); break;
                case 3: title = in.readString(TehoProtocol.MAX_STRING); break;
                case 4: {
                    // The bytes are read even once the cap is reached, which keeps the reader
                    // positioned at the next field; only the parse of that node is skipped.
                    byte[] raw = in.readBytes(4194304);
                    // Cap the node count so a flood of node entries can't parse without bound.
                    if (nodes.size() < TehoProtocol.MAX_LIST) nodes.add(UiNode.read(new WireReader(raw)));
                    break;
                }
                case 5: width = in.readUint(); break;
                case 6: closeable = in.readBool(); break;
                case 7: anchor = in.readUint(); break;
                default: in.skip();
            }
        }
        return new UiOpen(id, surface, title, nodes, width, closeable, anchor);
    }

    @Override public String toString() {
        return "UiOpen{id=" + id + ", surface=" + surface + ", title=" + title + ", nodes=" + nodes
            + ", width=" + width + ", closeable=" + closeable + ", anchor=" + anchor + "}";
    }
}
