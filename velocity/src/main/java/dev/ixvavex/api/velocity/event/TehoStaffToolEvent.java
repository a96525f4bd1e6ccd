/*
 * Reports one staff tool changing state for a player, while the base class keeps both player
 * handles.
 */
package dev.ixvavex.api.velocity.event;

import com.velocitypowered.api.proxy.Player;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.staff.StaffTool;

/**
 * A staff tool became active or inactive for the player.
 */
public final class TehoStaffToolEvent extends TehoPlayerEvent {

    private final StaffTool tool;
    private final boolean active;

    public TehoStaffToolEvent(TehoPlayer player, Player velocityPlayer, StaffTool tool, boolean active) {
        super(player, velocityPlayer);
        this.tool = tool;
        this.active = active;
    }

    public StaffTool getTool() { return tool; }
    /**
     * True means the tool was turned on; false means it was turned off.
     */
    public boolean isActive() { return active; }
}
