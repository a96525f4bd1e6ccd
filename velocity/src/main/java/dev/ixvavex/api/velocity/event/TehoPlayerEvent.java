package dev.ixvavex.api.velocity.event;

import com.velocitypowered.api.proxy.Player;

import dev.ixvavex.api.TehoPlayer;

/**
 * Base class for events that wrap a resolved {@link TehoPlayer} together with the
 * underlying Velocity {@link Player}. Listeners can pick whichever fits their use case.
 */
public abstract class TehoPlayerEvent {

    private final TehoPlayer tehoPlayer;
    private final Player player;

    /**
     * Both handles are stored as given; nothing checks that they describe the same player or that
     * either is non-null.
     */
    protected TehoPlayerEvent(TehoPlayer tehoPlayer, Player player) {
        this.tehoPlayer = tehoPlayer;
        this.player = player;
    }

    /** Resolved Teho player handle. */
    public TehoPlayer getTehoPlayer() { return tehoPlayer; }

    /** Underlying Velocity player. */
    public Player getPlayer() { return player; }
}
