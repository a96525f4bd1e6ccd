/*
 * Carries a staff tool toggle to Bungee listeners, with the tool and the new state reported for it
 * in active.
 */
package dev.ixvavex.api.bungee.event;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.staff.StaffTool;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/** Fired when a {@link TehoPlayerEvent player} toggles a staff tool. */
public final class TehoStaffToolEvent extends TehoPlayerEvent {
  private final StaffTool tool;
  private final boolean active;

  public TehoStaffToolEvent(TehoPlayer tehoPlayer, ProxiedPlayer player, StaffTool tool,
      boolean active) {
    super(tehoPlayer, player);
    this.tool = tool;
    this.active = active;
  }

  public StaffTool getTool() {
    return tool;
  }

  public boolean isActive() {
    return active;
  }
}
