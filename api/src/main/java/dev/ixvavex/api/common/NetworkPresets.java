/*
 * Reads a nested config map into one settings object whose fields only load sets, then applies
 * those settings to player sessions. load walks the map through small lenient readers (section,
 * list, string, bool, integer) that turn missing or wrongly typed entries into defaults. It
 * reports bad xray blocks, unknown staff tools and bad setting caps to the warn sink instead of
 * failing. onReady shows the optional welcome notification and then calls apply. apply pushes the
 * global module rules and the union of staff tools for every permission the player holds, and can
 * be called alone to re-evaluate after permissions change.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.modules.ModuleRules;
import dev.ixvavex.api.modules.SettingCap;
import dev.ixvavex.api.notify.Notification;
import dev.ixvavex.api.staff.StaffGrant;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.staff.XrayBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Network-wide settings read from the config map: server name, proxy secret,
 * private grant, advertised features, the welcome toast, staff grants and the
 * global module rules.
 */
public final class NetworkPresets {
    /**
     * Scalar fields start at the same values load falls back to, so a null or empty config map
     * leaves these defaults in place.
     */
    private String serverName = "";
    private String grant = "";
    private boolean debug;
    private String secret = "";
    /**
     * Capability strings in the order they were added: the seven built-in ones first, then
     * whatever FeatureSettings.features returns for the root map.
     */
    private final List<String> features = new ArrayList<>();
    /**
     * Permission node to the staff tools it unlocks, kept in config order; a permission listed
     * twice keeps its first position but takes the later tool set.
     */
    private final Map<String, Set<StaffTool>> staffGrants = new LinkedHashMap<>();
    private final List<XrayBlock> xrayBlocks = new ArrayList<>();
    private String staffReason = "Staff tools";
    private int staffRadius = 48;
    /**
     * Stays NONE until load finds a non-empty rules.global section.
     */
    private ModuleRules rules = ModuleRules.NONE;
    private boolean welcome;
    private String welcomeTitle = "", welcomeBody = "";

    /** Parses the config map; unknown staff tools, bad xray blocks and bad caps are reported, not fatal. A null map yields defaults. */
    @SuppressWarnings("unchecked")
    public static NetworkPresets load(Map<?, ?> raw, java.util.function.Consumer<String> warn) {
        NetworkPresets presets = new NetworkPresets();
        // A null map is treated as empty, so every lookup below falls through to its default.
        Map<?, ?> root = raw == null ? Collections.emptyMap() : raw;
        presets.serverName = string(root.get("server-name"), "");
        presets.debug = bool(root.get("debug"), false);
        presets.secret = string(section(root, "proxy").get("secret"), "");
        presets.grant = string(section(root, "private").get("grant"), "");
        Map<?, ?> featureMap = section(root, "features");
        // Each built-in capability is advertised unless its key under features holds something
        // other than true. A missing key or a missing features section counts as enabled, while
        // "no" or "off" disable it because Boolean.parseBoolean accepts only "true".
        addIf(presets.features, featureMap, "notifications", "notify:1");
        addIf(presets.features, featureMap, "waypoints", "waypoint:1");
        addIf(presets.features, featureMap, "modules", "modules:1");
        addIf(presets.features, featureMap, "staff", "staff:1");
        addIf(presets.features, featureMap, "hud", "hud:1");
        addIf(presets.features, featureMap, "suspect", "suspect:1");
        addIf(presets.features, featureMap, "npcs", "npc:1");
        presets.features.addAll(dev.ixvavex.api.common.FeatureSettings.features(root));
        Map<?, ?> welcome = section(root, "welcome");
        presets.welcome = bool(welcome.get("enabled"), false);
        // Title and body pass through AdminCommand.colors once at load, so onReady only has to
        // substitute {player}.
        presets.welcomeTitle = AdminCommand.colors(string(welcome.get("title"), ""));
        presets.welcomeBody = AdminCommand.colors(string(welcome.get("body"), ""));
        Map<?, ?> staff = section(root, "staff");
        presets.staffReason = string(staff.get("reason"), "Staff tools");
        presets.staffRadius = integer(staff.get("radius"), 48);
        // Each entry is "block [colour]" split on whitespace: "stone #ff8800" gives stone with
        // 0xFF8800, and "stone" alone gives 0xFFFFFF. An entry that XrayBlock.of or hex rejects is
        // skipped with a warning, and the remaining entries still load.
        for (Object line : list(staff.get("xray-blocks"))) {
            String[] bits = String.valueOf(line).trim().split("\\s+");
            try {
                presets.xrayBlocks.add(XrayBlock.of(bits[0], bits.length > 1 ? hex(bits[1]) : 0xFFFFFF));
            } catch (RuntimeException bad) {
                warn.accept("Ignoring xray block '" + line + "': " + bad.getMessage());
            }
        }
        // Each grant must be a map with a permission, and entries of any other shape are skipped
        // without a warning. Unknown tool ids are warned about, and a grant left with no known
        // tools is dropped.
        for (Object rawGrant : list(staff.get("grants"))) {
            if (!(rawGrant instanceof Map)) continue;
            Map<?, ?> grant = (Map<?, ?>) rawGrant;
            Object permission = grant.get("permission");
            if (permission == null) continue;
            Set<StaffTool> tools = java.util.EnumSet.noneOf(StaffTool.class);
            for (Object name : list(grant.get("tools"))) {
                StaffTool tool = StaffTool.byId(String.valueOf(name));
                if (tool == null) warn.accept("Unknown staff tool '" + name + "' for " + permission);
                else tools.add(tool);
            }
            if (!tools.isEmpty()) presets.staffGrants.put(String.valueOf(permission), tools);
        }
        // Module rules come from rules.global; a missing section gives ModuleRules.NONE.
        presets.rules = rules(section(section(root, "rules"), "global"), warn);
        return presets;
    }

    /** The private-API grant this network holds (empty when none is configured). */
    public String grant() { return grant; }

    public String serverName() { return serverName; }

    /** True when debug is enabled in the config. */
    public boolean debug() { return debug; }

    /** The proxy secret, or empty when none is configured. */
    public String secret() { return secret; }

    /** The capabilities this network advertises. */
    public List<String> features() { return Collections.unmodifiableList(features); }

    /** The network-wide module baseline this config declares. */
    public ModuleRules rules() { return rules; }

    /** Shows the welcome toast (when enabled) and then applies the staff grants. */
    public void onReady(TehoPlayer player, java.util.function.Predicate<String> hasPermission) {
        // The toast is sent only when enabled and the title is non-empty; {player} in title and
        // body becomes the player's name, with duration 8000.
        if (welcome && !welcomeTitle.isEmpty()) {
            player.notify(dev.ixvavex.api.notify.Notification.builder("tehoapi-network-welcome")
                    .title(welcomeTitle.replace("{player}", player.name()))
                    .body(welcomeBody.replace("{player}", player.name()))
                    .duration(8000).build());
        }
        // Staff grants are applied after the toast, through the same apply path a permission
        // change would use.
        apply(player, hasPermission);
    }

    /** Re-evaluates the config against the current permissions and pushes the result to the session. */
    public void apply(TehoPlayer player, java.util.function.Predicate<String> hasPermission) {
        // Rules are pushed when either the config or the session has any, so a session still
        // carrying rules receives the config's rules even when those are empty. A session with
        // none is left alone when the config also has none.
        if (!rules.isEmpty() || !player.modules().rules().isEmpty()) player.modules().apply(rules);
        // Tools from every grant whose permission the player holds are merged; a tool listed under
        // two held permissions appears once because the set is an EnumSet.
        Set<StaffTool> tools = EnumSet.noneOf(StaffTool.class);
        for (Map.Entry<String, Set<StaffTool>> grant : staffGrants.entrySet()) {
            if (hasPermission.test(grant.getKey())) tools.addAll(grant.getValue());
        }
        // With no tools the player loses any earlier grant, and revokeAll is skipped when nothing
        // is granted.
        if (tools.isEmpty()) {
            if (!player.staff().granted().isEmpty()) player.staff().revokeAll();
            return;
        }
        // One grant carries every merged tool plus the configured reason and radius; xray blocks
        // are attached only when at least one loaded.
        StaffGrant.Builder grant = StaffGrant.of(tools).reason(staffReason).radius(staffRadius);
        if (!xrayBlocks.isEmpty()) grant.xray(xrayBlocks);
        player.staff().grant(grant.build());
    }

    /**
     * Builds ModuleRules from one section. The competitive key picks competitive mode with the
     * allow list or casual mode, and neither is set when the key is absent. A cap with a value
     * pins that setting; otherwise it becomes a range whose missing bound is open, so {min: 2}
     * gives [2, Integer.MAX_VALUE]. A cap whose bounds don't parse is reported and skipped.
     */
    @SuppressWarnings("unchecked")
    private static dev.ixvavex.api.modules.ModuleRules rules(Map<?, ?> section, java.util.function.Consumer<String> warn) {
        if (section.isEmpty()) return dev.ixvavex.api.modules.ModuleRules.NONE;
        dev.ixvavex.api.modules.ModuleRules.Builder builder = dev.ixvavex.api.modules.ModuleRules.builder();
        builder.disable(strings(section.get("disable")));
        for (String category : strings(section.get("disable-categories"))) builder.disableCategory(category);
        if (section.containsKey("competitive")) {
            if (bool(section.get("competitive"), false)) builder.competitive(strings(section.get("allow")));
            else builder.casual();
        }
        if (section.containsKey("reason")) builder.reason(string(section.get("reason"), ""));
        for (Object entry : list(section.get("caps"))) {
            if (!(entry instanceof Map)) continue;
            Map<?, ?> cap = (Map<?, ?>) entry;
            try {
                String module = String.valueOf(cap.get("module"));
                String key = String.valueOf(cap.get("key"));
                if (cap.containsKey("value")) {
                    builder.cap(SettingCap.pin(module, key, String.valueOf(cap.get("value"))));
                } else {
                    int min = cap.containsKey("min") ? Integer.parseInt(String.valueOf(cap.get("min"))) : Integer.MIN_VALUE;
                    int max = cap.containsKey("max") ? Integer.parseInt(String.valueOf(cap.get("max"))) : Integer.MAX_VALUE;
                    builder.cap(SettingCap.range(module, key, min, max));
                }
            } catch (RuntimeException bad) {
                warn.accept("Ignoring setting cap " + cap + ": " + bad.getMessage());
            }
        }
        return builder.build();
    }

    /**
     * Appends the capability unless the key holds a value other than true; a missing key defaults
     * to true.
     */
    private static void addIf(List<String> features, Map<?, ?> section, String key, String capability) {
        if (bool(section.get(key), true)) features.add(capability);
    }

    /**
     * Returns the nested map under key, or an empty map for a missing or non-map value, so chained
     * section calls never see null.
     */
    @SuppressWarnings("unchecked")
    private static Map<?, ?> section(Map<?, ?> parent, String key) {
        Object found = parent.get(key);
        return found instanceof Map ? (Map<?, ?>) found : Collections.emptyMap();
    }

    /**
     * Any non-list value, including null, reads as an empty list.
     */
    private static List<?> list(Object found) {
        return found instanceof List ? (List<?>) found : Collections.emptyList();
    }

    /**
     * Converts each element with String.valueOf, so numbers in a list become their text.
     */
    private static List<String> strings(Object found) {
        List<String> out = new ArrayList<>();
        for (Object item : list(found)) out.add(String.valueOf(item));
        return out;
    }

    private static String string(Object found, String fallback) {
        return found == null ? fallback : String.valueOf(found);
    }

    private static boolean bool(Object found, boolean fallback) {
        return found == null ? fallback : Boolean.parseBoolean(String.valueOf(found));
    }

    /**
     * Non-numeric text falls back as well, so "radius: wide" leaves 48.
     */
    private static int integer(Object found, int fallback) {
        try { return found == null ? fallback : Integer.parseInt(String.valueOf(found)); }
        catch (NumberFormatException bad) { return fallback; }
    }

    /** "ff8800" or "#ff8800" to a packed RGB int. */
    static int hex(String text) {
        String clean = text.startsWith("#") ? text.substring(1) : text;
        // The mask keeps the low 24 bits, so "7fff8800" becomes 0xFF8800. Text beyond the int
        // range, such as "ffff8800", makes parseInt throw, and load reports that as a bad xray
        // block.
        return Integer.parseInt(clean, 16) & 0xFFFFFF;
    }
}
