/*
 * Adds no fields of its own, so both player handles live in the base class this constructor fills.
 */
package dev.ixvavex.api.velocity.event;

import com.velocitypowered.api.proxy.Player;

import dev.ixvavex.api.TehoPlayer;

/**
 * Signals that a Teho player is ready.
 */
public final class TehoPlayerReadyEvent extends TehoPlayerEvent {

    public TehoPlayerReadyEvent(TehoPlayer player, Player velocityPlayer) {
        super(player, velocityPlayer);
    }

    @Override
    public String toString() {
        // Only the Teho handle appears here, through its own toString; the Velocity player is left
        // out.
        return "TehoPlayerReadyEvent{" + getTehoPlayer() + "}";
    }
}
