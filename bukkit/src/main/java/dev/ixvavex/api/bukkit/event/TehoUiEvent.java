/*
 * Bukkit event wrapping one UiInteraction by a TehoAPI player, handed to listeners unchanged
 * through getInteraction.
 */
package dev.ixvavex.api.bukkit.event;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.ui.UiInteraction;

import org.bukkit.event.HandlerList;

/** A UI interaction by the player. */
public final class TehoUiEvent extends TehoPlayerEvent {

    /**
     * Static so every instance shares one listener list, which getHandlers and getHandlerList both
     * return.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final UiInteraction interaction;

    public TehoUiEvent(TehoPlayer tehoPlayer, UiInteraction interaction) {
        super(tehoPlayer);
        this.interaction = interaction;
    }

    public UiInteraction getInteraction() {
        return interaction;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
