/*
 * Bukkit event fired once a TehoAPI player is ready; it carries no data beyond the player held by
 * the base class.
 */
package dev.ixvavex.api.bukkit.event;

import dev.ixvavex.api.TehoPlayer;

import org.bukkit.event.HandlerList;

/** A TehoAPI player is ready. */
public final class TehoPlayerReadyEvent extends TehoPlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public TehoPlayerReadyEvent(TehoPlayer tehoPlayer) {
        super(tehoPlayer);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
