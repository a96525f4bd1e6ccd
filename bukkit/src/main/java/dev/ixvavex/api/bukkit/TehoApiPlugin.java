/*
 * Connects a Bukkit server to TehoPlayer clients: it registers the teho:api and teho:proxy plugin
 * channels, hands incoming frames to a TehoCore or ProxyReceiver, and turns core callbacks into
 * Bukkit events. Configuration is read into the core, presets, staff kit, feature settings and NPC
 * presets by one reload routine, which runs at enable and on the reload subcommand. A single
 * command dispatches on its first argument to small handlers, most of which resolve a player
 * selector through targets and report how many clients accepted the change. Presets are reapplied
 * on world change, on readiness and after reload.
 */
package dev.ixvavex.api.bukkit;

import dev.ixvavex.api.TehoListener;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.bukkit.event.IxvaVexEvent;
import dev.ixvavex.api.bukkit.event.TehoConsentEvent;
import dev.ixvavex.api.bukkit.event.TehoKeyEvent;
import dev.ixvavex.api.bukkit.event.TehoPlayerReadyEvent;
import dev.ixvavex.api.bukkit.event.TehoStaffToolEvent;
import dev.ixvavex.api.bukkit.event.TehoUiEvent;
import dev.ixvavex.api.common.FeatureCommand;
import dev.ixvavex.api.common.FeatureSettings;
import dev.ixvavex.api.common.NpcCommand;
import dev.ixvavex.api.common.ProxyKey;
import dev.ixvavex.api.common.ProxyReceiver;
import dev.ixvavex.api.common.TehoCore;
import dev.ixvavex.api.hud.Cooldown;
import dev.ixvavex.api.hud.Timer;
import dev.ixvavex.api.modules.ModuleRules;
import dev.ixvavex.api.notify.Notification;
import dev.ixvavex.api.npc.NpcEmote;
import dev.ixvavex.api.npc.NpcLook;
import dev.ixvavex.api.staff.StaffAlert;
import dev.ixvavex.api.staff.StaffGrant;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.ui.UiInteraction;
import dev.ixvavex.api.waypoint.Waypoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRegisterChannelEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * TehoAPI on Paper/Spigot: speaks the teho:api channel with Teho players, accepts proxy
 * frames on teho:proxy, and offers commands for notifications, waypoints, staff tools,
 * module rules, HUD cooldowns/timers and NPCs.
 */
public final class TehoApiPlugin extends JavaPlugin implements Listener, PluginMessageListener, TehoListener {
    /**
     * Created in onEnable before loadSettings runs, since the core, staff kit, proxy receiver and
     * feature command all depend on it.
     */
    private BukkitBridge bridge;
    /**
     * Shared by every handler: commands, the config loader and the listener callbacks all reach
     * clients through this instance.
     */
    private TehoCore core;
    private ProxyReceiver proxyReceiver;
    private final Presets presets = new Presets();
    private StaffKit staffKit;
    /**
     * Replaced on every loadSettings call; the initial empty instance only serves until the first
     * load.
     */
    private FeatureSettings featureSettings = new FeatureSettings();
    private FeatureCommand featureCommand;

    /**
     * Component construction has to come before loadSettings, because loading configures the core,
     * the staff kit and the proxy receiver. Both listeners are added to the core before install,
     * and channels are registered only after settings are loaded.
     */
    @Override public void onEnable() {
        // Writes the bundled config only when none exists, so loadSettings always has a file to
        // read.
        saveDefaultConfig();
        bridge = new BukkitBridge(this);
        core = new TehoCore(bridge);
        proxyReceiver = new ProxyReceiver(core, null);
        staffKit = new StaffKit(this, core);
        // FeatureCommand gets the same selector resolution as the built-in subcommands through
        // this::targets.
        featureCommand = new FeatureCommand(core, this::targets);
        loadSettings();

        // Outgoing registration is needed before the server lets the plugin send on teho:api; the
        // proxy channel is registered only as incoming.
        Bukkit.getMessenger().registerOutgoingPluginChannel(this, "teho:api");
        Bukkit.getMessenger().registerIncomingPluginChannel(this, "teho:api", this);
        Bukkit.getMessenger().registerIncomingPluginChannel(this, "teho:proxy", this);
        Bukkit.getPluginManager().registerEvents(this, this);
        Bukkit.getPluginManager().registerEvents(staffKit, this);
        core.addListener(this);
        core.addListener(staffKit);
        core.install();

        // The startup line lists the feature capabilities the core ended up with and notes when
        // the proxy receiver has a key.
        getLogger().info("Teho Server API protocol 2 on teho:api"
                + (BukkitBridge.FOLIA ? " (Folia)" : "") + ", features " + core.features()
                + (proxyReceiver.enabled() ? ", accepting signed proxy handoffs" : ""));
    }

    /**
     * The null checks cover the case where onEnable stopped before these fields were assigned.
     */
    @Override public void onDisable() {
        if (staffKit != null) staffKit.shutdown();
        if (core != null) core.uninstall();
        Bukkit.getMessenger().unregisterIncomingPluginChannel(this);
        Bukkit.getMessenger().unregisterOutgoingPluginChannel(this);
    }

    /**
     * Order matters: reloadConfig first so getConfig reflects the file, core.configure before
     * FeatureSettings.load receives the core, and core.grant before loadNpcs, which returns early
     * when the core has no grant.
     */
    private void loadSettings() {
        reloadConfig();
        List<String> features = new ArrayList<>();
        // Each flag defaults to true, so a config that omits a features entry still advertises
        // that capability.
        addIf(features, "features.notifications", "notify:1");
        addIf(features, "features.waypoints", "waypoint:1");
        addIf(features, "features.modules", "modules:1");
        addIf(features, "features.staff", "staff:1");
        addIf(features, "features.hud", "hud:1");
        addIf(features, "features.suspect", "suspect:1");
        addIf(features, "features.npcs", "npc:1");
        // Capabilities derived from the rest of the config tree.
        Map<String, Object> tree = tree(getConfig());
        // Capabilities from FeatureSettings are appended after the fixed ones, so the list passed
        // to configure keeps that order.
        features.addAll(FeatureSettings.features(tree));
        core.configure(getConfig().getString("server-name", ""), features, getConfig().getBoolean("debug", false));
        featureSettings = FeatureSettings.load(core, tree, getLogger()::warning);
        presets.load(getConfig(), getLogger());
        staffKit.load(getConfig(), getLogger());
        // An absent private.grant key is passed through as an empty string.
        core.grant(getConfig().getString("private.grant", ""));
        loadNpcs();
        // ProxyKey.orNull may reject the configured secret with IllegalArgumentException. The
        // receiver's key is then set to null, so a reload with a rejected secret also drops any
        // key that an earlier load had installed.
        try {
            proxyReceiver.key(ProxyKey.orNull(getConfig().getString("proxy.secret", "")));
        } catch (IllegalArgumentException weak) {
            proxyReceiver.key(null);
            getLogger().warning("Ignoring proxy.secret: " + weak.getMessage());
        }
    }

    /** Copies a configuration section into nested maps, recursing to arbitrary depth. */
    static Map<String, Object> tree(ConfigurationSection section) {
        // A LinkedHashMap keeps the keys in the order the section returns them.
        Map<String, Object> out = new LinkedHashMap<>();
        // getKeys(false) returns only direct children; nested sections are handled by the
        // recursive call, so a path such as a.b.c becomes three nested maps. Lists and scalars are
        // stored as they are.
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            out.put(key, value instanceof ConfigurationSection
                    ? tree((ConfigurationSection) value) : value);
        }
        return out;
    }

    /**
     * Adds the capability when the boolean at path is true or missing; only an explicit false
     * leaves it out.
     */
    private void addIf(List<String> features, String path, String capability) {
        if (getConfig().getBoolean(path, true)) features.add(capability);
    }

    /**
     * Frames are routed by channel and keyed by the sender's UUID; a frame on any other channel is
     * ignored.
     */
    @Override public void onPluginMessageReceived(String channel, Player player, byte[] frame) {
        if ("teho:api".equals(channel)) {
            core.onMessage(player.getUniqueId(), frame);
        } else if ("teho:proxy".equals(channel)) {
            proxyReceiver.onProxyFrame(player.getUniqueId(), frame);
        }
    }

    /**
     * The core is told only when a player registers teho:api; other channel registrations are
     * ignored.
     */
    @EventHandler public void onRegister(PlayerRegisterChannelEvent event) {
        if ("teho:api".equals(event.getChannel())) core.onChannelRegistered(event.getPlayer().getUniqueId());
    }

    @EventHandler public void onQuit(PlayerQuitEvent event) { core.onQuit(event.getPlayer().getUniqueId()); }

    /**
     * Only players the core already knows get their rules reapplied; for anyone else the Optional
     * is empty and nothing happens.
     */
    @EventHandler public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        core.player(player.getUniqueId()).ifPresent(teho -> presets.applyRules(player, teho));
    }

    @EventHandler public void onDeath(PlayerDeathEvent event) {
        if (!presets.deathWaypoint()) return;
        Player player = event.getEntity();
        // The location is read while the death event is being handled, so the waypoint marks where
        // the player died.
        Location where = player.getLocation();
        // The waypoint always uses the id tehoapi-death, so /unwaypoint <player> tehoapi-death
        // removes it.
        core.player(player.getUniqueId()).ifPresent(teho -> teho.waypoints().set(
                BukkitTeho.waypoint("tehoapi-death", where)
                        .name("Last death").color(0xFF5555).focus(true).build()));
    }

    /**
     * Readiness is reported by UUID; if that player has already left, presets, feature settings
     * and the Bukkit event are all skipped. Otherwise the Bukkit event fires only after presets
     * and feature settings have been applied.
     */
    @Override public void onReady(TehoPlayer teho) {
        Player player = Bukkit.getPlayer(teho.uniqueId());
        if (player == null) return;
        presets.onReady(player, teho);
        featureSettings.onReady(teho);
        Bukkit.getPluginManager().callEvent(new TehoPlayerReadyEvent(teho));
    }

    @Override public void onConsent(TehoPlayer teho, String scope, List<String> items, boolean granted) {
        // Logs each consent answer with the scope and item list before forwarding it as a
        // TehoConsentEvent.
        getLogger().info(teho.name() + (granted ? " accepted " : " declined ") + scope + " " + items);
        Bukkit.getPluginManager().callEvent(new TehoConsentEvent(teho, scope, items, granted));
    }

    @Override public void onStaffTool(TehoPlayer teho, StaffTool tool, boolean active) {
        Bukkit.getPluginManager().callEvent(new TehoStaffToolEvent(teho, tool, active));
    }

    @Override public void onKey(TehoPlayer teho, String keybind, boolean pressed, long heldMs) {
        Bukkit.getPluginManager().callEvent(new TehoKeyEvent(teho, keybind, pressed, heldMs));
    }

    @Override public void onUi(TehoPlayer teho, UiInteraction interaction) {
        Bukkit.getPluginManager().callEvent(new TehoUiEvent(teho, interaction));
    }

    /**
     * Hologram clicks reuse the generic IxvaVexEvent with kind hologram.click and an empty value,
     * so one handler can cover both this callback and onEvent.
     */
    @Override public void onHologramClick(TehoPlayer teho, String hologram) {
        Bukkit.getPluginManager().callEvent(new IxvaVexEvent(teho, "hologram.click", hologram, ""));
    }

    @Override public void onEvent(TehoPlayer teho, String kind, String target, String value) {
        Bukkit.getPluginManager().callEvent(new IxvaVexEvent(teho, kind, target, value));
    }

    /**
     * The subcommand is lowercased with Locale.ROOT, so matching does not depend on the server
     * locale. Handlers that return false make Bukkit print the command's configured usage;
     * anything not matched here is offered to FeatureCommand.
     */
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) { help(sender, label); return true; }
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "list": {
                // Prints the player count, then one line per player with the staff granted,
                // accepted and active states.
                sender.sendMessage(ChatColor.AQUA + "Teho players: " + core.players().size());
                for (TehoPlayer teho : core.players()) {
                    sender.sendMessage(ChatColor.GRAY + " " + teho + " staff=" + teho.staff().granted()
                            + " accepted=" + teho.staff().accepted() + " active=" + teho.staff().active());
                }
                return true;
            }
            case "reload":
                // After reload, both rule and staff presets are reapplied to every online player
                // the core knows. onReady only runs when a player becomes ready, so without this
                // loop the new config would not reach players already connected.
                loadSettings();
                // Re-apply presets to everyone online.
                for (TehoPlayer teho : core.players()) {
                    Player player = Bukkit.getPlayer(teho.uniqueId());
                    if (player != null) { presets.applyRules(player, teho); presets.applyStaff(player, teho); }
                }
                sender.sendMessage(ChatColor.AQUA + "TehoAPI reloaded: " + core.features());
                return true;
            case "notify": return notify(sender, args);
            case "waypoint": return waypoint(sender, args);
            // A second argument of * clears all of a target's waypoints; any other value removes
            // only the waypoint with that id.
            case "unwaypoint": {
                if (args.length < 3) return false;
                for (TehoPlayer teho : targets(args[1])) {
                    if ("*".equals(args[2])) teho.waypoints().clear(); else teho.waypoints().remove(args[2]);
                }
                return true;
            }
            case "staff": return staff(sender, args);
            case "rules": return rules(sender, args);
            case "cooldown": return cooldown(sender, args);
            case "timer": return timer(sender, args);
            case "npc": return npc(sender, args);
            case "alert":
            case "freeze":
            case "screenshot":
            case "modcheck":
            case "lagmap":
            case "trail":
            case "spectate":
            case "glow":
                return staffKit(sender, sub, args);
            default:
                break;
        }
        // Unknown subcommands go to FeatureCommand. If it does not handle them, help is shown and
        // true is returned, so Bukkit's usage text is never added for them.
        if (featureCommand.run(sender::sendMessage, args)) return true;
        help(sender, label);
        return true;
    }

    private void help(CommandSender sender, String label) {
        // Every help line starts with the label the sender actually typed, so aliases show
        // correctly.
        String p = ChatColor.AQUA + "/" + label + " ";
        sender.sendMessage(p + "list" + ChatColor.GRAY + " | " + ChatColor.AQUA + "reload");
        sender.sendMessage(p + "notify <player|*> <title> [body]");
        sender.sendMessage(p + "waypoint <player|*> <id> [name]" + ChatColor.GRAY + "  (at your position)");
        sender.sendMessage(p + "unwaypoint <player|*> <id|*>");
        sender.sendMessage(p + "staff <player> <xray|player_esp|nametags|freecam...|off>");
        sender.sendMessage(p + "rules <player|*> competitive <allowed...> | disable <modules...> | clear");
        sender.sendMessage(p + "cooldown <player|*> <id> <seconds> [item] | clear");
        sender.sendMessage(p + "timer <player|*> <id> <seconds|stopwatch|off> [label]");
        sender.sendMessage(p + "npc <uuid|near> look <slot:id...> | mirror | clear | emote <id> [loop|once] | stop | reset | remove"
                + ChatColor.GRAY + " | " + ChatColor.AQUA + "npc list");
        sender.sendMessage(p + "staff <player> all" + ChatColor.GRAY + "  (every tool, incl. inspector, wheel, alerts)");
        sender.sendMessage(p + "alert <player> <info|warn|high> <title> [body]" + ChatColor.GRAY + "  (for anticheat hooks)");
        sender.sendMessage(p + "freeze <player>" + ChatColor.GRAY + " | " + ChatColor.AQUA + "screenshot <player>"
                + ChatColor.GRAY + " | " + ChatColor.AQUA + "modcheck <player>");
        sender.sendMessage(p + "lagmap" + ChatColor.GRAY + " | " + ChatColor.AQUA + "trail <suspect>"
                + ChatColor.GRAY + " | " + ChatColor.AQUA + "spectate <suspect|off>"
                + ChatColor.GRAY + " | " + ChatColor.AQUA + "glow <suspect> [label]");
        // FeatureCommand appends its own help lines using the same prefix.
        FeatureCommand.help(sender::sendMessage, p);
    }

    /** Applies the configured NPC presets (mirror, look, emote). Skipped when there is no grant. */
    @SuppressWarnings("unchecked")
    private void loadNpcs() {
        // Without a core grant no NPC preset is applied, so core.grant must have been called
        // earlier in the same load.
        if (!core.hasGrant()) return;
        for (Map<?, ?> entry : getConfig().getMapList("npcs")) {
            // Each npcs entry is a loose map from YAML. String.valueOf turns a missing uuid into
            // the text null, and entries whose uuid NpcCommand.uuid cannot read are skipped with a
            // warning.
            UUID npc = NpcCommand.uuid(String.valueOf(entry.get("uuid")));
            if (npc == null) { getLogger().warning("Ignoring NPC preset without a valid uuid: " + entry); continue; }
            try {
                // mirror: true wins over look, so an entry with both only mirrors the viewer.
                if (Boolean.TRUE.equals(entry.get("mirror"))) {
                    core.npcs().mirrorViewer(npc);
                } else if (entry.get("look") instanceof List) {
                    NpcLook.Builder look = NpcLook.wearing();
                    // Each look element is turned into a string with String.valueOf and added as
                    // one cosmetic key, so numeric YAML values also work.
                    for (Object key : (List<Object>) entry.get("look")) look.cosmetic(String.valueOf(key));
                    core.npcs().look(npc, look.build());
                }
                if (entry.get("emote") != null) {
                    String emote = String.valueOf(entry.get("emote"));
                    // Emotes loop unless loop is explicitly false; a missing or non-boolean loop
                    // value gives NpcEmote.loop.
                    core.npcs().emote(npc, Boolean.FALSE.equals(entry.get("loop"))
                            ? NpcEmote.once(emote)
                            : NpcEmote.loop(emote));
                }
            } catch (RuntimeException bad) {
                getLogger().warning("Ignoring NPC preset " + entry + ": " + bad.getMessage());
            }
        }
    }

    private boolean npc(CommandSender sender, String[] args) {
        // npc list needs no target, so it is checked before the argument-count rule that applies
        // to every other NPC subcommand.
        if (args.length >= 2 && "list".equalsIgnoreCase(args[1])) {
            NpcCommand.list(core.npcs(), sender::sendMessage);
            return true;
        }
        if (args.length < 3) {
            sender.sendMessage(ChatColor.AQUA + "/tehoapi "
                    + "npc <uuid|near> look <slot:id...> | mirror | clear | emote <id> [loop|once] | stop | reset | remove");
            return true;
        }
        UUID npc;
        // near picks the closest player-model NPC around a player sender; the console has no
        // position, so it is refused.
        if ("near".equalsIgnoreCase(args[1])) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "Only a player can target the nearest NPC");
                return true;
            }
            Entity found = nearestNpc((Player) sender);
            if (found == null) {
                sender.sendMessage(ChatColor.RED + "No player-model NPC within 10 blocks");
                return true;
            }
            npc = found.getUniqueId();
        } else {
            npc = NpcCommand.uuid(args[1]);
            if (npc == null) {
                sender.sendMessage(ChatColor.RED + "Give the NPC's UUID or use near");
                return true;
            }
        }
        // NpcCommand.run reads the action from index 2 and also receives the grant state; a false
        // result means the action was not understood, and the usage line is shown.
        if (!NpcCommand.run(core.npcs(), core.hasGrant(), npc, args, 2, sender::sendMessage)) {
            sender.sendMessage(ChatColor.AQUA + "/tehoapi "
                    + "npc <uuid|near> look <slot:id...> | mirror | clear | emote <id> [loop|once] | stop | reset | remove");
        }
        return true;
    }

    /** The player-model NPC entity nearest the viewer. */
    private static Entity nearestNpc(Player viewer) {
        // Distances are compared squared, which keeps the same order as true distance without a
        // square root.
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        // The search box reaches 10 blocks horizontally but only 6 vertically, so an NPC 8 blocks
        // straight above the viewer is not found.
        for (Entity entity : viewer.getNearbyEntities(10, 6, 10)) {
            if (!(entity instanceof Player)) continue;
            // Fake player NPCs carry an NPC metadata marker or are not the server's real
            // player for that UUID.
            boolean npc = entity.hasMetadata("NPC") || Bukkit.getPlayer(entity.getUniqueId()) != entity;
            if (!npc) continue;
            double distance = entity.getLocation().distanceSquared(viewer.getLocation());
            if (distance < bestDistance) { bestDistance = distance; best = entity; }
        }
        return best;
    }

    /**
     * alert is handled on its own because it needs at least four arguments and tolerates bad
     * severity text. The other tools need a second argument, except lagmap.
     */
    private boolean staffKit(CommandSender sender, String sub, String[] args) {
        if ("alert".equals(sub)) {
            if (args.length < 4) return false;
            Player subject = Bukkit.getPlayerExact(args[1]);
            if (subject == null) { sender.sendMessage(ChatColor.RED + "No online player " + args[1]); return true; }
            StaffAlert.Severity severity;
            // Severity text is uppercased to match the enum constant; anything unrecognised falls
            // back to WARN instead of failing the command.
            try { severity = StaffAlert.Severity.valueOf(args[2].toUpperCase(Locale.ROOT)); }
            catch (IllegalArgumentException shrug) { severity = StaffAlert.Severity.WARN; }
            // In the title, underscores become spaces and & codes become colors, so &cSpeed_hack
            // gives a red Speed hack; the body is the remaining arguments joined with spaces.
            staffKit.alert(subject, severity,
                    ChatColor.translateAlternateColorCodes('&', args[3].replace('_', ' ')),
                    ChatColor.translateAlternateColorCodes('&', join(args, 4)));
            return true;
        }
        if (args.length < 2 && !"lagmap".equals(sub)) return false;
        // subject is null when no second argument exists or no online player has that exact name;
        // each case below checks for this itself.
        Player subject = args.length > 1 ? Bukkit.getPlayerExact(args[1]) : null;
        switch (sub) {
            // freeze, screenshot and modcheck act on the subject, so they work from the console as
            // well.
            case "freeze":
                if (subject == null) sender.sendMessage(ChatColor.RED + "No online player " + args[1]);
                else staffKit.toggleFreeze(sender, subject);
                return true;
            case "screenshot":
                if (subject == null) sender.sendMessage(ChatColor.RED + "No online player " + args[1]);
                else staffKit.screenshot(sender, subject);
                return true;
            case "modcheck":
                if (subject == null) sender.sendMessage(ChatColor.RED + "No online player " + args[1]);
                else staffKit.modList(sender, subject);
                return true;
        }
        // The remaining tools show on the sender's own Teho client.
        if (!(sender instanceof Player)) { sender.sendMessage(ChatColor.RED + "Run it in game; it shows on your Teho Client"); return true; }
        Player self = (Player) sender;
        TehoPlayer teho = core.player(self.getUniqueId()).orElse(null);
        if (teho == null) { sender.sendMessage(ChatColor.RED + "You are not on Teho"); return true; }
        switch (sub) {
            case "lagmap": staffKit.lagMap(self, teho); return true;
            case "trail":
                // A null subject and a missing movement history give the same reply.
                if (subject == null || !staffKit.sendTrail(teho, subject))
                    sender.sendMessage(ChatColor.RED + "No movement history for " + args[1]);
                return true;
            case "spectate":
                // spectate off stops spectating; an unknown name is ignored without any reply.
                if ("off".equalsIgnoreCase(args[1])) teho.staff().stopSpectating();
                else if (subject != null) teho.staff().spectate(subject.getUniqueId(), 6);
                return true;
            case "glow":
                if (subject != null) staffKit.glow(teho, subject, 0xFF5555,
                        args.length > 2 ? join(args, 2) : subject.getName());
                return true;
            default:
                return false;
        }
    }

    private boolean notify(CommandSender sender, String[] args) {
        if (args.length < 3) return false;
        // The notification id includes the current time in milliseconds, so ids from separate
        // commands normally differ. The title follows the same underscore and & code handling as
        // alert titles.
        Notification notification = Notification.builder("cmd-" + System.currentTimeMillis())
                .title(ChatColor.translateAlternateColorCodes('&', args[2].replace('_', ' ')))
                .body(ChatColor.translateAlternateColorCodes('&', join(args, 3))).build();
        int sent = 0;
        // Only targets whose notify call returns true are counted, so the reported number can be
        // lower than the number of matched players.
        for (TehoPlayer teho : targets(args[1])) if (teho.notify(notification)) sent++;
        sender.sendMessage(ChatColor.AQUA + "Notified " + sent + " Teho player(s)");
        return true;
    }

    private boolean waypoint(CommandSender sender, String[] args) {
        if (args.length < 3) return false;
        if (!(sender instanceof Player)) { sender.sendMessage(ChatColor.RED + "Run it in game; the waypoint goes where you stand"); return true; }
        // The waypoint is placed at the sender's current location; its name is the joined
        // remaining arguments, or the id when there are none.
        Waypoint waypoint = BukkitTeho.waypoint(args[2], ((Player) sender).getLocation())
                .name(args.length > 3 ? join(args, 3) : args[2]).focus(true).build();
        int sent = 0;
        for (TehoPlayer teho : targets(args[1])) if (teho.waypoints().set(waypoint)) sent++;
        sender.sendMessage(ChatColor.AQUA + "Waypoint sent to " + sent + " Teho player(s)");
        return true;
    }

    private boolean staff(CommandSender sender, String[] args) {
        if (args.length < 3) return false;
        // Targets are resolved once and shared by the all, off and tool-list branches.
        List<TehoPlayer> targets = targets(args[1]);
        if ("all".equalsIgnoreCase(args[2])) {
            int sent = 0;
            for (TehoPlayer teho : targets) {
                if (teho.staff().grant(StaffGrant.everything().reason("Granted by " + sender.getName()).build())) sent++;
            }
            sender.sendMessage(ChatColor.AQUA + "Granted every staff tool to " + sent + " Teho player(s); they must accept");
            return true;
        }
        if ("off".equalsIgnoreCase(args[2])) {
            // The off reply counts every matched target, not just the ones whose revoke succeeded.
            for (TehoPlayer teho : targets) teho.staff().revokeAll();
            sender.sendMessage(ChatColor.AQUA + "Revoked staff tools from " + targets.size() + " player(s)");
            return true;
        }
        Set<StaffTool> tools = EnumSet.noneOf(StaffTool.class);
        // Every tool id is validated before anything is sent, so one unknown id such as xray foo
        // aborts the command with no grants made.
        for (String id : Arrays.copyOfRange(args, 2, args.length)) {
            StaffTool tool = StaffTool.byId(id);
            if (tool == null) { sender.sendMessage(ChatColor.RED + "Unknown tool " + id); return true; }
            tools.add(tool);
        }
        int sent = 0;
        for (TehoPlayer teho : targets) {
            // Each target gets its own grant built from the same tool set, with a reason naming
            // the sender.
            if (teho.staff().grant(StaffGrant.of(tools).reason("Granted by " + sender.getName()).build())) sent++;
        }
        sender.sendMessage(ChatColor.AQUA + "Granted " + tools + " to " + sent + " Teho player(s); they must accept");
        return true;
    }

    private boolean rules(CommandSender sender, String[] args) {
        if (args.length < 3) return false;
        String mode = args[2].toLowerCase(Locale.ROOT);
        // rest holds the module ids after the mode: for rules * competitive a b, rest is [a, b].
        String[] rest = Arrays.copyOfRange(args, 3, args.length);
        int sent = 0;
        for (TehoPlayer teho : targets(args[1])) {
            boolean ok;
            // The mode is checked inside the loop, so an unknown mode returns false only when at
            // least one target matched; with no targets the reply reports 0.
            if ("clear".equals(mode)) ok = teho.modules().apply(ModuleRules.NONE);
            else if ("competitive".equals(mode)) ok = teho.modules().competitive("Competitive mode", rest);
            else if ("disable".equals(mode)) ok = teho.modules().update(builder -> builder.disable(rest).reason("Disabled by staff"));
            else return false;
            if (ok) sent++;
        }
        sender.sendMessage(ChatColor.AQUA + "Rules sent to " + sent + " Teho player(s)");
        return true;
    }

    private boolean cooldown(CommandSender sender, String[] args) {
        if (args.length < 3) return false;
        int sent = 0;
        for (TehoPlayer teho : targets(args[1])) {
            // clear is checked for each target in turn; the other arguments are ignored in that
            // case.
            if ("clear".equalsIgnoreCase(args[2])) {
                if (teho.hud().clearCooldowns()) sent++;
                continue;
            }
            // This check also runs inside the loop, so a missing seconds argument with no matching
            // targets still gives the success reply with 0.
            if (args.length < 4) return false;
            long millis;
            // Seconds may be fractional and are truncated to milliseconds: 1.5 gives 1500, 0.0009
            // gives 0.
            try { millis = (long) (Double.parseDouble(args[3]) * 1000); }
            catch (NumberFormatException bad) { sender.sendMessage(ChatColor.RED + "Not a number: " + bad.getMessage()); return true; }
            // The cooldown id is args[2], and its label is the same text with underscores shown as
            // spaces.
            Cooldown.Builder cooldown = Cooldown.builder(args[2], millis).label(args[2].replace('_', ' '));
            if (args.length > 4) cooldown.item(args[4]);
            if (teho.hud().cooldown(cooldown.build())) sent++;
        }
        sender.sendMessage(ChatColor.AQUA + "Cooldown sent to " + sent + " Teho player(s)");
        return true;
    }

    private boolean timer(CommandSender sender, String[] args) {
        if (args.length < 4) return false;
        // The label is the words after the seconds argument, or the timer id when there are none.
        String label = args.length > 4 ? join(args, 4) : args[2];
        int sent = 0;
        for (TehoPlayer teho : targets(args[1])) {
            // off and stopwatch are checked before parsing, so those words are never read as
            // numbers; a stopwatch starts from 0 ms.
            if ("off".equalsIgnoreCase(args[3])) { if (teho.hud().removeTimer(args[2])) sent++; continue; }
            if ("stopwatch".equalsIgnoreCase(args[3])) { if (teho.hud().timer(Timer.stopwatch(args[2], label, 0L))) sent++; continue; }
            long millis;
            // Same conversion as cooldown: 90 gives a 90000 ms countdown.
            try { millis = (long) (Double.parseDouble(args[3]) * 1000); }
            catch (NumberFormatException bad) { sender.sendMessage(ChatColor.RED + "Not a number: " + bad.getMessage()); return true; }
            if (teho.hud().timer(Timer.countdown(args[2], label, millis))) sent++;
        }
        sender.sendMessage(ChatColor.AQUA + "Timer sent to " + sent + " Teho player(s)");
        return true;
    }

    /**
     * * returns a new list with every player the core tracks. Otherwise only an online player
     * matched by exact name and known to the core is returned, and an empty list means no match,
     * which handlers report as 0 sent.
     */
    private List<TehoPlayer> targets(String selector) {
        List<TehoPlayer> out = new ArrayList<>();
        if ("*".equals(selector)) { out.addAll(core.players()); return out; }
        Player player = Bukkit.getPlayerExact(selector);
        if (player != null) core.player(player.getUniqueId()).ifPresent(out::add);
        return out;
    }

    /**
     * Joins args from index from onward with single spaces: ["a","b","c","d"] from 2 gives c d,
     * and a start at or past the end gives an empty string.
     */
    private static String join(String[] args, int from) {
        StringBuilder out = new StringBuilder();
        for (int i = from; i < args.length; i++) {
            // The space is added only between words, so the result has no leading or trailing
            // space.
            if (out.length() > 0) out.append(' ');
            out.append(args[i]);
        }
        return out.toString();
    }
}
