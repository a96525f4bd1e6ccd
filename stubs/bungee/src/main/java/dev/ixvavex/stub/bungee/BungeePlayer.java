// Stand-in for a player on the BungeeCord proxy (see BungeeProxy): the ProxiedPlayer the plugins
// see, the Teho client the player runs (none for a vanilla player), and the player's connection to
// a backend server. Plugin messages go the way the proxy routes them: posted as events first, and
// passed on to the other side unless a listener cancels them.
package dev.ixvavex.stub.bungee;

import dev.ixvavex.stub.client.TehoClient;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;

public final class BungeePlayer {

    private final BungeeProxy proxy;
    private final String name;
    private final UUID id;
    private final TehoClient client;
    private final ProxiedPlayer proxied;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final List<String> chat = new CopyOnWriteArrayList<>();
    private volatile Server server;
    private volatile boolean connected = true;

    BungeePlayer(BungeeProxy proxy, String name, UUID id, boolean teho) {
        this.proxy = proxy;
        this.name = name;
        this.id = id;
        this.client = teho ? new TehoClient(name, id, frame -> fromClient("teho:api", frame)) : null;
        this.proxied = (ProxiedPlayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ProxiedPlayer.class}, (self, method, args) -> answer(self, method, args));
    }

    public ProxiedPlayer proxied() {
        return proxied;
    }

    /** The player's Teho client, or null for a vanilla player. */
    public TehoClient client() {
        return client;
    }

    public String name() {
        return name;
    }

    public UUID id() {
        return id;
    }

    /** Gives the player permission nodes. */
    public BungeePlayer permit(String... nodes) {
        permissions.addAll(List.of(nodes));
        return this;
    }

    /** The chat lines the player was sent, as plain text. */
    public List<String> chat() {
        return chat;
    }

    /** The client registers plugin channels (one minecraft:register message). */
    public void register(String... channels) {
        fromClient("minecraft:register", String.join("\0", channels).getBytes(StandardCharsets.UTF_8));
    }

    /** A plugin message from the client; returns whether it went on to the backend. */
    public boolean fromClient(String channel, byte[] data) {
        Server current = server;
        PluginMessageEvent event = proxy.getPluginManager().callEvent(
                new PluginMessageEvent(proxied, current, channel, data.clone()));
        if (event.isCancelled() || current == null) {
            return false;
        }
        proxy.backend(current.getInfo()).received(proxied, channel, event.getData());
        return true;
    }

    /** A plugin message from the player's backend; returns whether it went on to the client. */
    public boolean fromBackend(String channel, byte[] data) {
        PluginMessageEvent event = proxy.getPluginManager().callEvent(
                new PluginMessageEvent(server, proxied, channel, data.clone()));
        if (event.isCancelled()) {
            return false;
        }
        toClient(channel, event.getData());
        return true;
    }

    /** Connects the player to a backend server: the first after login, or a switch. */
    public void connect(ServerInfo target) {
        Server previous = server;
        server = connection(target);
        if (previous != null) {
            proxy.backend(previous.getInfo()).left(proxied);
        }
        proxy.getPluginManager().callEvent(new ServerSwitchEvent(proxied, previous == null ? null : previous.getInfo()));
    }

    /** The player leaves the proxy. */
    public void quit() {
        connected = false;
        Server current = server;
        if (current != null) {
            proxy.backend(current.getInfo()).left(proxied);
        }
        proxy.getPluginManager().callEvent(new PlayerDisconnectEvent(proxied));
        proxy.left(this);
    }

    private void toClient(String channel, byte[] data) {
        // A vanilla client drops channels it did not register.
        if (client != null && "teho:api".equals(channel)) {
            client.fromServer(data);
        }
    }

    private Object answer(Object self, Method method, Object[] args) {
        switch (method.getName()) {
            case "getName":
            case "getDisplayName":
            case "toString":
                return name;
            case "getUniqueId": return id;
            case "isConnected": return connected;
            case "getServer": return server;
            case "hasPermission": return permissions.contains(args[0]);
            case "sendData":
                toClient((String) args[0], (byte[]) args[1]);
                return null;
            case "sendMessage": {
                String line = BungeeProxy.text(args[args.length - 1]);
                chat.add(line);
                proxy.print("[" + name + "] chat: " + line);
                return null;
            }
            case "hashCode": return System.identityHashCode(self);
            case "equals": return self == args[0];
            default: return BungeeProxy.unsupported(method.getName());
        }
    }

    private Server connection(ServerInfo target) {
        BungeeProxy.Backend backend = proxy.backend(target);
        return (Server) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Server.class},
                (self, method, args) -> {
                    switch (method.getName()) {
                        case "getInfo": return target;
                        case "isConnected": return server == self && connected;
                        case "sendData":
                            backend.received(proxied, (String) args[0], (byte[]) args[1]);
                            return null;
                        case "toString": return "ServerConnection{" + target.getName() + ", " + name + "}";
                        case "hashCode": return System.identityHashCode(self);
                        case "equals": return self == args[0];
                        default: return BungeeProxy.unsupported(method.getName());
                    }
                });
    }
}
