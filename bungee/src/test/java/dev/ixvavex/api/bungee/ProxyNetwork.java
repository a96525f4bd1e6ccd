package dev.ixvavex.api.bungee;

import dev.ixvavex.api.TehoListener;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.common.PlatformBridge;
import dev.ixvavex.api.common.ServerHost;
import dev.ixvavex.stub.bungee.BungeePlayer;
import dev.ixvavex.stub.bungee.BungeeProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * A network as the plugin runs in it: the stand-in proxy loads the plugin from a jar written from
 * this module's classes, and the backend servers run the project's backend side. Tasks of both
 * wait on the proxy's clock.
 */
final class ProxyNetwork {
  static final String SECRET = "a-network-secret-for-tests";

  final Path dir;
  final List<String> log = Collections.synchronizedList(new ArrayList<>());
  final List<Object> events = Collections.synchronizedList(new ArrayList<>());
  final BungeeProxy proxy;
  final BackendServer lobby;

  /** Writes the proxy's config.yml when given (else the plugin copies its default) and starts. */
  ProxyNetwork(Path dir, String config, String lobbySecret) throws IOException {
    this.dir = dir;
    Path plugins = dir.resolve("plugins");
    Files.createDirectories(plugins.resolve("TehoAPI"));
    writePlugin(plugins.resolve("teho-bungee.jar"));
    if (config != null) {
      Files.writeString(plugins.resolve("TehoAPI/config.yml"), config);
    }
    proxy = BungeeProxy.start(plugins.toFile(), log::add).onEvent(event -> {
      if (event.getClass().getName().startsWith("dev.ixvavex.")) {
        events.add(event);
      }
    });
    // The backend starts first, so the plugin's core is the one TehoApi returns.
    lobby = new BackendServer("lobby", lobbySecret);
    proxy.loadPlugins();
  }

  /** The plugin jar: bungee.yml, config.yml and the classes, as the module packs them. */
  private static void writePlugin(Path jar) throws IOException {
    Path classes = Path.of(System.getProperty("plugin.classes"));
    try (OutputStream file = Files.newOutputStream(jar); JarOutputStream out = new JarOutputStream(file);
        Stream<Path> all = Files.walk(classes)) {
      for (Path path : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator) {
        out.putNextEntry(new JarEntry(classes.relativize(path).toString().replace('\\', '/')));
        out.write(Files.readAllBytes(path));
        out.closeEntry();
      }
    }
  }

  /** A player logs in, connects to the lobby and (with Teho) registers teho:api; a second passes. */
  BungeePlayer join(String name, String... permissions) {
    BungeePlayer player = proxy.join(name).permit(permissions);
    lobby.connect(player);
    if (player.client() != null) {
      player.register("teho:api");
    }
    proxy.advance(1000);
    return player;
  }

  boolean run(Object sender, String line) {
    return proxy.getPluginManager().dispatchCommand((net.md_5.bungee.api.CommandSender) sender, line);
  }

  List<Object> events(String type) {
    List<Object> found = new ArrayList<>();
    for (Object event : events) {
      if (event.getClass().getSimpleName().equals(type)) {
        found.add(event);
      }
    }
    return found;
  }

  /** An event's property, read through its getter. */
  static Object get(Object event, String getter) {
    try {
      return event.getClass().getMethod(getter).invoke(event);
    } catch (ReflectiveOperationException failed) {
      throw new IllegalStateException(failed);
    }
  }

  void stop() {
    proxy.stop();
    lobby.host.stop();
  }

  /** A backend server running ServerHost, whose frames to a player go back through the proxy. */
  final class BackendServer implements PlatformBridge, BungeeProxy.Backend, TehoListener {
    final ServerHost host;
    final ServerInfo info;
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** The channels of what the proxy passed on, in order. */
    final List<String> channels = Collections.synchronizedList(new ArrayList<>());
    final List<String> clientEvents = Collections.synchronizedList(new ArrayList<>());
    private final Map<UUID, BungeePlayer> players = new ConcurrentHashMap<>();

    BackendServer(String name, String secret) {
      Path config = dir.resolve(name + ".json");
      try {
        Files.writeString(config, secret == null ? "{}" : "{\"proxy\": {\"secret\": \"" + secret + "\"}}");
      } catch (IOException failed) {
        throw new UncheckedIOException(failed);
      }
      host = new ServerHost(this, config, player -> null, (player, node) -> false);
      host.start(this);
      info = proxy.server(name, this);
    }

    void connect(BungeePlayer player) {
      players.put(player.id(), player);
      player.connect(info);
    }

    @Override public void received(ProxiedPlayer player, String channel, byte[] data) {
      channels.add(channel);
      if ("teho:proxy".equals(channel)) {
        host.onProxyFrame(player.getUniqueId(), data);
      } else if ("minecraft:register".equals(channel) || "REGISTER".equals(channel)) {
        host.onChannelsRegistered(player.getUniqueId(),
            Arrays.asList(new String(data, StandardCharsets.UTF_8).split("\0")));
      }
    }

    @Override public void left(ProxiedPlayer player) {
      players.remove(player.getUniqueId());
      host.onQuit(player.getUniqueId());
    }

    @Override public void onEvent(TehoPlayer player, String kind, String target, String value) {
      clientEvents.add(kind + " " + target + " " + value);
    }

    @Override public void send(UUID player, byte[] data) {
      BungeePlayer target = players.get(player);
      if (target != null) {
        target.fromBackend("teho:api", data);
      }
    }

    @Override public boolean online(UUID player) {
      return players.containsKey(player);
    }

    @Override public String name(UUID player) {
      return players.containsKey(player) ? players.get(player).name() : player.toString();
    }

    @Override public String serverName() {
      return info == null ? "" : info.getName();
    }

    @Override public void runLater(UUID player, Runnable task, long delay) {
      proxy.getScheduler().schedule(null, task, delay, TimeUnit.MILLISECONDS);
    }

    @Override public void info(String message) {
      log.add(message);
    }

    @Override public void warn(String message, Throwable cause) {
      log.add(message);
    }
  }
}
