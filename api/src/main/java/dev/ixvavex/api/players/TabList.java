/*
 * Assembles tab list changes into a protocol TabList message, plus the list of PNG icon assets its
 * entries use. replace() and update() start Builders that differ only in the replace flag sent on
 * the wire. reset() skips the builder and sends a message with no header, footer, entries or
 * removals. Entries are configured separately through Entry and converted at build time. At that
 * point each icon is reduced to its hash for the wire, and the Asset itself is collected into
 * icons().
 */
package dev.ixvavex.api.players;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.asset.Asset;
import dev.ixvavex.api.protocol.TabEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A tab list update: header, footer, and per-player entries, either replacing
 * the list or updating it.
 */
public final class TabList {

    private final dev.ixvavex.api.protocol.TabList wire;
    private final List<Asset> icons;

    private TabList(dev.ixvavex.api.protocol.TabList wire, List<Asset> icons) {
        this.wire = wire;
        this.icons = Collections.unmodifiableList(icons);
    }

    public static Builder replace() {
        return new Builder(true);
    }

    public static Builder update() {
        return new Builder(false);
    }

    /** Resets the tab list. */
    public static TabList reset() {
        // Arguments follow the order used in build: header, footer, entries, hidePing, replace,
        // remove, then a final flag. build always sets that final flag to false, and only this
        // method sets it to true.
        return new TabList(new dev.ixvavex.api.protocol.TabList(
                null, null, null, false, true, null, true
        ), Collections.emptyList());
    }

    public static final class Builder {
        private final boolean replace;
        private final List<String> header = new ArrayList<>();
        private final List<String> footer = new ArrayList<>();
        private final List<Entry> entries = new ArrayList<>();
        private final List<String> remove = new ArrayList<>();
        private boolean hidePing;

        private Builder(boolean replace) {
            this.replace = replace;
        }

        /**
         * Lines accumulate across calls with no limit and are kept exactly as passed.
         */
        public Builder header(String... lines) {
            header.addAll(Arrays.asList(lines));
            return this;
        }

        public Builder footer(String... lines) {
            footer.addAll(Arrays.asList(lines));
            return this;
        }

        public Builder entry(Entry entry) {
            entries.add(entry);
            return this;
        }

        public Builder remove(UUID player) {
            remove.add(Units.id(player));
            return this;
        }

        public Builder hidePing(boolean hidePing) {
            this.hidePing = hidePing;
            return this;
        }

        public TabList build() {
            List<TabEntry> wire = new ArrayList<>();
            List<Asset> icons = new ArrayList<>();
            // Icons are collected in entry order and only for entries that have one, so icons()
            // can be shorter than the entry list. An asset used by two entries appears twice.
            // Entries without an icon send an empty hash.
            for (Entry entry : entries) {
                if (entry.icon != null) icons.add(entry.icon);
                wire.add(new TabEntry(
                        entry.player.toString(),
                        entry.display, entry.group,
                        entry.icon == null ? new byte[0] : entry.icon.hash(),
                        entry.ping, entry.order, entry.color));
            }
            return new TabList(new dev.ixvavex.api.protocol.TabList(header, footer, wire, hidePing, replace, remove, false), icons);
        }
    }

    /**
     * A per-player row. Its fields start as empty strings, and order and color start at zero, so
     * an entry made with only of(player) still yields a complete wire entry.
     */
    public static final class Entry {
        private final UUID player;
        private String display = "";
        private String group = "";
        private Asset icon;
        private String ping = "";
        private int order;
        private int color;

        private Entry(UUID player) {
            this.player = player;
        }

        public static Entry of(UUID player) {
            if (player == null) throw new IllegalArgumentException("player is required");
            return new Entry(player);
        }

        public Entry display(String display) {
            this.display = display == null ? "" : display;
            return this;
        }

        public Entry group(String group) {
            this.group = group == null ? "" : group;
            return this;
        }

        public Entry icon(Asset icon) {
            // Null clears the icon, and non-PNG assets are rejected before any state changes.
            if (icon != null && icon.kind() != Asset.Kind.PNG) {
                throw new IllegalArgumentException("tab icons must be PNG assets");
            }
            this.icon = icon;
            return this;
        }

        public Entry ping(String ping) {
            this.ping = ping == null ? "" : ping;
            return this;
        }

        public Entry order(int order) {
            this.order = order;
            return this;
        }

        public Entry color(int argb) {
            this.color = Units.argb(argb);
            return this;
        }
    }

    public List<Asset> icons() {
        return icons;
    }

    public dev.ixvavex.api.protocol.TabList wire() {
        return wire;
    }
}
