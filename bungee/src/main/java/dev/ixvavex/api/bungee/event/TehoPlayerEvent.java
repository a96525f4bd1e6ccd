package dev.ixvavex.api.bungee.event;

import dev.ixvavex.api.TehoPlayer;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Event;

/** Base for Teho events on Bungee: the Teho player plus their {@link ProxiedPlayer}. */
public abstract class TehoPlayerEvent extends Event {
  private final TehoPlayer tehoPlayer;
  private final ProxiedPlayer player;

  /**
   * Neither argument is null-checked. The plugin builds these events only after finding the
   * ProxiedPlayer online.
   */
  protected TehoPlayerEvent(TehoPlayer tehoPlayer, ProxiedPlayer player) {
    this.tehoPlayer = tehoPlayer;
    this.player = player;
  }

  /** The Teho side of the player. */
  public TehoPlayer getTehoPlayer() {
    return tehoPlayer;
  }

  public ProxiedPlayer getPlayer() {
    return player;
  }
}
