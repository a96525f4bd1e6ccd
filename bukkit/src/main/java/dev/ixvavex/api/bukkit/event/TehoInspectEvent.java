package dev.ixvavex.api.bukkit.event;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.staff.InspectResponder;
import dev.ixvavex.api.staff.Target;

import org.bukkit.event.HandlerList;

/**
 * A staff player has asked to inspect {@link #getTarget()}; the staff player is
 * {@link #getTehoPlayer()}. Answer through {@link #getResponder()}.
 */
public final class TehoInspectEvent extends TehoPlayerEvent {

    /**
     * Listeners registered for this event class alone.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Target target;
    private final InspectResponder responder;

    /**
     * The player passed here is the staff member who asked, not the player being inspected.
     */
    public TehoInspectEvent(TehoPlayer staff, Target target, InspectResponder responder) {
        super(staff);
        this.target = target;
        this.responder = responder;
    }

    /** Who is being asked after. */
    public Target getTarget() {
        return target;
    }

    /** Sends the answer. */
    public InspectResponder getResponder() {
        return responder;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit resolves listeners for this event through this static method.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
