/*
 * Wires the shared Teho core and proxy relay into a Velocity proxy. On initialize it builds a
 * VelocityBridge, a TehoCore and a TehoProxy over it, then loads config.yml into them. It then
 * registers the teho:api and teho:proxy channels and the /tehoapi command and installs the core.
 * Velocity events feed the relay by player UUID: teho:api messages go to TehoProxy as client or
 * backend frames, alongside channel registration, backend connects and disconnects. The plugin
 * also listens to the core and re-fires its callbacks as Velocity events, after applying the
 * loaded presets on ready.
 */
package dev.ixvavex.api.velocity;

import com.google.inject.Inject;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.player.PlayerChannelRegisterEvent;
import com.velocitypowered.api.event.player.ServerPostConnectEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.permission.PermissionSubject;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;

import dev.ixvavex.api.TehoListener;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.common.AdminCommand;
import dev.ixvavex.api.common.FeatureSettings;
import dev.ixvavex.api.common.NetworkPresets;
import dev.ixvavex.api.common.ProxyKey;
import dev.ixvavex.api.common.TehoCore;
import dev.ixvavex.api.common.TehoProxy;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.velocity.event.IxvaVexEvent;
import dev.ixvavex.api.velocity.event.TehoConsentEvent;
import dev.ixvavex.api.velocity.event.TehoPlayerReadyEvent;
import dev.ixvavex.api.velocity.event.TehoStaffToolEvent;
import dev.ixvavex.api.waypoint.Waypoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.slf4j.Logger;
import org.yaml.snakeyaml.Yaml;

/**
 * The proxy side of Teho Server API.
 */
public final class TehoVelocityPlugin implements TehoListener {

    private final ProxyServer server;
    private final Logger logger;
    /**
     * Home of config.yml; readConfig creates the directory if it is absent.
     */
    private final Path dataDirectory;

    private VelocityBridge bridge;
    private TehoCore core;
    private TehoProxy proxy;
    private AdminCommand admin;
    /**
     * Volatile so the object loadSettings publishes is seen whole by threads reading it without
     * locking.
     */
    private volatile NetworkPresets presets;
    private FeatureSettings featureSettings;

    @Inject
    public TehoVelocityPlugin(ProxyServer server, Logger logger, @DataDirectory Path dataDirectory) {
        this.server = server;
        this.logger = logger;
        this.dataDirectory = dataDirectory;
    }

    @Subscribe
    public void onInitialize(ProxyInitializeEvent event) {
        // Built in dependency order: the core takes the bridge, and the proxy takes the core and
        // the bridge again, since the bridge also implements TehoProxy.Backends.
        bridge = new VelocityBridge(this, server, logger);
        core = new TehoCore(bridge);
        proxy = new TehoProxy(core, null, bridge);
        // Settings are loaded before the channels, listener and install, so the core and proxy are
        // configured before any player traffic arrives.
        loadSettings();

        server.getChannelRegistrar().register(VelocityBridge.API, VelocityBridge.PROXY);
        // The listener is added before install, so callbacks the core makes once installed reach
        // this plugin.
        core.addListener(this);
        core.install();

        // Names resolve only for players online on this proxy, otherwise to null; the reload
        // action re-reads config.yml through reload.
        admin = new AdminCommand(core,
                name -> server.getPlayer(name).map(Player::getUniqueId).orElse(null),
                this::reload);
        server.getCommandManager().register(server.getCommandManager().metaBuilder("tehoapi").plugin(this).build(),
                new Command());
        logger.info("Teho Server API protocol 2 on teho:api (proxy), features " + core.features()
                + (proxy.signing() ? ", signing backend handoffs" : ""));
    }

    @Subscribe
    public void onShutdown(ProxyShutdownEvent event) {
        // Guards against a shutdown that arrives when initialize never ran and the core is still
        // null.
        if (core != null) core.uninstall();
    }

    /**
     * One parsed tree feeds both NetworkPresets and FeatureSettings. A secret that ProxyKey
     * rejects with IllegalArgumentException is logged and then treated like an unset secret, so
     * the proxy is configured with a null key and the load still completes.
     */
    private void loadSettings() {
        Map<?, ?> tree = readConfig();
        NetworkPresets next = NetworkPresets.load(tree, logger::warn);
        ProxyKey key = null;
        try {
            key = ProxyKey.orNull(next.secret());
        } catch (IllegalArgumentException weak) {
            logger.warn("Ignoring proxy.secret: " + weak.getMessage());
        }
        if (key == null) {
            logger.warn("proxy.secret is not set, so backends will not learn which players are on Teho. "
                    + "Set the same secret here and in each backend's TehoAPI config.");
        }
        // The core is configured and granted before FeatureSettings.load receives it, and presets
        // are published only after core and proxy hold the new values.
        core.configure(next.serverName(), next.features(), next.debug());
        core.grant(next.grant());
        proxy.configure(key, next.serverName());
        presets = next;
        featureSettings = FeatureSettings.load(core, tree, logger::warn);
    }

    private void reload() {
        loadSettings();
        // Presets are re-applied to each Teho player still connected here, with permissions
        // checked on the live Velocity player; entries with no Velocity player are skipped.
        for (TehoPlayer teho : core.players()) {
            server.getPlayer(teho.uniqueId())
                    .ifPresent(player -> presets.apply(teho, player::hasPermission));
        }
    }

    /** Reads config.yml from the data directory, copying the bundled default there first if it is missing. */
    private Map<?, ?> readConfig() {
        Path file = dataDirectory.resolve("config.yml");
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(dataDirectory);
                try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
                    // If the bundled resource were absent the stream would be null and copy would
                    // throw a NullPointerException, which the RuntimeException catch turns into a
                    // warning.
                    Files.copy(defaults, file);
                }
            }
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                Object loaded = new Yaml().load(reader);
                // An empty file, or one whose top level is a list or scalar, gives null just as a
                // read failure does.
                return loaded instanceof Map ? (Map<?, ?>) loaded : null;
            }
        } catch (IOException | RuntimeException failed) {
            logger.warn("Could not read " + file + ", using defaults", failed);
            return null;
        }
    }

    // Plugin messages. Frames from the game come from the player; frames from a backend come from its server.

    @Subscribe
    public void onPluginMessage(PluginMessageEvent event) {
        String channel = event.getIdentifier().getId();
        // Every teho:proxy message is consumed here, whichever side sent it, so that channel is
        // never forwarded through the proxy.
        if (VelocityBridge.PROXY.getId().equals(channel)) {
            event.setResult(PluginMessageEvent.ForwardResult.handled());
            return;
        }
        // Messages on any other channel are left untouched.
        if (!VelocityBridge.API.getId().equals(channel)) return;

        // Client frames are marked handled, so the backend never receives them.
        if (event.getSource() instanceof Player) {
            event.setResult(PluginMessageEvent.ForwardResult.handled());
            proxy.onClientFrame(((Player) event.getSource()).getUniqueId(), event.getData());
        } else if (event.getSource() instanceof ServerConnection) {
            // Backend frames keep the default result, so Velocity still forwards them to the
            // player after the proxy has seen them.
            proxy.onBackendFrame(((ServerConnection) event.getSource()).getPlayer().getUniqueId(), event.getData());
        }
    }

    @Subscribe
    public void onChannelRegister(PlayerChannelRegisterEvent event) {
        for (ChannelIdentifier channel : event.getChannels()) {
            if (VelocityBridge.API.getId().equals(channel.getId())) {
                // Return stops after one notification, even if the list names teho:api twice.
                core.onChannelRegistered(event.getPlayer().getUniqueId());
                return;
            }
        }
    }

    @Subscribe
    public void onServerConnected(ServerPostConnectEvent event) {
        // The flag is true for a server switch and false for the first backend after login, when
        // there is no previous server.
        proxy.onBackendConnected(event.getPlayer().getUniqueId(), event.getPreviousServer() != null);
    }

    @Subscribe
    public void onDisconnect(DisconnectEvent event) {
        proxy.onQuit(event.getPlayer().getUniqueId());
    }

    // Listener callbacks are passed on as Velocity events.

    @Override
    public void onReady(TehoPlayer teho) {
        // Callbacks for players no longer on this proxy are dropped.
        Optional<Player> player = server.getPlayer(teho.uniqueId());
        if (!player.isPresent()) return;
        presets.onReady(teho, player.get()::hasPermission);
        featureSettings.onReady(teho);
        // The ready event fires only after presets and feature settings have run for the player;
        // fireAndForget dispatches it without waiting for listeners.
        server.getEventManager().fireAndForget(new TehoPlayerReadyEvent(teho, player.get()));
    }

    @Override
    public void onConsent(TehoPlayer teho, String scope, List<String> items, boolean granted) {
        // Logs, for example, "Name accepted scope [a, b]" for every consent callback, even when
        // the player has already left.
        logger.info("{} {} {} {}", teho.name(), granted ? "accepted" : "declined", scope, items);
        server.getPlayer(teho.uniqueId()).ifPresent(player -> server.getEventManager()
                .fireAndForget(new TehoConsentEvent(teho, player, scope, items, granted)));
    }

    @Override
    public void onStaffTool(TehoPlayer teho, StaffTool tool, boolean active) {
        server.getPlayer(teho.uniqueId()).ifPresent(player -> server.getEventManager()
                .fireAndForget(new TehoStaffToolEvent(teho, player, tool, active)));
    }

    @Override
    public void onEvent(TehoPlayer teho, String kind, String target, String value) {
        server.getPlayer(teho.uniqueId()).ifPresent(player -> server.getEventManager()
                .fireAndForget(new IxvaVexEvent(teho, player, kind, target, value)));
    }

    /** {@code /tehoapi} on the proxy. */
    private final class Command implements SimpleCommand {
        @Override
        public void execute(Invocation invocation) {
            CommandSource source = invocation.source();
            admin.execute(new AdminCommand.Sender() {
                        @Override
                        public String name() {
                            // Any non-player source, such as the console, reports itself as
                            // "Console".
                            return source instanceof Player ? ((Player) source).getUsername() : "Console";
                        }

                        @Override
                        public void reply(String legacyText) {
                            // Admin replies use legacy section-sign colour codes.
                            source.sendMessage(LegacyComponentSerializer.legacySection().deserialize(legacyText));
                        }

                        @Override
                        public Waypoint.Builder here(String id) {
                            // Returning null tells the admin command that no position is available
                            // here.
                            return null; // a proxy has no position of its own to place anything at
                        }
                    },
                    invocation.alias(), invocation.arguments());
        }

        @Override
        public List<String> suggest(Invocation invocation) {
            List<String> names = new ArrayList<>();
            // Every online player name is offered, and AdminCommand decides which suggestions
            // apply to the arguments.
            for (Player player : server.getAllPlayers()) names.add(player.getUsername());
            return admin.suggest(invocation.arguments(), names);
        }

        @Override
        public boolean hasPermission(Invocation invocation) {
            // Velocity checks this before both execute and suggest, so sources without
            // tehoapi.admin get neither.
            return invocation.source().hasPermission("tehoapi.admin");
        }
    }
}
