package dev.ixvavex.api.modules;

/**
 * One cap or pin on a module setting: either a numeric bound or an exact pinned value.
 */
public final class SettingCap {

    private final String module;
    private final String key;
    private final int min;
    private final int max;
    private final boolean bounded;
    private final String pinned;

    private SettingCap(String module, String key, int min, int max, boolean bounded, String pinned) {
        // Empty parts are refused, so id() always has text on both sides of the dot.
        if (module == null || module.isEmpty() || key == null || key.isEmpty()) {
            throw new IllegalArgumentException("module and setting key are required");
        }
        this.module = module;
        this.key = key;
        this.min = min;
        this.max = max;
        this.bounded = bounded;
        this.pinned = pinned == null ? "" : pinned;
    }

    /** Clamps the setting into {@code min..max} inclusive; swapped bounds are reordered. */
    public static SettingCap range(String module, String key, int min, int max) {
        // Swapped bounds are reordered, for example range("m", "k", 10, 3) stores min 3 and max
        // 10.
        return new SettingCap(module, key, Math.min(min, max), Math.max(min, max), true, "");
    }

    /** Clamps the setting to at most {@code max}, leaving lower values alone. */
    public static SettingCap atMost(String module, String key, int max) {
        // Integer.MIN_VALUE as the lower bound means every value up to max is accepted as it is.
        return new SettingCap(module, key, Integer.MIN_VALUE, max, true, "");
    }

    /** Holds the setting at exactly one value. */
    public static SettingCap pin(String module, String key, String value) {
        // A pin stores min = max = 0, so readers must check bounded() before using min or max.
        return new SettingCap(module, key, 0, 0, false, value);
    }

    /** Pins a boolean setting. */
    public static SettingCap pin(String module, String key, boolean value) {
        // Stored as the text "true" or "false".
        return pin(module, key, Boolean.toString(value));
    }

    /** Pins a numeric setting. */
    public static SettingCap pin(String module, String key, int value) {
        return pin(module, key, Integer.toString(value));
    }

    public String module() { return module; }

    /** The setting's key within the module. */
    public String key() { return key; }

    public int min() { return min; }

    public int max() { return max; }

    /** {@code true} for a numeric bound, {@code false} for a pin. */
    public boolean bounded() { return bounded; }

    /** The pinned value; empty for a bound. */
    public String pinned() { return pinned; }

    /** Identity within one ruleset: {@code module.key}. */
    public String id() { return module + "." + key; }
}
