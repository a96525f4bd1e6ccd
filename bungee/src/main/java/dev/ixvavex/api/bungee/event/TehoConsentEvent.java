/*
 * Carries one consent answer to Bungee listeners: the scope asked about, the items in it and
 * whether the player granted them.
 */
package dev.ixvavex.api.bungee.event;

import dev.ixvavex.api.TehoPlayer;

import java.util.List;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/** Fired when a {@link TehoPlayerEvent player} answers a consent request. */
public final class TehoConsentEvent extends TehoPlayerEvent {
  private final String scope;
  private final List<String> items;
  private final boolean granted;

  public TehoConsentEvent(TehoPlayer tehoPlayer, ProxiedPlayer player, String scope,
      List<String> items, boolean granted) {
    super(tehoPlayer, player);
    this.scope = scope;
    this.items = items;
    this.granted = granted;
  }

  public String getScope() {
    return scope;
  }

  /**
   * Returns the same list reference that was passed in, so changes made by the caller or by a
   * listener show through.
   */
  public List<String> getItems() {
    return items;
  }

  public boolean isGranted() {
    return granted;
  }
}
