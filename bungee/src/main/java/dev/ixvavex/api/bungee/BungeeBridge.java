/*
 * Adapts the proxy's player lookup, scheduler and logger to the shared bridge calls, and lets the
 * relay handler reach the backend server each player is on. Each player-keyed call looks the
 * player up by UUID through the proxy, so no player state is cached here. Client payloads go out
 * on teho:api and backend frames go out on teho:proxy.
 */
package dev.ixvavex.api.bungee;

import dev.ixvavex.api.common.PlatformBridge;
import dev.ixvavex.api.common.TehoProxy;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * The Bungee glue for {@link PlatformBridge}, plus the {@link TehoProxy.Backends} callbacks the proxy
 * handler uses to reach each player's backend server.
 */
final class BungeeBridge implements PlatformBridge, TehoProxy.Backends {

  private final Plugin plugin;

  BungeeBridge(Plugin plugin) {
    this.plugin = plugin;
  }

  @Override
  public void send(UUID player, byte[] payload) {
    ProxiedPlayer target = plugin.getProxy().getPlayer(player);
    // A payload for a player who has left or is no longer connected is dropped without any error.
    if (target != null && target.isConnected()) {
      target.sendData("teho:api", payload);
    }
  }

  @Override
  public boolean online(UUID player) {
    ProxiedPlayer target = plugin.getProxy().getPlayer(player);
    return target != null && target.isConnected();
  }

  @Override
  public String name(UUID player) {
    ProxiedPlayer target = plugin.getProxy().getPlayer(player);
    // Falls back to the UUID string when the proxy no longer knows the player, so callers still
    // get a printable label after a quit.
    return target == null ? player.toString() : target.getName();
  }

  @Override
  public String serverName() {
    return plugin.getProxy().getName();
  }

  @Override
  public void runLater(UUID ignored, Runnable task, long afterMs) {
    // The delay is clamped to at least one millisecond, so 0 or -5 both become 1 ms; the player
    // argument plays no part in scheduling.
    plugin.getProxy().getScheduler().schedule(plugin, task, Math.max(1L, afterMs), TimeUnit.MILLISECONDS);
  }

  @Override
  public void info(String message) {
    plugin.getLogger().info(message);
  }

  @Override
  public void warn(String message, Throwable failure) {
    plugin.getLogger().log(Level.WARNING, message, failure);
  }

  @Override
  public boolean connected(UUID player) {
    // True only while the proxy reports a server for this player.
    return backend(player) != null;
  }

  @Override
  public boolean sendToBackend(UUID player, byte[] frame) {
    Server server = backend(player);
    if (server == null) {
      // False tells the caller nothing was sent, because the player is unknown or has no server
      // yet.
      return false;
    }
    server.sendData("teho:proxy", frame);
    return true;
  }

  /**
   * Returns null both when the player is unknown and when the player has no current server.
   */
  private Server backend(UUID player) {
    ProxiedPlayer target = plugin.getProxy().getPlayer(player);
    return target == null ? null : target.getServer();
  }
}
