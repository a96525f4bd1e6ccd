/*
 * Carries one client event to Bungee listeners alongside the player, as three strings: kind,
 * target and value, each stored exactly as given with no checks.
 */
package dev.ixvavex.api.bungee.event;

import dev.ixvavex.api.TehoPlayer;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/** Fired on a client event from a {@link TehoPlayerEvent player}. */
public final class IxvaVexEvent extends TehoPlayerEvent {
  private final String kind;
  private final String target;
  private final String value;

  public IxvaVexEvent(TehoPlayer tehoPlayer, ProxiedPlayer player, String kind, String target,
      String value) {
    super(tehoPlayer, player);
    this.kind = kind;
    this.target = target;
    this.value = value;
  }

  public String getKind() { return kind; }

  public String getTarget() { return target; }

  public String getValue() { return value; }
}
