/*
 * Turns staff-tool requests from Teho clients into server work and feeds those clients live data.
 * load reads config.yml into the actions map and starts the overlay timer, and sendWheel and
 * onConsent push that wheel to clients. onStaffAction lets a TehoStaffActionEvent cancel a pick,
 * dispatches the configured command through fill, then runs builtin. onInspect answers with
 * player, block or entity cards, but only after TehoInspectEvent listeners have had their chance.
 * The Bukkit handlers keep per-player state that the rest reads: onMove enforces the frozen set
 * and records trails, onSwing and onHit fill the Combat counters that pushOverlays reads once a
 * second, and onQuit drops trails and counters.
 */
package dev.ixvavex.api.bukkit;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.TehoListener;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.bukkit.event.TehoInspectEvent;
import dev.ixvavex.api.bukkit.event.TehoStaffActionEvent;
import dev.ixvavex.api.staff.Highlight;
import dev.ixvavex.api.staff.InspectCard;
import dev.ixvavex.api.staff.InspectResponder;
import dev.ixvavex.api.staff.LagCell;
import dev.ixvavex.api.staff.StaffAlert;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.staff.StatRow;
import dev.ixvavex.api.staff.Target;
import dev.ixvavex.api.staff.WheelAction;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The Bukkit side of the Teho staff tools.
 *
 * <p>This is where an action-wheel pick becomes a real command, an inspect card is filled from a
 * live player, block or entity, a freeze actually pins someone, and the combat overlay gets its
 * numbers.
 *
 * <p>Actions are configured, not hard-coded. {@code staff.action-wheel.actions} in config.yml
 * lists the wheel this server offers, each entry saying what label to show, what item to show,
 * what the target must be, and what to run. {@code {staff}} / {@code {target}} / {@code
 * {uuid}} / {@code {x}}/{@code {y}}/{@code {z}} are filled in from the pick, so the config
 * reads like the command someone would type by hand.
 */
final class StaffKit implements Listener, TehoListener {

    /** CPS is measured over a rolling one-second window, reach over a five second one. */
    private static final long WINDOW_MS = 1000;
    /**
     * WINDOW_MS also spaces trail points in onMove. ACTIVE_MS is also the overlay's idle cutoff: a
     * player with no swing or hit in the last 5000 ms is not drawn at all.
     */
    private static final long ACTIVE_MS = 5000;
    /** How far the overlay reaches, in blocks. */
    private static final int OVERLAY_RANGE = 48;
    /** The lag map covers a 33x33 chunk square around the requester. */
    private static final int LAG_RADIUS_CHUNKS = 16;

    /** A configured action, kept whole so the pick can be turned straight back into a command. */
    private static final class Action {
        /**
         * The wheel entry the client sees. Its id is the key in actions and is what onStaffAction
         * receives back.
         */
        final WheelAction wheel;
        /**
         * Raw command text with placeholders still in it. Empty means the entry runs no command.
         */
        final String command;
        /**
         * True only for `as: staff`. The command then runs as the picking staff player instead of
         * the console.
         */
        final boolean asStaff;
        /**
         * Lower-cased built-in name run after the command, such as "freeze". Empty means none.
         */
        final String builtin;

        Action(WheelAction wheel, String command, boolean asStaff, String builtin) {
            this.wheel = wheel;
            this.command = command;
            this.asStaff = asStaff;
            this.builtin = builtin;
        }
    }

    /** Rolling combat counters for one player. */
    private static final class Combat {
        /** Swing times, for CPS. */
        final Deque<Long> swings = new ArrayDeque<>();
        /** {timestamp, reach in hundredths of a block} per hit, for the reach readout. */
        final Deque<long[]> reach = new ArrayDeque<>();
        /**
         * Time of the last swing or hit. pushOverlays skips the player once this is more than
         * ACTIVE_MS old.
         */
        long lastActive;
        /**
         * Cumulative hit count, never trimmed by the windows. It only goes away when onQuit drops
         * the whole Combat.
         */
        int hits;
    }

    private final JavaPlugin plugin;
    private final TehoApi api;

    /**
     * Keyed by action id. LinkedHashMap keeps config order, so the wheel and the player card's
     * buttons appear in that order. A duplicate id replaces the earlier value but keeps its slot.
     */
    private final Map<String, Action> actions = new LinkedHashMap<>();
    /**
     * Per-player trail as {blockX, blockY, blockZ}, oldest first. Each deque is locked on itself
     * by onMove and sendTrail.
     */
    private final Map<UUID, Deque<int[]>> trails = new ConcurrentHashMap<>();
    /**
     * When the last trail point was recorded, used to space points WINDOW_MS apart.
     */
    private final Map<UUID, Long> trailStamp = new ConcurrentHashMap<>();
    private final Map<UUID, Combat> combat = new ConcurrentHashMap<>();
    /**
     * Concurrent set of pinned players. onQuit does not touch it, so a frozen player who
     * reconnects under the same UUID is still pinned.
     */
    private final Set<UUID> frozen = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Defaults until load runs; load overwrites every one of these.
     */
    private String wheelTitle = "Staff";
    private boolean inspector = true;
    private boolean combatOverlay = true;
    private int trailSeconds = 300;
    private String freezeTitle = "";
    private String freezeBody = "";
    /**
     * Scheduler task id of the overlay timer, or -1 when none is scheduled.
     */
    private int overlayTask = -1;

    StaffKit(JavaPlugin plugin, TehoApi api) {
        this.plugin = plugin;
        this.api = api;
    }

    /** (Re)read the staff section of config.yml. */
    void load(FileConfiguration config, Logger log) {
        // Cleared first so that a reload drops entries removed from the config.
        actions.clear();
        wheelTitle = config.getString("staff.action-wheel.title", "Staff");
        inspector = config.getBoolean("staff.inspector", true);
        combatOverlay = config.getBoolean("staff.combat-overlay", true);
        // Clamped to 10..1800. For example, 5 becomes 10 and 3600 becomes 1800. With at most one
        // point a second, this is also the most points a trail holds.
        trailSeconds = Math.max(10, Math.min(1800, config.getInt("staff.trail-seconds", 300)));
        // Translates & colour codes, so "&b" in the config becomes aqua.
        freezeTitle = color(config.getString("staff.freeze.title", "&bYou are frozen"));
        freezeBody = color(config.getString("staff.freeze.body",
                "Do not log out. A staff member will speak to you."));

        // Each entry is parsed on its own. A RuntimeException skips only that entry and the rest
        // still load.
        for (Map<?, ?> entry : config.getMapList("staff.action-wheel.actions")) {
            try {
                // String.valueOf turns a missing id into the text "null", and the entry is stored
                // under that key.
                String id = String.valueOf(entry.get("id"));
                // A missing or unrecognised target becomes Target.Kind.NONE.
                Target.Kind kind = kind(entry.get("target"));
                // The label falls back to the id, and the item falls back to empty.
                String label = entry.containsKey("label") ? String.valueOf(entry.get("label")) : id;
                String item = entry.containsKey("item") ? String.valueOf(entry.get("item")) : "";
                WheelAction wheel = WheelAction.of(id, label, item, kind);
                if (entry.containsKey("color")) {
                    // The optional colour is parsed by Presets.hex; if that throws, the catch
                    // below drops the whole entry.
                    wheel = wheel.color(Presets.hex(String.valueOf(entry.get("color"))));
                }
                String command = entry.containsKey("command") ? String.valueOf(entry.get("command")) : "";
                // Only "staff", in any case, selects the staff sender. A missing `as` reads as
                // "null" and means console.
                boolean asStaff = "staff".equalsIgnoreCase(String.valueOf(entry.get("as")));
                // Lower-cased with Locale.ROOT so that "Freeze" in the config matches the "freeze"
                // case in builtin.
                String builtin = entry.containsKey("builtin")
                        ? String.valueOf(entry.get("builtin")).toLowerCase(Locale.ROOT) : "";
                actions.put(id, new Action(wheel, command, asStaff, builtin));
            } catch (RuntimeException bad) {
                // The message includes the raw map, so the admin can see which entry was dropped.
                log.warning("Ignoring action-wheel entry " + entry + ": " + bad.getMessage());
            }
        }

        // The old timer is cancelled before a new one is scheduled, so repeated loads never stack
        // timers.
        if (overlayTask != -1) {
            Bukkit.getScheduler().cancelTask(overlayTask);
            overlayTask = -1;
        }
        // A 20-tick delay and period is once a second at the normal 20 ticks per second. Nothing
        // is scheduled when BukkitBridge.FOLIA is set, so no overlay is pushed there.
        if (combatOverlay && !BukkitBridge.FOLIA) {
            // Refresh the combat overlay once a second.
            overlayTask = Bukkit.getScheduler().runTaskTimer(plugin, this::pushOverlays, 20L, 20L).getTaskId();
        }
    }

    /** Called by the plugin's onDisable. */
    void shutdown() {
        // The cancel is skipped under FOLIA, matching load, which never schedules there. The id is
        // reset either way.
        if (overlayTask != -1 && !BukkitBridge.FOLIA) {
            Bukkit.getScheduler().cancelTask(overlayTask);
        }
        overlayTask = -1;
    }

    // ---------------------------------------------------------------- action wheel

    /** Push the wheel to a staff client that granted it. A no-op if the consent or the actions are not there. */
    void sendWheel(TehoPlayer teho) {
        // Both an empty action list and a missing ACTION_WHEEL grant make this a silent no-op.
        if (actions.isEmpty() || !teho.staff().granted().contains(StaffTool.ACTION_WHEEL)) {
            return;
        }
        // The wheel is built in config order, straight from the stored WheelAction values.
        List<WheelAction> wheel = new ArrayList<>();
        for (Action action : actions.values()) {
            wheel.add(action.wheel);
        }
        teho.staff().actionWheel(wheelTitle, wheel);
    }

    @Override
    public void onConsent(TehoPlayer teho, String scope, List<String> items, boolean granted) {
        // Only a granted staff-scope consent that lists the wheel's id pushes it. The wheel
        // therefore reaches a client as soon as it grants consent.
        if (granted && "staff".equals(scope) && items.contains(StaffTool.ACTION_WHEEL.id())) {
            sendWheel(teho);
        }
    }

    @Override
    public void onInspect(TehoPlayer staff, Target target, InspectResponder responder) {
        // Event listeners get the first chance to answer, ahead of the built-in cards.
        TehoInspectEvent event = new TehoInspectEvent(staff, target, responder);
        Bukkit.getPluginManager().callEvent(event);
        // Stop if a listener already answered during callEvent, or if built-in cards are switched
        // off in the config.
        if (responder.answered() || !inspector) {
            return;
        }
        // The viewer's world is needed for block and entity lookups. If the staff player is not
        // online, no reply is sent.
        Player viewer = Bukkit.getPlayer(staff.uniqueId());
        if (viewer == null) {
            return;
        }
        switch (target.kind()) {
            case PLAYER: {
                // Only online players get a card. An offline or unknown id answers nothing.
                Player player = Bukkit.getPlayer(target.id());
                if (player == null) {
                    responder.nothing();
                } else {
                    responder.reply(playerCard(player));
                }
                break;
            }
            case BLOCK:
                // The block is read from the viewer's current world, whatever world the
                // coordinates were picked in.
                responder.reply(blockCard(viewer.getWorld().getBlockAt(target.x(), target.y(), target.z())));
                break;
            case ENTITY: {
                // Looked up with the viewer's world as the fallback scan space; see entity.
                Entity entity = entity(viewer.getWorld(), target.id());
                if (entity == null) {
                    responder.nothing();
                } else {
                    responder.reply(entityCard(entity));
                }
                break;
            }
            default:
                responder.nothing();
        }
    }

    @Override
    public void onStaffAction(TehoPlayer staff, String id, Target target) {
        // Event listeners hear about every pick first, configured action or built-in alike,
        // and may cancel it.
        TehoStaffActionEvent event = new TehoStaffActionEvent(staff, id, target);
        // callEvent runs listeners synchronously, so isCancelled is final by the next line.
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        Player viewer = Bukkit.getPlayer(staff.uniqueId());
        if (viewer == null) {
            return;
        }
        Action action = actions.get(id);
        // An id with no configured action is taken as a built-in name itself. A pick "Lagmap" with
        // no config entry runs "lagmap".
        String builtin = action == null ? id.toLowerCase(Locale.ROOT) : action.builtin;
        // The command runs first; a configured builtin then also runs unless the placeholders
        // could not be filled.
        if (action != null && !action.command.isEmpty()) {
            String command = fill(action.command, viewer, target);
            if (command == null) {
                // fill returned null because the target could not supply a placeholder. The
                // message names the kind the wheel entry declared.
                viewer.sendMessage(ChatColor.RED + "That action needs a "
                        + action.wheel.target().name().toLowerCase(Locale.ROOT) + " target");
                return;
            }
            // Runs from the console unless the entry says `as: staff`.
            Bukkit.dispatchCommand(action.asStaff ? viewer : Bukkit.getConsoleSender(), command);
            // A command-only action stops here, so builtin runs only when the entry names one.
            if (builtin.isEmpty()) {
                return;
            }
        }
        // Reached by actions without a command, by unconfigured ids, and after a command that has
        // a builtin.
        builtin(viewer, staff, builtin, target);
    }

    private void builtin(Player viewer, TehoPlayer staff, String builtin, Target target) {
        // The subject is set only for player targets that are online. Every built-in except lagmap
        // and block teleport needs it.
        Player subject = target.kind() == Target.Kind.PLAYER ? Bukkit.getPlayer(target.id()) : null;
        switch (builtin) {
            case "teleport":
                if (subject != null) {
                    viewer.teleport(subject.getLocation());
                } else if (target.kind() == Target.Kind.BLOCK) {
                    // Centres the staff player on top of the block, keeping their facing. Block
                    // 10, 64, -3 gives 10.5, 65, -2.5.
                    viewer.teleport(new Location(viewer.getWorld(), target.x() + 0.5, target.y() + 1,
                            target.z() + 0.5, viewer.getLocation().getYaw(), viewer.getLocation().getPitch()));
                }
                break;
            case "spectate":
                if (subject != null) {
                    staff.staff().spectate(subject.getUniqueId(), 6);
                }
                break;
            case "freeze":
                if (subject != null) {
                    toggleFreeze(viewer, subject);
                }
                break;
            case "invsee":
                if (subject != null) {
                    viewer.openInventory(subject.getInventory());
                }
                break;
            case "screenshot":
                if (subject != null) {
                    screenshot(viewer, subject);
                }
                break;
            case "modlist":
                if (subject != null) {
                    modList(viewer, subject);
                }
                break;
            case "trail":
                if (subject != null) {
                    sendTrail(staff, subject);
                }
                break;
            case "lagmap":
                // The lag map centres on the viewer, so it works with any target or none.
                lagMap(viewer, staff);
                break;
            case "inspect":
                if (subject != null) {
                    viewer.sendMessage(ChatColor.AQUA + subject.getName() + ChatColor.GRAY
                            + " " + subject.getUniqueId());
                }
                break;
            default:
                // Nothing. An empty or unknown built-in does nothing.
        }
    }

    // ---------------------------------------------------------------- freeze

    /**
     * Freeze or thaw. The pin itself is {@link #onMove}, which snaps every change of position
     * back; players on Teho are also shown the freeze screen.
     */
    void toggleFreeze(CommandSender by, Player subject) {
        // remove returns true only if the player was frozen, so one call both tests and thaws.
        if (frozen.remove(subject.getUniqueId())) {
            api.player(subject.getUniqueId()).ifPresent(teho -> teho.suspect().unfreeze());
            subject.sendMessage(ChatColor.GREEN + "You are no longer frozen.");
            by.sendMessage(ChatColor.AQUA + "Unfroze " + subject.getName());
            return;
        }
        frozen.add(subject.getUniqueId());
        // false when the subject is not on Teho or the client screen was not shown; chat then
        // carries the notice.
        boolean screen = api.player(subject.getUniqueId())
                .map(teho -> teho.suspect().freeze(freezeTitle, freezeBody)).orElse(false);
        if (!screen) {
            // Not on Teho, or no client screen was shown. Chat still reaches them.
            subject.sendMessage(freezeTitle + ChatColor.RESET + " " + freezeBody);
        }
        by.sendMessage(ChatColor.AQUA + "Froze " + subject.getName()
                + (screen ? " (Teho freeze screen shown)" : ""));
    }

    // ---------------------------------------------------------------- screenshot / mods

    /**
     * Ask a subject for a screenshot and write the result under the plugin's data folder.
     */
    void screenshot(CommandSender by, Player subject) {
        // Screenshots need the Teho client. Plain clients get a refusal sent to the requester.
        TehoPlayer teho = api.player(subject.getUniqueId()).orElse(null);
        if (teho == null) {
            by.sendMessage(ChatColor.RED + subject.getName() + " is not on Teho");
            return;
        }
        by.sendMessage(ChatColor.AQUA + "Asked " + subject.getName() + " for a screenshot...");
        teho.suspect().screenshot("Requested by " + by.getName(), 1280)
                .whenComplete((shot, failed) -> {
                    // Checked first: on failure the shot value is not used.
                    if (failed != null) {
                        by.sendMessage(ChatColor.RED + "Screenshot failed: " + failed.getMessage());
                        return;
                    }
                    // A declined request writes no file.
                    if (!shot.granted()) {
                        by.sendMessage(ChatColor.YELLOW + subject.getName()
                                + " declined the screenshot request");
                        return;
                    }
                    try {
                        File folder = new File(plugin.getDataFolder(), "screenshots");
                        Files.createDirectories(folder.toPath());
                        // The filename is the subject name plus a second-resolution stamp. Two
                        // shots of one player in the same second write the same path, and
                        // Files.write then truncates and overwrites.
                        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT)
                                .format(new Date());
                        File file = new File(folder,
                                subject.getName() + "-" + stamp + ".png");
                        Files.write(file.toPath(), shot.png());
                        by.sendMessage(ChatColor.GREEN + "Screenshot " + shot.width() + "x"
                                + shot.height() + " saved to " + file.getPath());
                    } catch (Exception io) {
                        by.sendMessage(ChatColor.RED + "Could not save the screenshot: "
                                + io.getMessage());
                    }
                });
    }

    /** Ask for the client's mod and Teho-module lists and show them to the requester. */
    void modList(CommandSender by, Player subject) {
        TehoPlayer teho = api.player(subject.getUniqueId()).orElse(null);
        if (teho == null) {
            by.sendMessage(ChatColor.RED + subject.getName() + " is not on Teho");
            return;
        }
        // Each outcome is reported to the requester: failure, decline, or the two lists.
        teho.suspect().modList("Requested by " + by.getName()).whenComplete((result, failed) -> {
            if (failed != null) {
                by.sendMessage(ChatColor.RED + "Mod check failed: " + failed.getMessage());
            } else if (!result.granted()) {
                by.sendMessage(ChatColor.YELLOW + subject.getName() + " declined the mod check");
            } else {
                by.sendMessage(ChatColor.AQUA + subject.getName() + " mods ("
                        + result.mods().size() + "): " + ChatColor.GRAY + result.mods());
                by.sendMessage(ChatColor.AQUA + "Teho modules on: " + ChatColor.GRAY
                        + result.tehoModules());
            }
        });
    }

    // ---------------------------------------------------------------- trails / lagmap

    /**
     * Push a player's recorded trail to the requester. The server records it itself, one point
     * a second, capped at {@code staff.trail-seconds}.
     *
     * @return false when nothing has been recorded
     */
    boolean sendTrail(TehoPlayer staff, Player subject) {
        // null or empty when the player has not moved since joining or has quit, so there is
        // nothing to send.
        Deque<int[]> points = trails.get(subject.getUniqueId());
        if (points == null || points.isEmpty()) {
            return false;
        }
        List<int[]> copy;
        // Copied under the same lock onMove appends with, so the list sent is a consistent
        // snapshot.
        synchronized (points) {
            copy = new ArrayList<>(points);
        }
        // 0xFF5555 is the red also used for the highest overlay level. 2 * 60 * 1000 is 120000 ms.
        // The boolean is whatever the client-side trail call reports.
        return staff.staff().trail(subject.getUniqueId(), copy, 0xFF5555,
                subject.getName(), BukkitTeho.dimensionOf(subject.getWorld()), 2 * 60 * 1000);
    }

    /**
     * A heatmap of where the server is busiest right now — loaded-chunk entity and tile-entity
     * counts around the requester.
     *
     * <p>Not available on Folia.
     */
    boolean lagMap(Player viewer, TehoPlayer staff) {
        if (BukkitBridge.FOLIA) {
            viewer.sendMessage(ChatColor.RED + "The built-in lag map is not available on Folia");
            return false;
        }
        World world = viewer.getWorld();
        // >> 4 turns a block coordinate into a chunk coordinate, rounding down for negatives:
        // block x -17 gives chunk -2.
        int centerX = viewer.getLocation().getBlockX() >> 4;
        int centerZ = viewer.getLocation().getBlockZ() >> 4;
        List<int[]> raw = new ArrayList<>();
        // Starting at 1 keeps the percentage division below from dividing by zero when no chunk
        // qualifies.
        int max = 1;
        // Only loaded chunks are counted; unloaded ones never appear on the map.
        for (Chunk chunk : world.getLoadedChunks()) {
            // Chebyshev distance: chunks up to 16 away on either axis pass, a 33 by 33 square.
            if (Math.abs(chunk.getX() - centerX) > LAG_RADIUS_CHUNKS
                    || Math.abs(chunk.getZ() - centerZ) > LAG_RADIUS_CHUNKS) {
                continue;
            }
            int entities = chunk.getEntities().length;
            int tiles = chunk.getTileEntities().length;
            // For example, 5 entities and 3 tile entities weigh 5 + 6 = 11.
            int weight = entities + tiles * 2; // Tile entities count double.
            // Chunks weighing under 8 are left off so quiet areas are not sent.
            if (weight < 8) {
                continue;
            }
            raw.add(new int[]{chunk.getX(), chunk.getZ(), weight, entities, tiles});
            max = Math.max(max, weight);
        }
        // Sorted busiest first so the 256-cell cap below keeps the heaviest chunks.
        raw.sort((a, b) -> Integer.compare(b[2], a[2]));
        List<LagCell> cells = new ArrayList<>();
        for (int i = 0; i < raw.size() && i < 256; i++) {
            int[] cell = raw.get(i);
            // The intensity is a percentage of the busiest chunk: weight 30 with a max of 120
            // gives 25, and the busiest cell is always 100.
            cells.add(LagCell.of(cell[0], cell[1], (int) Math.round(100.0 * cell[2] / max),
                    cell[3] + " entities, " + cell[4] + " tile entities"));
        }
        viewer.sendMessage(ChatColor.AQUA + "Lag map: " + cells.size() + " busy chunks"
                + " within " + LAG_RADIUS_CHUNKS + " chunks");
        return staff.staff().lagMap(BukkitTeho.dimensionOf(world), cells, 2 * 60 * 1000);
    }

    /**
     * Send an alert about a player to every staff client that accepted alerts.
     */
    void alert(Player subject, StaffAlert.Severity severity, String title, String body) {
        Location at = subject.getLocation();
        // The nanoTime suffix gives each alert its own id.
        StaffAlert alert = StaffAlert.builder("alert-" + System.nanoTime(), title)
                .severity(severity)
                .body(subject.getName() + (body.isEmpty() ? "" : " — " + body))
                .player(subject.getUniqueId())
                .at(at.getBlockX(), at.getBlockY(), at.getBlockZ(), BukkitTeho.dimensionOf(at.getWorld()))
                .build();
        // Only clients whose accepted set holds ALERTS receive it. Others are skipped silently.
        for (TehoPlayer teho : api.players()) {
            if (teho.staff().accepted().contains(StaffTool.ALERTS)) {
                teho.staff().alert(alert);
            }
        }
    }

    /**
     * Outline a player for one staff client, with a tracer and a label.
     */
    boolean glow(TehoPlayer staff, Player subject, int rgb, String label) {
        // The highlight id is derived from the subject's UUID, so repeated glows for one subject
        // carry the same id.
        return staff.staff().highlight(
                Highlight.entity("player:" + subject.getUniqueId(), subject.getUniqueId())
                        .color(rgb).label(label).tracer(true).style(Highlight.Style.BOTH).build());
    }

    // ---------------------------------------------------------------- freeze enforcement

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location to = event.getTo();
        // Nothing is done when the event has no destination.
        if (to == null) {
            return;
        }
        // A frozen player records no trail points while pinned.
        if (frozen.contains(player.getUniqueId())) {
            Location from = event.getFrom();
            // Only position is compared, so a frozen player can still look around. The snap-back
            // keeps the old position with the new yaw and pitch.
            if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
                // Cloned so that the event's from location is not altered.
                Location back = from.clone();
                back.setYaw(to.getYaw());
                back.setPitch(to.getPitch());
                event.setTo(back);
            }
            return;
        }

        // Record the trail, one point a second.
        long now = System.currentTimeMillis();
        Long last = trailStamp.get(player.getUniqueId());
        // With the last point at 10000 ms, a move at 10700 is skipped and one at 11000 is
        // recorded.
        if (last != null && now - last < WINDOW_MS) {
            return;
        }
        trailStamp.put(player.getUniqueId(), now);
        // The deque is created on the first recorded move and removed only by onQuit.
        Deque<int[]> points = trails.computeIfAbsent(player.getUniqueId(), id -> new ArrayDeque<>());
        synchronized (points) {
            points.addLast(new int[]{to.getBlockX(), to.getBlockY(), to.getBlockZ()});
            // Oldest points are dropped past trailSeconds. A standing player adds no points, so
            // 300 points can span more than five minutes.
            while (points.size() > trailSeconds) {
                points.pollFirst();
            }
        }
    }

    // ---------------------------------------------------------------- combat

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSwing(PlayerAnimationEvent event) {
        // With the overlay off, no swing counters are kept.
        if (!combatOverlay) {
            return;
        }
        Combat stats = combat.computeIfAbsent(event.getPlayer().getUniqueId(), id -> new Combat());
        long now = System.currentTimeMillis();
        // The same lock pushOverlays takes, so trimming and reading never overlap.
        synchronized (stats) {
            stats.swings.addLast(now);
            stats.lastActive = now;
            // Swings older than one second are dropped. At 5000 ms, a swing at 3900 goes and one
            // at 4100 stays.
            while (!stats.swings.isEmpty() && now - stats.swings.peekFirst() > WINDOW_MS) {
                stats.swings.pollFirst();
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        // Only direct player attackers are measured; for a projectile hit the damager is the
        // projectile itself.
        if (!combatOverlay || !(event.getDamager() instanceof Player)) {
            return;
        }
        Player attacker = (Player) event.getDamager();
        // Reach is measured horizontally from the attacker's eye.
        Location eye = attacker.getEyeLocation();
        // The victim's location is its feet, so reach is taken on the horizontal plane only.
        Location victim = event.getEntity().getLocation();
        // Positions in different worlds cannot be compared, so such a hit is not recorded.
        if (eye.getWorld() != victim.getWorld()) {
            return;
        }
        double dx = victim.getX() - eye.getX();
        double dz = victim.getZ() - eye.getZ();
        // The distance is clamped at zero. dx 3 and dz 0 give 3.0 - 0.3 = 2.7, stored below as
        // 270.
        double horizontal = Math.max(0, Math.sqrt(dx * dx + dz * dz) - 0.3); // Minus the hitbox half-width.

        Combat stats = combat.computeIfAbsent(attacker.getUniqueId(), id -> new Combat());
        long now = System.currentTimeMillis();
        synchronized (stats) {
            stats.reach.addLast(new long[]{now, Math.round(horizontal * 100)});
            stats.hits++;
            stats.lastActive = now;
            // Reach samples older than ACTIVE_MS are dropped, but only when a new hit arrives.
            while (!stats.reach.isEmpty() && now - stats.reach.peekFirst()[0] > ACTIVE_MS) {
                stats.reach.pollFirst();
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // The frozen set is deliberately left as is; only trail and combat state go.
        UUID id = event.getPlayer().getUniqueId();
        trails.remove(id);
        trailStamp.remove(id);
        combat.remove(id);
    }

    /** Once a second, send every staff member that asked for it the numbers around them. */
    private void pushOverlays() {
        // One timestamp is shared by all viewers so their windows line up within a pass.
        long now = System.currentTimeMillis();
        for (TehoPlayer teho : api.players()) {
            // This checks the active set, unlike alerts (accepted) and the wheel (granted).
            if (!teho.staff().active().contains(StaffTool.COMBAT_OVERLAY)) {
                continue;
            }
            Player viewer = Bukkit.getPlayer(teho.uniqueId());
            if (viewer == null) {
                continue;
            }
            // Only players in the viewer's own world within 48 blocks, compared squared against
            // 2304.
            for (Player other : viewer.getWorld().getPlayers()) {
                if (other == viewer || other.getLocation().distanceSquared(viewer.getLocation())
                        > (long) OVERLAY_RANGE * OVERLAY_RANGE) {
                    continue;
                }
                // No stats means the player has not swung or hit while the overlay was on.
                Combat stats = combat.get(other.getUniqueId());
                if (stats == null) {
                    continue;
                }
                List<StatRow> rows = new ArrayList<>();
                synchronized (stats) {
                    // continue inside the synchronized block still releases the lock.
                    if (now - stats.lastActive > ACTIVE_MS) {
                        continue; // Nothing of theirs inside the window — not drawn at all.
                    }
                    // Trimmed again here because no new swing may have arrived to trim the deque.
                    while (!stats.swings.isEmpty() && now - stats.swings.peekFirst() > WINDOW_MS) {
                        stats.swings.pollFirst();
                    }
                    // CPS is simply the number of swings left in the last second.
                    int cps = stats.swings.size();
                    long best = 0;
                    // The highest reach still in the deque, which onHit trims to the last
                    // ACTIVE_MS at each hit.
                    for (long[] sample : stats.reach) {
                        best = Math.max(best, sample[1]);
                    }
                    // 16 or more CPS is red, 12 to 15 orange, and below that green.
                    rows.add(StatRow.of("CPS", cps,
                            cps >= 16 ? 0xFF5555 : cps >= 12 ? 0xFFC24D : 0x7CDB8A));
                    // Green up to 3.00 blocks, orange up to 3.10, red beyond.
                    rows.add(StatRow.of("Reach", String.format(Locale.ROOT, "%.2f", best / 100.0),
                            best > 310 ? 0xFF5555 : best > 300 ? 0xFFC24D : 0x7CDB8A));
                    rows.add(StatRow.of("Hits", stats.hits));
                }
                // Sent per nearby player; players skipped above send nothing, rather than zero
                // rows.
                teho.staff().targetStats(other.getUniqueId(), rows, 2500);
            }
        }
    }

    // ---------------------------------------------------------------- inspect cards

    private InspectCard playerCard(Player player) {
        Location at = player.getLocation();
        InspectCard.Builder card = InspectCard.builder(player.getName())
                .subtitle(player.getUniqueId().toString())
                .row("Health", String.format(Locale.ROOT, "%.1f / %.1f", player.getHealth(), player.getMaxHealth()))
                .row("Game mode", player.getGameMode().name().toLowerCase(Locale.ROOT))
                .row("Location", at.getWorld().getName() + " " + at.getBlockX() + " "
                        + at.getBlockY() + " " + at.getBlockZ())
                .row("Ping", ping(player) + " ms")
                .row("First joined",
                        new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(player.getFirstPlayed())))
                .row("Flying", player.isFlying() ? "yes" : "no")
                .row("Operator", player.isOp() ? "yes" : "no", player.isOp() ? 0xFFC24D : 0);
        // The client row appears only for players connected through Teho.
        api.player(player.getUniqueId()).ifPresent(teho ->
                card.row("Client", teho.clientVersion() + " (" + teho.minecraftVersion() + ")", 0x4DA9FF));
        // The frozen row reads the same set that onMove enforces.
        if (frozen.contains(player.getUniqueId())) {
            card.row("Frozen", "yes", 0x5FE0DC);
        }
        // Every configured player-target action becomes a button on the card, in config order.
        for (Action action : actions.values()) {
            if (action.wheel.target() == Target.Kind.PLAYER) {
                card.action(action.wheel.id(), action.wheel.label());
            }
        }
        return card.build();
    }

    private static InspectCard blockCard(Block block) {
        InspectCard.Builder card = InspectCard.builder(block.getType().name().toLowerCase(Locale.ROOT))
                .subtitle(block.getWorld().getName() + " " + block.getX() + " " + block.getY() + " " + block.getZ())
                .row("Biome", block.getBiome().name().toLowerCase(Locale.ROOT))
                .row("Light", block.getLightLevel());
        // getState gives a snapshot; its inventory is only read here.
        BlockState state = block.getState();
        if (state instanceof InventoryHolder) {
            int filled = 0;
            int items = 0;
            // Null and empty slots are skipped. Stacks of 64 and 1 give "65 items in 2 slots".
            for (ItemStack stack : ((InventoryHolder) state).getInventory().getContents()) {
                if (stack != null && stack.getAmount() > 0) {
                    filled++;
                    items += stack.getAmount();
                }
            }
            card.row("Contents", items + " items in " + filled + " slots", 0xFFC24D);
        }
        // "teleport" has no configured action by default, so a pick of it falls through to the
        // built-in block teleport.
        return card.action("teleport", "Teleport here").build();
    }

    private static InspectCard entityCard(Entity entity) {
        Location at = entity.getLocation();
        InspectCard.Builder card = InspectCard.builder(entity.getType().name().toLowerCase(Locale.ROOT))
                .subtitle(entity.getUniqueId().toString())
                .row("Location", at.getWorld().getName() + " " + at.getBlockX() + " "
                        + at.getBlockY() + " " + at.getBlockZ())
                .row("Age", entity.getTicksLived() / 20 + " s");
        if (entity instanceof LivingEntity) {
            LivingEntity living = (LivingEntity) entity;
            card.row("Health", String.format(Locale.ROOT, "%.1f / %.1f",
                    living.getHealth(), living.getMaxHealth()));
            if (living.getCustomName() != null) {
                card.row("Name", living.getCustomName());
            }
        }
        return card.build();
    }

    // ---------------------------------------------------------------- helpers

    /**
     * A live entity by its id. {@code Bukkit.getEntity} is looked up reflectively, with a scan
     * of the world's entities when it is not there.
     */
    private static Entity entity(World world, UUID id) {
        try {
            // Static method, so invoke is called with a null receiver. The result is checked
            // rather than cast blindly.
            Object found = Bukkit.class.getMethod("getEntity", UUID.class).invoke(null, id);
            return found instanceof Entity ? (Entity) found : null;
        } catch (ReflectiveOperationException | RuntimeException absent) {
            for (Entity entity : world.getEntities()) {
                if (entity.getUniqueId().equals(id)) {
                    return entity;
                }
            }
            return null;
        }
    }

    /** Ping without compiling against a server internal. */
    private static int ping(Player player) {
        try { // Player#getPing where the server has it.
            // Unboxes the Integer that getPing returns.
            return (Integer) player.getClass().getMethod("getPing").invoke(player);
        } catch (ReflectiveOperationException | RuntimeException modern) {
            try {
                // Fallback: the handle object's public ping field, for servers without getPing.
                Object handle = player.getClass().getMethod("getHandle").invoke(player);
                return handle.getClass().getField("ping").getInt(handle);
            } catch (ReflectiveOperationException | RuntimeException legacy) {
                // -1 when neither route works, shown on the card as "-1 ms".
                return -1;
            }
        }
    }

    /** Fill the placeholders, or return null when the target cannot supply one. */
    private static String fill(String command, Player staff, Target target) {
        // {staff} is always available, so it is replaced unconditionally.
        String out = command.replace("{staff}", staff.getName());
        if (out.contains("{target}")) {
            if (target.kind() == Target.Kind.PLAYER) {
                Player player = Bukkit.getPlayer(target.id());
                if (player == null) {
                    return null; // The target is not online.
                }
                out = out.replace("{target}", player.getName())
                        .replace("{uuid}", player.getUniqueId().toString());
            } else if (target.kind() == Target.Kind.ENTITY) {
                // For an entity, {target} becomes its UUID string, since entities have no player
                // name.
                out = out.replace("{target}", target.id().toString());
            } else {
                return null;
            }
        }
        // A player or an entity has an id even where no {target} is named.
        if (out.contains("{uuid}")) {
            if (target.kind() != Target.Kind.PLAYER && target.kind() != Target.Kind.ENTITY) {
                return null;
            }
            out = out.replace("{uuid}", target.id().toString());
        }
        // Coordinates exist only for block targets. Any coordinate placeholder on another kind
        // makes the whole fill fail.
        if (out.contains("{x}") || out.contains("{y}") || out.contains("{z}")) {
            if (target.kind() != Target.Kind.BLOCK) {
                return null;
            }
            out = out.replace("{x}", Integer.toString(target.x()))
                    .replace("{y}", Integer.toString(target.y()))
                    .replace("{z}", Integer.toString(target.z()));
        }
        // One leading slash is stripped, because dispatchCommand takes the command without it:
        // "/tp {staff} {target}" becomes "tp mod suspect".
        return out.startsWith("/") ? out.substring(1) : out;
    }

    private static Target.Kind kind(Object raw) {
        // A null target reads as "none" and maps to NONE, like any other unknown value.
        String value = raw == null ? "none" : String.valueOf(raw).toLowerCase(Locale.ROOT);
        switch (value) {
            case "player": return Target.Kind.PLAYER;
            case "block": return Target.Kind.BLOCK;
            case "entity": return Target.Kind.ENTITY;
            default: return Target.Kind.NONE;
        }
    }

    private static String color(String text) {
        // null becomes empty text so that a missing config string never throws.
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }
}
