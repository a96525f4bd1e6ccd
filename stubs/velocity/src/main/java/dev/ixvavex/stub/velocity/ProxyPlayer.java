// Stand-in for a player on the Velocity proxy: their client (a TehoClient, or none for a vanilla
// player), their permissions and their current backend connection.
package dev.ixvavex.stub.velocity;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;

import dev.ixvavex.stub.client.TehoClient;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

public final class ProxyPlayer implements Player {

    private final VelocityProxy proxy;
    private final String name;
    private final UUID id;
    private final TehoClient client;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    /** The channels the client registered, sent again to each new backend. */
    final List<String> channels = new CopyOnWriteArrayList<>();
    volatile boolean active = true;
    volatile BackendServer.Link link;

    ProxyPlayer(VelocityProxy proxy, String name, UUID id, TehoClient client) {
        this.proxy = proxy;
        this.name = name;
        this.id = id;
        this.client = client;
    }

    /** Grants permission nodes. */
    public ProxyPlayer permit(String... nodes) {
        Collections.addAll(permissions, nodes);
        return this;
    }

    /** The player's client, or null for a vanilla player. */
    public TehoClient client() { return client; }

    @Override public String getUsername() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public Optional<ServerConnection> getCurrentServer() { return Optional.ofNullable(link); }
    @Override public boolean isActive() { return active; }
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }

    /** Straight to the client, as the proxy sends it. */
    @Override
    public boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data) {
        return proxy.toClient(this, identifier.getId(), data);
    }

    @Override
    public void sendMessage(Component message) {
        proxy.show("[" + name + "] chat: ", message);
    }

    @Override
    public String toString() { return name; }
}
