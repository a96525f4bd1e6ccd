package dev.ixvavex.api.bungee.event;

import dev.ixvavex.api.TehoPlayer;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Fired when a {@link TehoPlayerEvent player} is ready, after the join-time presets are applied.
 */
public final class TehoPlayerReadyEvent extends TehoPlayerEvent {

  public TehoPlayerReadyEvent(TehoPlayer tehoPlayer, ProxiedPlayer player) {
    super(tehoPlayer, player);
  }

  @Override
  public String toString() {
    // Only the Teho player is printed; the ProxiedPlayer is left out of the text.
    return "TehoPlayerReadyEvent{" + getTehoPlayer() + "}";
  }
}
