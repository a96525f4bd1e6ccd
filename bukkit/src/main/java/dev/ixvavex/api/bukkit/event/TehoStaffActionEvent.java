package dev.ixvavex.api.bukkit.event;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.staff.Target;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A staff player picked an action ({@link #getAction()}) from the wheel or an inspector card; the
 * staff player is {@link #getTehoPlayer()}. Cancelling it stops the configured command and the
 * built-in.
 */
public final class TehoStaffActionEvent extends TehoPlayerEvent implements Cancellable {

    /**
     * Listeners registered for staff actions alone.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String action;
    private final Target target;
    private boolean cancelled;

    public TehoStaffActionEvent(TehoPlayer staff, String action, Target target) {
        super(staff);
        this.action = action;
        this.target = target;
    }

    /** The picked action's id. */
    public String getAction() {
        return action;
    }

    /** What the action was picked on. */
    public Target getTarget() {
        return target;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit looks this static method up when listeners register.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
