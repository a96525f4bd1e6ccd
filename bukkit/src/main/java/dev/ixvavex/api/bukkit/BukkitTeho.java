package dev.ixvavex.api.bukkit;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.waypoint.Waypoint;

import java.lang.reflect.Method;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Static helpers for the most common Bukkit uses, so command and listener code stays terse.
 */
public final class BukkitTeho {

    private BukkitTeho() {
    }

    /** The player as a {@link TehoPlayer}, or empty when they are not on TehoAPI. */
    public static Optional<TehoPlayer> player(Player player) {
        // A null player gives empty rather than throwing.
        return player == null ? Optional.empty() : TehoApi.get().player(player.getUniqueId());
    }

    /** Whether the player is on TehoAPI. */
    public static boolean isTeho(Player player) {
        return player(player).isPresent();
    }

    /** Start a {@link Waypoint} builder already pinned to the location's dimension and block coordinates. */
    public static Waypoint.Builder waypoint(String label, Location location) {
        return Waypoint.builder(label)
                .at(location.getBlockX(), location.getBlockY(), location.getBlockZ())
                .dimension(dimensionOf(location.getWorld()));
    }

    /**
     * The vanilla dimension key for {@code world}, preferring the namespaced key and
     * falling back to the environment where that API is absent.
     */
    public static String dimensionOf(World world) {
        if (world == null) {
            // A null world yields an empty dimension key.
            return "";
        }
        try {
            // Look up the world's namespaced key reflectively, as not every API version has it.
            Method getKey = world.getClass().getMethod("getKey");
            Object key = getKey.invoke(world);
            Method path = key.getClass().getMethod("getKey");
            // Only the path of the namespaced key is kept, so minecraft:the_nether becomes
            // the_nether.
            return String.valueOf(path.invoke(key));
        } catch (ReflectiveOperationException | RuntimeException absent) {
            // fall back below
        }
        // Any other environment, custom ones included, reports as overworld.
        switch (world.getEnvironment()) {
            case NETHER:
                return "the_nether";
            case THE_END:
                return "the_end";
            default:
                return "overworld";
        }
    }
}
