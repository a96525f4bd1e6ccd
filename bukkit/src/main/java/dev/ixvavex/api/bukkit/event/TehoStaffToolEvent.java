/*
 * Bukkit event raised when a staff tool is toggled for a player, holding which tool changed and
 * whether it is active after the toggle.
 */
package dev.ixvavex.api.bukkit.event;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.staff.StaffTool;

import org.bukkit.event.HandlerList;

/** A staff tool was toggled. */
public final class TehoStaffToolEvent extends TehoPlayerEvent {

    /**
     * One list for the whole class, returned both by getHandlers and by the static getHandlerList
     * that Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final StaffTool tool;
    private final boolean active;

    public TehoStaffToolEvent(TehoPlayer tehoPlayer, StaffTool tool, boolean active) {
        super(tehoPlayer);
        this.tool = tool;
        this.active = active;
    }

    public StaffTool getTool() {
        return tool;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
