/*
 * Adapts Velocity to the core's PlatformBridge and TehoProxy's Backends, looking each player up by
 * UUID on every call rather than holding references. Frames for the game client travel on teho:api
 * over the player connection. Messages for a backend travel on teho:proxy over the player's
 * current server connection, and the plugin consumes any teho:proxy message it sees.
 */
package dev.ixvavex.api.velocity;

import com.velocitypowered.api.proxy.InboundConnection;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

import dev.ixvavex.api.common.PlatformBridge;
import dev.ixvavex.api.common.TehoProxy;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/** Velocity hooks for the core and for relaying to the players' backends. */
final class VelocityBridge implements PlatformBridge, TehoProxy.Backends {

    static final MinecraftChannelIdentifier API = MinecraftChannelIdentifier.from("teho:api");
    static final MinecraftChannelIdentifier PROXY = MinecraftChannelIdentifier.from("teho:proxy");

    private final Object plugin;
    private final ProxyServer proxy;
    private final Logger logger;

    VelocityBridge(Object plugin, ProxyServer proxy, Logger logger) {
        this.plugin = plugin;
        this.proxy = proxy;
        this.logger = logger;
    }

    @Override
    public void send(UUID id, byte[] frame) {
        // A UUID with no connected player is ignored silently.
        proxy.getPlayer(id).ifPresent(player -> player.sendPluginMessage(API, frame));
    }

    @Override
    public boolean online(UUID id) {
        // False both for unknown UUIDs and for connections that are no longer active.
        return proxy.getPlayer(id).map(InboundConnection::isActive).orElse(false);
    }

    @Override
    public String name(UUID id) {
        // Falls back to the UUID string, so callers always get a non-null name.
        return proxy.getPlayer(id).map(Player::getUsername).orElse(id.toString());
    }

    @Override
    public String serverName() {
        // The proxy software's name as Velocity reports it.
        return proxy.getVersion().getName();
    }

    @Override
    public void runLater(UUID id, Runnable task, long delayMs) {
        // A proxy has no ticks and no world, so this is a timer rather than a task for the player's entity.
        proxy.getScheduler().buildTask(plugin, task)
                .delay(Math.max(1, delayMs), TimeUnit.MILLISECONDS).schedule();
    }

    @Override
    public void info(String message) {
        logger.info(message);
    }

    @Override
    public void warn(String message, Throwable failed) {
        logger.warn(message, failed);
    }

    // The Backends side.

    @Override
    public boolean connected(UUID id) {
        return backend(id).isPresent();
    }

    @Override
    public boolean sendToBackend(UUID id, byte[] message) {
        // False when the player has no current backend; otherwise Velocity's own send result.
        return backend(id).map(server -> server.sendPluginMessage(PROXY, message)).orElse(false);
    }

    /** Empty until the player has reached a backend. */
    private Optional<ServerConnection> backend(UUID id) {
        // Also empty when the player is not online.
        return proxy.getPlayer(id).flatMap(Player::getCurrentServer);
    }
}
