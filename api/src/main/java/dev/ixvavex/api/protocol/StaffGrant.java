/*
 * Carries a grant of staff tools with a reason, a radius and three lists of XrayBlock entries,
 * under message type STAFF_GRANT. The constructor copies every list into an unmodifiable list and
 * turns null into an empty one, so later edits to the caller's lists do not reach the message.
 * write sends each list element as its own repeated field and embeds each XrayBlock as the bytes
 * of a separate WireWriter. read reverses this and caps each list at TehoProtocol.MAX_LIST.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StaffGrant implements Message {
    public final List<String> tools;
    public final String reason;
    public final List<XrayBlock> xrayBlocks;
    public final int radius;
    public final List<XrayBlock> storageBlocks;
    public final List<XrayBlock> entityTypes;

    public StaffGrant(List<String> tools, String reason, List<XrayBlock> xrayBlocks, int radius,
                     List<XrayBlock> storageBlocks, List<XrayBlock> entityTypes) {
        this.tools = tools != null ? Collections.unmodifiableList(new ArrayList<>(tools)) : Collections.<String>emptyList();
        this.reason = reason != null ? reason : "";
        this.xrayBlocks = xrayBlocks != null ? Collections.unmodifiableList(new ArrayList<>(xrayBlocks)) : Collections.<XrayBlock>emptyList();
        this.radius = radius;
        this.storageBlocks = storageBlocks != null ? Collections.unmodifiableList(new ArrayList<>(storageBlocks)) : Collections.<XrayBlock>emptyList();
        this.entityTypes = entityTypes != null ? Collections.unmodifiableList(new ArrayList<>(entityTypes)) : Collections.<XrayBlock>emptyList();
    }

    @Override public int type() { return TehoProtocol.STAFF_GRANT; }

    @Override
    public void write(WireWriter out) {
        // An empty tools list writes nothing for field 1, and read turns that back into an empty
        // list.
        for (String item : tools) out.string(1, item);
        out.string(2, reason);
        for (XrayBlock item : xrayBlocks) {
            // Each item gets a fresh writer, so the bytes placed in one field 3 value hold exactly
            // one XrayBlock.
            WireWriter nt = new WireWriter();
            item.write(nt);
            out.bytes(3, nt.toByteArray());
        }
        out.uint(4, radius);
        for (XrayBlock item : storageBlocks) {
            WireWriter nt = new WireWriter();
            item.write(nt);
            out.bytes(5, nt.toByteArray());
        }
        for (XrayBlock item : entityTypes) {
            WireWriter nt = new WireWriter();
            item.write(nt);
            out.bytes(6, nt.toByteArray());
        }
    }

    static StaffGrant read(WireReader in) {
        List<String> tools = new ArrayList<>();
        String reason = "";
        List<XrayBlock> xrayBlocks = new ArrayList<>();
        int radius = 0;
        List<XrayBlock> storageBlocks = new ArrayList<>();
        List<XrayBlock> entityTypes = new ArrayList<>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                // Each field 1 value is read in full even after the list holds MAX_LIST tools,
                // which keeps the stream aligned. The surplus values are dropped.
                case 1:
                    String toolsItem = in.readString(TehoProtocol.MAX_STRING);
                    if (tools.size() < TehoProtocol.MAX_LIST) tools.add(toolsItem);
                    break;
                case 2:
                    reason = in.readString(TehoProtocol.MAX_STRING);
                    break;
                case 3:
                    // The nested bytes are fetched with the literal 4194304 as the readBytes
                    // argument rather than a TehoProtocol constant. They are parsed into an
                    // XrayBlock only while the list is under MAX_LIST.
                    byte[] xrayBlocksItem = in.readBytes(4194304);
                    if (xrayBlocks.size() < TehoProtocol.MAX_LIST) xrayBlocks.add(XrayBlock.read(new WireReader(xrayBlocksItem)));
                    break;
                case 4:
                    // radius decodes through readUint, which matches uint on the write side. If
                    // the field is absent, radius stays 0.
                    radius = in.readUint();
                    break;
                case 5:
                    byte[] storageBlocksItem = in.readBytes(4194304);
                    if (storageBlocks.size() < TehoProtocol.MAX_LIST) storageBlocks.add(XrayBlock.read(new WireReader(storageBlocksItem)));
                    break;
                case 6:
                    byte[] entityTypesItem = in.readBytes(4194304);
                    if (entityTypes.size() < TehoProtocol.MAX_LIST) entityTypes.add(XrayBlock.read(new WireReader(entityTypesItem)));
                    break;
                default: in.skip(); break;
            }
        }
        return new StaffGrant(tools, reason, xrayBlocks, radius, storageBlocks, entityTypes);
    }

    @Override
    public String toString() {
        return "StaffGrant{tools=" + tools + ", reason=" + reason + ", xrayBlocks=" + xrayBlocks
            + ", radius=" + radius + ", storageBlocks=" + storageBlocks
            + ", entityTypes=" + entityTypes + "}";
    }
}
