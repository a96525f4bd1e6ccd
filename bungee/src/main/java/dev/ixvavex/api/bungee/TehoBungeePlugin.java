package dev.ixvavex.api.bungee;

import dev.ixvavex.api.TehoListener;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.bungee.event.IxvaVexEvent;
import dev.ixvavex.api.bungee.event.TehoConsentEvent;
import dev.ixvavex.api.bungee.event.TehoPlayerReadyEvent;
import dev.ixvavex.api.bungee.event.TehoStaffToolEvent;
import dev.ixvavex.api.common.AdminCommand;
import dev.ixvavex.api.common.FeatureSettings;
import dev.ixvavex.api.common.NetworkPresets;
import dev.ixvavex.api.common.ProxyKey;
import dev.ixvavex.api.common.TehoCore;
import dev.ixvavex.api.common.TehoProxy;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.waypoint.Waypoint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.TabExecutor;
import net.md_5.bungee.event.EventHandler;

import org.yaml.snakeyaml.Yaml;

/**
 * Proxy-side plugin for BungeeCord. Holds a {@link TehoCore} for the client channel ({@code teho:api})
 * and a {@link TehoProxy} that relays to the players' backend servers ({@code teho:proxy}).
 */
public final class TehoBungeePlugin extends Plugin implements Listener, TehoListener {

  private BungeeBridge bridge;
  private TehoCore core;
  private TehoProxy proxy;
  private AdminCommand admin;
  // The policy presets, replaced on /tehoapi reload.
  private volatile NetworkPresets presets;
  private FeatureSettings featureSettings;

  @Override
  public void onEnable() {
    // Bridge, core and proxy must exist before loadSettings, which configures both core and proxy.
    bridge = new BungeeBridge(this);
    core = new TehoCore(bridge);
    proxy = new TehoProxy(core, null, bridge);
    // Settings load before the listeners are registered, because onReady reads presets and
    // featureSettings.
    loadSettings();
    // Register the client channel and the proxy plugin channel for the relay.
    getProxy().registerChannel("teho:api");
    getProxy().registerChannel("teho:proxy");
    getProxy().getPluginManager().registerListener(this, this);
    // The listener is added before install, so callbacks fired once the core is installed reach
    // this plugin.
    core.addListener(this);
    core.install();
    // The name lookup returns null for a player who is not on this proxy. The reload method backs
    // /tehoapi reload.
    admin = new AdminCommand(core, name -> {
      ProxiedPlayer found = getProxy().getPlayer(name);
      return found == null ? null : found.getUniqueId();
    }, this::reload);
    getProxy().getPluginManager().registerCommand(this, new AdminCommandHandler());
    getLogger().info("Teho Server API protocol 2 on teho:api"
        + " (proxy), features " + core.features()
        + (proxy.signing() ? ", signing backend handoffs" : ""));
  }

  @Override
  public void onDisable() {
    // Guards against onEnable having failed before core was assigned.
    if (core != null) {
      core.uninstall();
    }
    getProxy().unregisterChannel("teho:api");
    getProxy().unregisterChannel("teho:proxy");
  }

  /** (Re)loads and applies the policy presets. Called at startup and on {@code /tehoapi reload}. */
  private void loadSettings() {
    // A null tree, from an unreadable or non-map config, is passed as is to both loaders.
    Map<?, ?> tree = readConfig();
    NetworkPresets next = NetworkPresets.load(tree, getLogger()::warning);
    // proxy.secret signs backend handoffs. It is optional; a weak secret is ignored.
    ProxyKey key = null;
    // A rejected secret leaves key null, so the plugin keeps running without signing instead of
    // failing to enable.
    try {
      key = ProxyKey.orNull(next.secret());
    } catch (IllegalArgumentException weak) {
      getLogger().warning("Ignoring proxy.secret: " + weak.getMessage());
    }
    if (key == null) {
      getLogger().warning("proxy.secret is not set, so backends will not learn which players are on "
          + "Teho. Set the same secret here and in each backend's TehoAPI config.");
    }
    // Core and proxy take the new values before presets is published. featureSettings is replaced
    // last.
    core.configure(next.serverName(), next.features(), next.debug());
    core.grant(next.grant());
    proxy.configure(key, next.serverName());
    presets = next;
    featureSettings = FeatureSettings.load(core, tree, getLogger()::warning);
  }

  /** Re-reads config.yml and re-applies the presets to every online Teho player. */
  private void reload() {
    loadSettings();
    // Only Teho players still online on this proxy get the presets applied again; the rest are
    // skipped.
    for (TehoPlayer teho : core.players()) {
      ProxiedPlayer player = getProxy().getPlayer(teho.uniqueId());
      if (player != null) {
        presets.apply(teho, player::hasPermission);
      }
    }
  }

  /**
   * Reads config.yml with SnakeYAML, copying the bundled default first if it is missing. Returns null
   * when the file cannot be read or is not a map.
   */
  private Map<?, ?> readConfig() {
    File file = new File(getDataFolder(), "config.yml");
    try {
      if (!file.exists()) {
        Files.createDirectories(getDataFolder().toPath());
        // If the jar has no bundled config.yml, Files.copy gets a null stream and throws, and the
        // catch below reports it.
        try (InputStream defaults = getResourceAsStream("config.yml")) {
          Files.copy(defaults, file.toPath());
        }
      }
      try (Reader reader = Files.newBufferedReader(file.toPath(),
          StandardCharsets.UTF_8)) {
        // An empty file loads as null, and a scalar or a list is not a map; both give null.
        Object loaded = new Yaml().load(reader);
        return loaded instanceof Map ? (Map<?, ?>) loaded : null;
      }
    } catch (IOException | RuntimeException failed) {
      getLogger().warning("Could not read " + file + ", using defaults: " + failed);
      return null;
    }
  }

  @EventHandler
  public void onPluginMessage(PluginMessageEvent event) {
    final String tag = event.getTag();

    // The backend handoff channel is never relayed, so cancel it here.
    if ("teho:proxy".equals(tag)) {
      event.setCancelled(true);
      return;
    }
    if ("teho:api".equals(tag)) {
      if (event.getSender() instanceof ProxiedPlayer) {
        event.setCancelled(true); // never relay the channel to the backend
        proxy.onClientFrame(((ProxiedPlayer) event.getSender()).getUniqueId(), event.getData());
      } else if (event.getSender() instanceof Server && event.getReceiver() instanceof ProxiedPlayer) {
        // A frame from the backend to the client goes through the proxy handler.
        proxy.onBackendFrame(((ProxiedPlayer) event.getReceiver()).getUniqueId(), event.getData());
      }
      return;
    }
    // "minecraft:register" (modern) or "REGISTER" (legacy) lists the channels the client registered.
    // Mark the client once it registers teho:api.
    if (("minecraft:register".equals(tag) || "REGISTER".equals(tag))
        && event.getSender() instanceof ProxiedPlayer) {
      // The payload is channel names separated by NUL bytes. For example, "a:b\0teho:api" splits
      // into two names and the second one matches.
      for (String channel : new String(event.getData(), StandardCharsets.UTF_8)
          .split("\0")) {
        if ("teho:api".equals(channel)) {
          core.onChannelRegistered(((ProxiedPlayer) event.getSender()).getUniqueId());
          // Stopping at the first match tells the core once per register message.
          return;
        }
      }
    }
  }

  @EventHandler
  public void onSwitch(ServerSwitchEvent event) {
    // getFrom() is null on the first backend connect after login, so the flag is true only when
    // switching between servers.
    proxy.onBackendConnected(event.getPlayer().getUniqueId(), event.getFrom() != null);
  }

  @EventHandler
  public void onDisconnect(PlayerDisconnectEvent event) {
    // Called for every disconnecting player, whether or not they are a Teho player.
    proxy.onQuit(event.getPlayer().getUniqueId());
  }

  @Override public void onReady(TehoPlayer teho) {
    ProxiedPlayer player = getProxy().getPlayer(teho.uniqueId());
    // The player may have left the proxy before the core reports ready; then nothing is applied or
    // fired.
    if (player == null) {
      return;
    }
    // Apply the join-time presets and feature settings before firing the event.
    presets.onReady(teho, player::hasPermission);
    featureSettings.onReady(teho);
    // Fire it locally too, so other plugins can react to a Teho player joining.
    getProxy().getPluginManager().callEvent(
        new TehoPlayerReadyEvent(teho, player));
  }

  @Override
  public void onConsent(TehoPlayer teho, String scope, List<String> items, boolean granted) {
    // The answer is logged even if the player has left. Only the event needs them online.
    getLogger().info(teho.name() + (granted ? " accepted " : " declined ") + scope + " " + items);
    ProxiedPlayer player = getProxy().getPlayer(teho.uniqueId());
    if (player != null) {
      getProxy().getPluginManager().callEvent(
          new TehoConsentEvent(teho, player, scope, items, granted));
    }
  }

  @Override public void onStaffTool(TehoPlayer teho, StaffTool tool, boolean active) {
    ProxiedPlayer player = getProxy().getPlayer(teho.uniqueId());
    if (player != null) {
      getProxy().getPluginManager().callEvent(
          new TehoStaffToolEvent(teho, player, tool, active));
    }
  }

  @Override public void onEvent(TehoPlayer teho, String kind, String target, String value) {
    ProxiedPlayer player = getProxy().getPlayer(teho.uniqueId());
    if (player != null) {
      getProxy().getPluginManager().callEvent(
          new IxvaVexEvent(teho, player, kind, target, value));
    }
  }

  /** /tehoapi <sub> [args]: the Bungee sender view over the shared admin command. */
  private final class AdminCommandHandler extends Command
      implements TabExecutor {
    AdminCommandHandler() {
      // Bungee runs the command only for senders that have the tehoapi.admin permission.
      super("tehoapi", "tehoapi.admin");
    }

    @Override public void execute(CommandSender sender, String[] args) {
      admin.execute(new AdminCommand.Sender() {
        @Override public String name() {
          return sender.getName();
        }

        @Override public void reply(String text) {
          sender.sendMessage(TextComponent.fromLegacyText(text));
        }

        @Override public Waypoint.Builder here(String id) {
          // The proxy has no world position to build a waypoint from, so no builder is offered.
          return null;
        }
      }, "tehoapi", args);
    }

    @Override public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
      List<String> names = new ArrayList<>();
      // Suggests every player online on the proxy, whether or not they are a Teho player.
      for (ProxiedPlayer player : getProxy().getPlayers()) {
        names.add(player.getName());
      }
      return admin.suggest(args, names);
    }
  }
}
