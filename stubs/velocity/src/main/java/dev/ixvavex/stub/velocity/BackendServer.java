// Stand-in for a backend server behind the Velocity proxy: the proxy hands it its players and the
// plugin messages they send; what it sends a player passes the proxy on the way to the client.
package dev.ixvavex.stub.velocity;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.util.UUID;

public final class BackendServer implements RegisteredServer {

    /** What runs on the backend. */
    public interface Backend {
        /** A player has connected through the proxy. */
        void join(UUID player, String name);

        /** A plugin message reached the backend from the player's connection. */
        void pluginMessage(UUID player, String channel, byte[] data);

        void quit(UUID player);
    }

    private final VelocityProxy proxy;
    private final String name;
    final Backend backend;

    BackendServer(VelocityProxy proxy, String name, Backend backend) {
        this.proxy = proxy;
        this.name = name;
        this.backend = backend;
    }

    /** The backend sends a plugin message to one of its players; false if they are not on it. */
    public boolean send(UUID player, String channel, byte[] data) {
        return proxy.fromBackend(this, player, channel, data);
    }

    public String name() { return name; }

    @Override
    public String toString() { return name; }

    /** A player's connection to this server. */
    final class Link implements ServerConnection {
        final Player player;

        Link(Player player) {
            this.player = player;
        }

        BackendServer server() { return BackendServer.this; }

        @Override public Player getPlayer() { return player; }

        /** Straight to the backend, as the proxy sends it. */
        @Override
        public boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data) {
            backend.pluginMessage(player.getUniqueId(), identifier.getId(), data);
            return true;
        }

        @Override
        public String toString() { return player + "@" + name; }
    }
}
