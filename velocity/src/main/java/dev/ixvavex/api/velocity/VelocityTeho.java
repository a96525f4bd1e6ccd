package dev.ixvavex.api.velocity;

import com.velocitypowered.api.proxy.Player;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.TehoPlayer;

import java.util.Optional;

/**
 * Static helpers for looking up the {@link TehoPlayer} of a Velocity player.
 */
public final class VelocityTeho {

    private VelocityTeho() {}

    /** Returns the Teho record for this player, or empty if they are not on Teho. */
    public static Optional<TehoPlayer> player(Player player) {
        // A null player gives empty instead of throwing; otherwise the lookup goes by UUID.
        return player == null ? Optional.empty() : TehoApi.get().player(player.getUniqueId());
    }

    /** True if the player has a Teho record. */
    public static boolean isTeho(Player player) {
        // This is false for a null player as well.
        return player(player).isPresent();
    }
}
