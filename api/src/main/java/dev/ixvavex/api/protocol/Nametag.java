/*
 * Carries one player's nametag overlay: repeated string lists for the lines above and below,
 * prefix and suffix strings, raw badge bytes, a hide bool and a badgeItem string. write emits
 * player first, then one field per line in list order, then the remaining scalars. read appends
 * lines as they arrive and keeps the last value of each scalar. A badge and a badgeItem can both
 * be set in one message, since nothing here chooses between them.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Per-player nametag overlay pushed from the server: extra lines above and below
 * the name, a prefix and suffix, an optional badge image or badge item, and a
 * hide flag.
 */
public final class Nametag implements Message {

    public final String player;
    public final List<String> above;
    public final List<String> below;
    public final String prefix;
    public final String suffix;
    public final byte[] badge;
    public final boolean hide;
    public final String badgeItem;

    public Nametag(String player, List<String> above, List<String> below, String prefix,
            String suffix, byte[] badge, boolean hide, String badgeItem) {
        this.player = player == null ? "" : player;
        // The line lists are copied and wrapped unmodifiable, with null becoming an empty list,
        // while badge is stored as the array given.
        this.above = above == null
                ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(above));
        this.below = below == null
                ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(below));
        this.prefix = prefix == null ? "" : prefix;
        this.suffix = suffix == null ? "" : suffix;
        // A null badge becomes a zero-length array, so write and toString can use badge and
        // badge.length without a null check.
        this.badge = badge == null ? new byte[0] : badge;
        this.hide = hide;
        this.badgeItem = badgeItem == null ? "" : badgeItem;
    }

    @Override
    public int type() {
        return TehoProtocol.NAMETAG;
    }

    @Override
    public void write(WireWriter out) {
        out.string(1, player);
        for (String item : above) {
            out.string(2, item);
        }
        for (String item : below) {
            out.string(3, item);
        }
        out.string(4, prefix);
        out.string(5, suffix);
        out.bytes(6, badge);
        out.bool(7, hide);
        out.string(8, badgeItem);
    }

    static Nametag read(WireReader in) {
        String player = "";
        List<String> above = new ArrayList<String>();
        List<String> below = new ArrayList<String>();
        String prefix = "";
        String suffix = "";
        byte[] badge = new byte[0];
        boolean hide = false;
        String badgeItem = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: player = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: {
                        // Lines are decoded before the MAX_LIST check, so excess lines are
                        // consumed and dropped; with a cap of 3, five above fields keep the first
                        // three.
                        String aboveItem = in.readString(TehoProtocol.MAX_STRING);
                        if (above.size() < TehoProtocol.MAX_LIST) {
                            above.add(aboveItem);
                        }
                        break;
                    }
                case 3: {
                        String belowItem = in.readString(TehoProtocol.MAX_STRING);
                        if (below.size() < TehoProtocol.MAX_LIST) {
                            below.add(belowItem);
                        }
                        break;
                    }
                case 4: prefix = in.readString(TehoProtocol.MAX_STRING); break;
                case 5: suffix = in.readString(TehoProtocol.MAX_STRING); break;
                // The badge field is limited to 4194304 bytes, and a repeated badge field replaces
                // the earlier one.
                case 6: badge = in.readBytes(4194304); break;
                case 7: hide = in.readBool(); break;
                case 8: badgeItem = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip(); break;
            }
        }
        return new Nametag(player, above, below, prefix, suffix, badge, hide, badgeItem);
    }

    @Override
    public String toString() {
        // Only the badge length is printed, so a 2048-byte badge shows as badge=2048B.
        return "Nametag{player=" + player + ", above=" + above + ", below=" + below
                + ", prefix=" + prefix + ", suffix=" + suffix + ", badge=" + badge.length
                + "B, hide=" + hide + ", badgeItem=" + badgeItem + "}";
    }
}
