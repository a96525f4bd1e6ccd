/*
 * Builds an immutable player nametag and pairs its wire message with the badge asset that message
 * refers to. A caller starts with of(player), sets lines, prefix, suffix, badge, badge item and
 * the hide flag on the Builder, then calls build. build turns the player UUID into its string form
 * and the badge into its hash before it constructs the protocol message. The Nametag keeps the
 * badge Asset itself next to the wire form, which carries only the hash.
 */
package dev.ixvavex.api.players;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.asset.Asset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A player nametag with extra lines above and below the name, a prefix, a
 * suffix and an optional badge.
 */
public final class Nametag {

    /** The most text lines a nametag carries above or below itself. */
    public static final int MAX_LINES = 4;

    private final dev.ixvavex.api.protocol.Nametag wire;
    private final Asset badge;

    private Nametag(dev.ixvavex.api.protocol.Nametag wire, Asset badge) {
        this.wire = wire;
        this.badge = badge;
    }

    public static Builder of(UUID player) {
        if (player == null) throw new IllegalArgumentException("player is required");
        return new Builder(player);
    }

    public static final class Builder {
        private final UUID player;
        private final List<String> above = new ArrayList<>();
        private final List<String> below = new ArrayList<>();
        private String prefix = "";
        private String suffix = "";
        private Asset badge;
        private String badgeItem = "";
        private boolean hide;

        private Builder(UUID player) {
            this.player = player;
        }

        public Builder above(String... lines) {
            add(above, Arrays.asList(lines));
            return this;
        }

        public Builder below(String... lines) {
            add(below, Arrays.asList(lines));
            return this;
        }

        /**
         * Lines are appended until the target list holds MAX_LINES. The cap therefore counts
         * across calls, and extra lines are dropped without an error. Null lines become empty
         * strings. For example, above("a","b","c") followed by above("d","e") leaves a, b, c, d
         * and drops e.
         */
        private static void add(List<String> into, List<String> lines) {
            for (String line : lines) {
                if (into.size() >= MAX_LINES) break;
                into.add(line == null ? "" : line);
            }
        }

        public Builder prefix(String prefix) {
            this.prefix = prefix == null ? "" : prefix;
            return this;
        }

        public Builder suffix(String suffix) {
            this.suffix = suffix == null ? "" : suffix;
            return this;
        }

        public Builder badge(Asset badge) {
            // Null is allowed and clears a badge set earlier. Any non-PNG asset is rejected before
            // the field changes.
            if (badge != null && badge.kind() != Asset.Kind.PNG) {
                throw new IllegalArgumentException("nametag badges must be PNG assets");
            }
            this.badge = badge;
            return this;
        }

        /** A Minecraft item id, e.g. "minecraft:diamond_sword". */
        public Builder badgeItem(String item) {
            this.badgeItem = Units.item(item);
            return this;
        }

        public Builder hide(boolean hide) {
            this.hide = hide;
            return this;
        }

        public Nametag build() {
            // With no badge, the wire gets an empty hash array rather than null.
            return new Nametag(
                    new dev.ixvavex.api.protocol.Nametag(
                            player.toString(), above, below,
                            prefix, suffix,
                            badge == null ? new byte[0] : badge.hash(),
                            hide, badgeItem),
                    badge);
        }
    }

    /** The badge asset, or null when there is none. */
    public Asset badge() {
        return badge;
    }

    public dev.ixvavex.api.protocol.Nametag wire() {
        return wire;
    }
}
