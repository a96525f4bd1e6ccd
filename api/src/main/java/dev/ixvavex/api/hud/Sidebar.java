package dev.ixvavex.api.hud;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.asset.Asset;
import dev.ixvavex.api.protocol.SidebarRow;
import dev.ixvavex.api.protocol.SidebarSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rich sidebar: a set of rows with a title, an accent color and a footer, sent either as a
 * full replacement or as an incremental update.
 */
public final class Sidebar {

    /** Rows beyond this are rejected before they hit the wire. */
    public static final int MAX_ROWS = 32;

    private final SidebarSet wire;
    private final List<Asset> assets;

    private Sidebar(SidebarSet wire, List<Asset> assets) {
        this.wire = wire;
        // build() hands over a fresh list, so this read-only view is the only reference to it.
        this.assets = Collections.unmodifiableList(assets);
    }

    /** Starts a full-replacement sidebar with the given title. */
    public static Builder replace(String title) {
        return new Builder(title, true);
    }

    /** Starts an incremental update (changed rows + removals over the retained set). */
    public static Builder update() {
        // Incremental updates always carry an empty title.
        return new Builder("", false);
    }

    /** The PNG row icons used by this sidebar. */
    public List<Asset> assets() {
        return assets;
    }

    public SidebarSet wire() {
        return wire;
    }

    /** One sidebar row. */
    public static final class Row {
        private final String id;
        private String text = "";
        private String value = "";
        private String item = "";
        private Asset icon;
        private int color;
        /**
         * -1 marks "no bar", which is distinct from a bar at 0%.
         */
        private int progress = -1;
        private int order;

        private Row(String id) {
            this.id = Units.require(id, "row id");
        }

        public static Row of(String id, String text) {
            return new Row(id).text(text);
        }

        public Row text(String text) {
            this.text = text == null ? "" : text;
            return this;
        }

        /** A short value hint shown with the row. */
        public Row value(String value) {
            this.value = value == null ? "" : value;
            return this;
        }

        /** A vanilla-item icon. */
        public Row item(String item) {
            this.item = Units.item(item);
            return this;
        }

        /** A PNG icon (other asset kinds are rejected). */
        public Row icon(Asset icon) {
            // null is accepted and clears the icon; only non-PNG assets throw.
            if (icon != null && icon.kind() != Asset.Kind.PNG) {
                throw new IllegalArgumentException("row icons must be PNG assets");
            }
            this.icon = icon;
            return this;
        }

        /** The row's color, {@code 0x00RRGGBB} or {@code 0xAARRGGBB}. */
        public Row color(int argb) {
            this.color = Units.argb(argb);
            return this;
        }

        /** An inline progress bar, {@code fraction} in [0, 1]. */
        public Row progress(double fraction) {
            // Uses the same scale as Bar: 0.25 becomes 2500, and values outside [0, 1] clamp to 0
            // or 10000.
            this.progress = (int) Math.max(0, Math.min(10000, Math.round(fraction * 10000)));
            return this;
        }

        /** The ordering weight (0 = send order). */
        public Row order(int order) {
            this.order = order;
            return this;
        }
    }

    /** Builds a {@link Sidebar}. */
    public static final class Builder {
        private final String title;
        private final boolean replace;
        private final List<Row> rows = new ArrayList<Row>();
        private final List<String> remove = new ArrayList<String>();
        private int accent;
        private String footer = "";

        private Builder(String title, boolean replace) {
            this.title = title == null ? "" : title;
            this.replace = replace;
        }

        public Builder row(Row row) {
            // Checked before adding, so the 33rd row throws and the list never exceeds MAX_ROWS.
            // The removal list has no such limit.
            if (rows.size() >= MAX_ROWS) {
                throw new IllegalArgumentException("a sidebar holds at most " + MAX_ROWS + " rows");
            }
            rows.add(row);
            return this;
        }

        /** Removes a row by id (incremental updates). */
        public Builder remove(String id) {
            // Ids are added as given, with no check for null or duplicates.
            remove.add(id);
            return this;
        }

        /** Accent color, {@code 0x00RRGGBB} or {@code 0xAARRGGBB}. */
        public Builder accent(int argb) {
            this.accent = Units.argb(argb);
            return this;
        }

        public Builder footer(String footer) {
            this.footer = footer == null ? "" : footer;
            return this;
        }

        public Sidebar build() {
            List<SidebarRow> wire = new ArrayList<SidebarRow>();
            List<Asset> assets = new ArrayList<Asset>();
            // Counts every row, including rows with an explicit weight, so a row left at 0 gets
            // its index: the third row goes out as 2.
            int order = 0;
            // Each row's progress is shifted by one on the wire: unset (-1) goes out as 0, 0% as 1
            // and 100% (10000) as 10001.
            for (Row row : rows) {
                // An asset shared by two rows is listed twice, once per row.
                if (row.icon != null) assets.add(row.icon);
                // Progress goes out shifted by one so that 0 means "no bar".
                wire.add(new SidebarRow(
                        row.id,
                        row.text,
                        row.value,
                        row.item,
                        row.color,
                        row.progress < 0 ? 0 : row.progress + 1,
                        row.icon == null ? new byte[0] : row.icon.hash(),
                        row.order == 0 ? order : row.order));
                order++;
            }
            return new Sidebar(new SidebarSet(title, wire, remove, replace, accent, footer), assets);
        }
    }
}
