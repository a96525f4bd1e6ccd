package dev.ixvavex.api.bukkit;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.modules.ModuleRules;
import dev.ixvavex.api.modules.SettingCap;
import dev.ixvavex.api.notify.Notification;
import dev.ixvavex.api.staff.StaffGrant;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.staff.XrayBlock;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * What {@code config.yml} configures beyond the connection itself: the welcome hint, death
 * waypoints, disabled modules, setting caps, and staff grants.
 */
final class Presets {

    /**
     * Permission node to the tools it grants, kept in config order.
     */
    private final Map<String, Set<StaffTool>> staffGrants = new LinkedHashMap<>();
    private final List<XrayBlock> xrayBlocks = new ArrayList<>();
    private final List<XrayBlock> storageBlocks = new ArrayList<>();
    private final List<XrayBlock> entityTypes = new ArrayList<>();
    private final Map<String, ModuleRules> worldRules = new LinkedHashMap<>();
    /**
     * Used in every world without its own entry under rules.worlds.
     */
    private ModuleRules globalRules = ModuleRules.NONE;
    private String staffReason = "";
    private int staffRadius = 48;
    private boolean welcome;
    private String welcomeTitle = "";
    private String welcomeBody = "";
    private boolean deathWaypoint;

    void load(FileConfiguration config, Logger log) {
        // Load can run again, so each collection is emptied first; otherwise entries from earlier
        // loads would pile up.
        staffGrants.clear();
        xrayBlocks.clear();
        storageBlocks.clear();
        entityTypes.clear();
        worldRules.clear();

        welcome = config.getBoolean("welcome.enabled", false);
        welcomeTitle = color(config.getString("welcome.title", ""));
        welcomeBody = color(config.getString("welcome.body", ""));
        deathWaypoint = config.getBoolean("death-waypoint", false);

        staffReason = config.getString("staff.reason", "Staff tools");
        staffRadius = config.getInt("staff.radius", 48);
        blocks(config.getStringList("staff.xray-blocks"), xrayBlocks, log);
        blocks(config.getStringList("staff.storage-blocks"), storageBlocks, log);
        blocks(config.getStringList("staff.entity-types"), entityTypes, log);

        for (Map<?, ?> entry : config.getMapList("staff.grants")) {
            Object permission = entry.get("permission");
            Object tools = entry.get("tools");
            // An entry without a permission or a tools list is skipped without a warning.
            if (permission == null || !(tools instanceof List)) {
                continue;
            }
            Set<StaffTool> set = EnumSet.noneOf(StaffTool.class);
            for (Object tool : (List<?>) tools) {
                StaffTool parsed = StaffTool.byId(String.valueOf(tool));
                if (parsed == null) {
                    log.warning("Unknown staff tool '" + tool + "' for " + permission);
                } else {
                    set.add(parsed);
                }
            }
            // A grant whose tools were all unknown is dropped rather than stored empty.
            if (!set.isEmpty()) {
                // A repeated permission replaces the earlier grant for that node.
                staffGrants.put(String.valueOf(permission), set);
            }
        }

        // Global rules must be parsed before the worlds, because each world is built on top of
        // them.
        globalRules = rules(config.getConfigurationSection("rules.global"), ModuleRules.NONE, log);
        ConfigurationSection worlds = config.getConfigurationSection("rules.worlds");
        if (worlds != null) {
            for (String world : worlds.getKeys(false)) {
                // Layer over global, so worlds only write what they add.
                worldRules.put(world, rules(worlds.getConfigurationSection(world), globalRules, log));
            }
        }
    }

    /** Called when a player is ready: greet, then apply module rules and staff tools. */
    void onReady(Player player, TehoPlayer teho) {
        // A blank title turns the welcome off even when it is enabled.
        if (welcome && !welcomeTitle.isEmpty()) {
            teho.notify(Notification.builder("tehoapi-welcome")
                    .title(welcomeTitle.replace("{player}", player.getName()))
                    .body(welcomeBody.replace("{player}", player.getName()))
                    .duration(8000)
                    .build());
        }
        applyRules(player, teho);
        applyStaff(player, teho);
    }

    /**
     * Apply restrictions for the world the player is standing in. Worlds without their own
     * rules get the global rules.
     */
    void applyRules(Player player, TehoPlayer teho) {
        // Worlds are matched by exact name against the keys under rules.worlds.
        ModuleRules rules = worldRules.get(player.getWorld().getName());
        teho.modules().apply(rules == null ? globalRules : rules);
    }

    /**
     * Push or clear the staff grant for this player's current permissions.
     *
     * <p>A player holding several staff permissions collects the tools of every one of them.
     */
    void applyStaff(Player player, TehoPlayer teho) {
        Set<StaffTool> tools = EnumSet.noneOf(StaffTool.class);
        for (Map.Entry<String, Set<StaffTool>> entry : staffGrants.entrySet()) {
            if (player.hasPermission(entry.getKey())) {
                tools.addAll(entry.getValue());
            }
        }
        if (tools.isEmpty()) {
            // No tools apply: revoke whatever the player still holds.
            if (!teho.staff().granted().isEmpty()) {
                teho.staff().revokeAll();
            }
            return;
        }

        StaffGrant.Builder grant = StaffGrant.of(tools).reason(staffReason).radius(staffRadius);
        // Empty lists are left unset rather than passed as empty.
        if (!xrayBlocks.isEmpty()) {
            grant.xray(xrayBlocks);
        }
        if (!storageBlocks.isEmpty()) {
            grant.storage(storageBlocks);
        }
        if (!entityTypes.isEmpty()) {
            grant.entities(entityTypes);
        }
        teho.staff().grant(grant.build());
    }

    boolean deathWaypoint() {
        return deathWaypoint;
    }

    // ---- parsing ----------------------------------------------------------------------------

    /**
     * Parse one rules block, starting from {@code base} so a world only ever says what it adds.
     */
    private static ModuleRules rules(ConfigurationSection section, ModuleRules base, Logger log) {
        if (section == null) {
            // A missing section inherits the base rules unchanged.
            return base;
        }
        ModuleRules.Builder builder = base.toBuilder();

        builder.disable(section.getStringList("disable"));
        for (String category : section.getStringList("disable-categories")) {
            builder.disableCategory(category);
        }

        // true switches to competitive with the listed allowed modules; false switches to casual.
        if (section.contains("competitive")) {
            if (section.getBoolean("competitive")) {
                builder.competitive(section.getStringList("allow"));
            } else {
                builder.casual();
            }
        }

        if (section.contains("reason")) {
            builder.reason(section.getString("reason"));
        }

        for (Map<?, ?> cap : section.getMapList("caps")) {
            try {
                String module = String.valueOf(cap.get("module"));
                String key = String.valueOf(cap.get("key"));
                if (cap.containsKey("value")) {
                    builder.cap(SettingCap.pin(module, key, String.valueOf(cap.get("value"))));
                } else {
                    // A missing bound is left open, so a cap with only min 0 covers 0 to
                    // Integer.MAX_VALUE. A non-numeric bound throws, and only that cap is dropped.
                    int min = cap.containsKey("min") ? Integer.parseInt(String.valueOf(cap.get("min"))) : Integer.MIN_VALUE;
                    int max = cap.containsKey("max") ? Integer.parseInt(String.valueOf(cap.get("max"))) : Integer.MAX_VALUE;
                    builder.cap(SettingCap.range(module, key, min, max));
                }
            } catch (RuntimeException bad) {
                log.warning("Ignoring setting cap " + cap + ": " + bad.getMessage());
            }
        }
        return builder.build();
    }

    /** Parse {@code <namespace:path> [#RRGGBB]} lines into wanted blocks or entities. */
    private static void blocks(List<String> lines, List<XrayBlock> out, Logger log) {
        for (String line : lines) {
            // Splits on whitespace: "minecraft:diamond_ore #00FFFF" gives the id and its colour,
            // and any further parts are ignored.
            String[] parts = line.trim().split("\\s+");
            try {
                // Without a colour, white is used.
                out.add(XrayBlock.of(parts[0], parts.length > 1 ? hex(parts[1]) : 0xFFFFFF));
            } catch (RuntimeException bad) {
                log.warning("Ignoring block or entity '" + line + "': " + bad.getMessage());
            }
        }
    }

    /** Parse {@code #RRGGBB} (the leading {@code #} is optional) into a colour int. */
    static int hex(String text) {
        String value = text.startsWith("#") ? text.substring(1) : text;
        // Masking keeps only the low 24 bits, so "1FF0000" becomes 0xFF0000. Values beyond int
        // range, such as "FFFFFFFF", throw NumberFormatException.
        return Integer.parseInt(value, 16) & 0xFFFFFF;
    }

    /** {@code &}-colour a configured string; null reads as empty. */
    private static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }
}
