package dev.ixvavex.api.bukkit;

import dev.ixvavex.api.common.PlatformBridge;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** {@link PlatformBridge} for the Bukkit family, bridging Folia's regionized scheduler by reflection. */
final class BukkitBridge implements PlatformBridge {

    /** Folia exposes this class; plain Paper and Spigot do not, which is how the two are told apart. */
    static final boolean FOLIA = present("io.papermc.paper.threadedregions.RegionizedServer");

    private final Plugin plugin;

    BukkitBridge(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void send(UUID playerId, byte[] frame) {
        Player player = Bukkit.getPlayer(playerId);
        // Plugin messages need an online player, so a frame for an absent player is silently
        // dropped.
        if (player != null && player.isOnline()) {
            player.sendPluginMessage(plugin, "teho:api", frame);
        }
    }

    @Override
    public boolean online(UUID playerId) {
        Player player = Bukkit.getPlayer(playerId);
        return player != null && player.isOnline();
    }

    @Override
    public String name(UUID playerId) {
        Player player = Bukkit.getPlayer(playerId);
        // Falls back to the UUID text so callers always get a label, even for players who have
        // left.
        return player == null ? playerId.toString() : player.getName();
    }

    @Override
    public String serverName() {
        // Prefer the configured server name; fall back to the first MOTD line when it is missing.
        try {
            String name = Bukkit.getServerName();
            if (name != null && !name.trim().isEmpty()) {
                return name;
            }
        } catch (NoSuchMethodError ignored) {
            // Method absent at runtime; use the MOTD instead.
        }
        String motd = ChatColor.stripColor(Bukkit.getMotd());
        if (motd != null && !motd.trim().isEmpty()) {
            String firstLine = motd.split("\n")[0].trim();
            // Only the first MOTD line is kept, cut to at most 32 characters.
            return firstLine.length() > 32 ? firstLine.substring(0, 32) : firstLine;
        }
        // Used when there is neither a server name nor a non-blank MOTD.
        return "Minecraft Server";
    }

    @Override
    public void runLater(UUID playerId, Runnable task, long delayMs) {
        // Converts milliseconds to ticks at 50 ms per tick, rounded down but never below one: 120
        // ms gives 2 ticks, 30 ms gives 1.
        long ticks = Math.max(1L, delayMs / 50L);
        if (!FOLIA) {
            Bukkit.getScheduler().runTaskLater(plugin, task, ticks);
            return;
        }
        // On Folia, timed work runs on the player's entity scheduler.
        Player player = Bukkit.getPlayer(playerId);
        // An offline player has no entity to schedule on, so on Folia the task is dropped and
        // never runs.
        if (player == null) {
            return;
        }
        runOnEntity(player, task, ticks);
    }

    /** Schedule {@code task} for this player, at least one tick out. */
    void runOnEntity(Player player, Runnable task, long delayTicks) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTaskLater(plugin, task, Math.max(1L, delayTicks));
            return;
        }
        try {
            Object scheduler = Player.class.getMethod("getScheduler").invoke(player);
            Class<?> type = Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler");
            // runDelayed(Plugin, Consumer<Object>, Runnable retired, long delayTicks)
            Method runDelayed = type.getMethod(
                    "runDelayed", Plugin.class, Consumer.class, Runnable.class, long.class);
            // The entity scheduler hands the entity to the consumer; it is ignored and only the
            // task runs.
            Consumer<Object> body = ignored -> task.run();
            // No retired callback is passed, and the delay is held to at least one tick.
            runDelayed.invoke(scheduler, plugin, body, null, Math.max(1L, delayTicks));
        } catch (ReflectiveOperationException failed) {
            // On failure the task is only logged and never runs.
            warn("Could not schedule on the Folia entity scheduler", failed);
        }
    }

    @Override
    public void info(String message) {
        plugin.getLogger().info(message);
    }

    @Override
    public void warn(String message, Throwable failure) {
        plugin.getLogger().log(Level.WARNING, message, failure);
    }

    /**
     * True only when the class loads by name on this server.
     */
    private static boolean present(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException absent) {
            return false;
        }
    }
}
