package dev.ixvavex.api.bungee;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.TehoPlayer;

import java.util.Optional;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Find the {@link TehoPlayer} for a Bungee player, from anywhere plugin code runs.
 */
public final class BungeeTeho {

  private BungeeTeho() {
  }

  public static Optional<TehoPlayer> player(ProxiedPlayer player) {
    // Empty for a null player, and for a player the Teho API does not report as a Teho client.
    return player == null ? Optional.empty() : TehoApi.get().player(player.getUniqueId());
  }

  public static boolean isTeho(ProxiedPlayer player) {
    return player(player).isPresent();
  }
}
