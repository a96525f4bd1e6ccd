package dev.ixvavex.api.bukkit.event;

import dev.ixvavex.api.TehoPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Base for events raised on behalf of one TehoAPI player. Carries the {@link TehoPlayer}.
 */
public abstract class TehoPlayerEvent extends Event {

    /**
     * Every subclass is raised for exactly this one player.
     */
    private final TehoPlayer tehoPlayer;

    protected TehoPlayerEvent(TehoPlayer tehoPlayer) {
        this.tehoPlayer = tehoPlayer;
    }

    /** The TehoAPI view of the player. */
    public TehoPlayer getTehoPlayer() {
        return tehoPlayer;
    }

    /**
     * The Bukkit view of the same player, looked up by UUID; null when they are not online.
     */
    public Player getPlayer() {
        // Looked up again on every call, so it can become null after the player leaves, even if an
        // earlier call returned them.
        return Bukkit.getPlayer(tehoPlayer.uniqueId());
    }
}
