/*
 * Holds the seven fields of one entry and converts them to and from wire fields 1 to 7. write and
 * read are public so that TabList can embed each entry as a nested byte field. Absent fields
 * decode as empty strings, an empty icon array and zeros.
 */
package dev.ixvavex.api.protocol;

/**
 * One tab-list slot, nested inside {@link TabList}; not a {@link Message} itself.
 */
public final class TabEntry {
    public final String player;
    public final String display;
    public final String group;
    /**
     * Unlike the list fields in the message classes, the icon array is stored as passed rather
     * than copied. Changes made through the caller's reference therefore show up in the entry.
     */
    public final byte[] icon;
    public final String ping;
    public final int order;
    public final int color;

    public TabEntry(String player, String display, String group, byte[] icon, String ping, int order, int color) {
        this.player = player != null ? player : "";
        this.display = display != null ? display : "";
        this.group = group != null ? group : "";
        this.icon = icon != null ? icon : new byte[0];
        this.ping = ping != null ? ping : "";
        this.order = order;
        this.color = color;
    }

    public void write(WireWriter out) {
        out.string(1, player);
        out.string(2, display);
        out.string(3, group);
        out.bytes(4, icon);
        out.string(5, ping);
        out.sint(6, order);
        // color is written with fixed32 and read with readFixed32, whereas order uses sint.
        out.fixed32(7, color);
    }

    public static TabEntry read(WireReader in) {
        String player = "";
        String display = "";
        String group = "";
        byte[] icon = new byte[0];
        String ping = "";
        int order = 0;
        int color = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: player = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: display = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: group = in.readString(TehoProtocol.MAX_STRING); break;
                case 4: icon = in.readBytes(4194304); break;
                case 5: ping = in.readString(TehoProtocol.MAX_STRING); break;
                case 6: order = in.readSint(); break;
                case 7: color = in.readFixed32(); break;
                default: in.skip(); break;
            }
        }
        return new TabEntry(player, display, group, icon, ping, order, color);
    }

    @Override
    public String toString() {
        // The icon is shown only by its length. color prints as unsigned hex without leading
        // zeros: 0x00FF0000 prints as ff0000, and -1 prints as ffffffff.
        return "TabEntry{player=" + player + ", display=" + display + ", group=" + group
            + ", icon=" + icon.length + "B, ping=" + ping + ", order=" + order
            + ", color=" + Integer.toHexString(color) + "}";
    }
}
