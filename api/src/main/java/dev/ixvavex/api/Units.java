package dev.ixvavex.api;

import java.util.UUID;

/**
 * Where public Java values become the protocol's fixed-width units.
 *
 * <p>The wire format speaks centiblocks, percent, milliseconds, and packed ARGB. This class
 * owns the seam, rounding to the format's precision and saturating instead of wrapping.
 */
public final class Units {
    private Units() {}

    /** Blocks to the protocol's centiblocks. NaN is zero. */
    public static int centi(double blocks) {
        // An out-of-range double cast to int would not land at the intended edge, so saturate first.
        double scaled = Math.round(blocks * 100.0);
        // Math.round(double) returns a long, so the scaled value can exceed int range. For
        // example, 3e7 blocks is 3e9 centiblocks, which saturates to Integer.MAX_VALUE. NaN rounds
        // to 0.
        if (scaled > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (scaled < Integer.MIN_VALUE) return Integer.MIN_VALUE;
        return (int) scaled;
    }

    /** The protocol's centiblocks to blocks. */
    public static double blocks(int centi) {
        return centi / 100.0;
    }

    /** A fraction to percent, clamped to 0..100000. */
    public static int percent(double fraction) {
        // 1.5 becomes 150. The ceiling of 100000 allows fractions up to 1000, and negatives and
        // NaN become 0.
        return (int) Math.max(0, Math.min(100_000, Math.round(fraction * 100.0)));
    }

    /** Milliseconds as a Java {@code long}, clamped to 0..{@link Integer#MAX_VALUE}. */
    public static int millis(long millis) {
        // 0x7fff_ffff is Integer.MAX_VALUE. Negative durations become 0.
        return (int) Math.max(0L, Math.min(0x7fff_ffffL, millis));
    }

    /**
     * A packed ARGB colour.
     *
     * <p>A colour with no alpha byte is made opaque; one that has an alpha is used exactly as
     * given.
     */
    public static int argb(int colour) {
        // Only a zero top byte counts as having no alpha. So 0x00ff0000 becomes opaque 0xffff0000,
        // and a fully transparent colour cannot be passed through.
        return colour >>> 24 == 0 ? 0xff00_0000 | colour : colour;
    }

    /** The string the protocol carries for a UUID. */
    public static String id(UUID id) {
        // Null maps to the empty string instead of throwing.
        return id == null ? "" : id.toString();
    }

    /** Adds the {@code minecraft:} namespace to an id that has none; empty for null or empty. */
    public static String item(String item) {
        if (item == null || item.isEmpty()) return "";
        // Any colon counts as a namespace. "stone" becomes "minecraft:stone", and "mod:x" is left
        // as it is.
        return item.indexOf(':') < 0 ? "minecraft:" + item : item;
    }

    /** Requires a non-empty string. */
    public static String require(String value, String what) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(what + " is required");
        }
        return value;
    }
}
