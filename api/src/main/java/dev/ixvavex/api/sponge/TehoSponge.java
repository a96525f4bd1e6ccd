/*
 * Connects the Sponge server to a shared ServerHost. The constructor builds the host with
 * name-lookup and permission callbacks, channel registration routes raw bytes from teho:api and
 * teho:proxy into it, and the lifecycle listeners start and stop it. Going out, the host calls
 * back through the PlatformBridge methods here to send frames, resolve names, schedule tasks and
 * log, and through the TehoListener methods to have TehoSpongeEvent subclasses posted. The static
 * helpers read one static instance field that the constructor sets, so host() returns null until
 * Sponge has built the plugin. On join, the channel check waits 1500 ms, and only then is the host
 * told that the client speaks teho:api.
 */
package dev.ixvavex.api.sponge;

import com.google.inject.Inject;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.TehoListener;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.common.AdminCommand;
import dev.ixvavex.api.common.PlatformBridge;
import dev.ixvavex.api.common.ServerHost;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.waypoint.Waypoint;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.apache.logging.log4j.Logger;
import org.spongepowered.api.ResourceKey;
import org.spongepowered.api.Server;
import org.spongepowered.api.Sponge;
import org.spongepowered.api.command.Command;
import org.spongepowered.api.command.CommandCompletion;
import org.spongepowered.api.command.CommandResult;
import org.spongepowered.api.command.parameter.Parameter;
import org.spongepowered.api.config.ConfigDir;
import org.spongepowered.api.entity.living.player.server.ServerPlayer;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.lifecycle.RegisterChannelEvent;
import org.spongepowered.api.event.lifecycle.RegisterCommandEvent;
import org.spongepowered.api.event.lifecycle.StartedEngineEvent;
import org.spongepowered.api.event.lifecycle.StoppingEngineEvent;
import org.spongepowered.api.event.network.ServerSideConnectionEvent;
import org.spongepowered.api.network.ServerConnectionState;
import org.spongepowered.api.network.channel.raw.RawDataChannel;
import org.spongepowered.api.scheduler.Task;
import org.spongepowered.api.util.Identifiable;
import org.spongepowered.api.util.Nameable;
import org.spongepowered.plugin.PluginContainer;
import org.spongepowered.plugin.builtin.jvm.Plugin;

/** The Sponge entry point: registers {@code teho:api} and bridges it to {@link TehoApi}. */
@Plugin("teho-api")
public final class TehoSponge implements TehoListener, PlatformBridge {
    private final PluginContainer plugin;
    private final Logger logger;
    private final ServerHost host;
    /**
     * Stays null until channel registration runs; send and the delayed join check both test for
     * null before using it.
     */
    private RawDataChannel channel;

    @Inject
    public TehoSponge(PluginContainer plugin, Logger logger, @ConfigDir(sharedRoot = false) Path configDir) {
        // Set before anything else so that host() and the static helpers can reach this plugin;
        // the field holds whichever instance was constructed last.
        instance = this;
        this.plugin = plugin;
        this.logger = logger;
        // The host reads config.json from this plugin's own config folder and answers name and
        // permission queries through lookup and hasPermission below.
        this.host = new ServerHost(this, configDir.resolve("config.json"), this::lookup, this::hasPermission);
    }

    /** Resolves a Sponge player to their Teho session (empty when they have none). */
    public static Optional<TehoPlayer> player(ServerPlayer player) {
        // A null player gives empty instead of failing; otherwise the session is looked up by UUID
        // through the global TehoApi.
        return player == null ? Optional.empty() : TehoApi.get().player(player.uniqueId());
    }

    /** @return whether this player runs the Teho client. */
    public static boolean isTeho(ServerPlayer player) {
        return player(player).isPresent();
    }

    /** A {@link Waypoint} builder already placed at a player's feet. */
    public static Waypoint.Builder waypoint(String key, ServerPlayer player) {
        // Coordinates are floored to whole blocks, so a position of 10.7, 64.0, -3.2 becomes 10,
        // 64, -4.
        return Waypoint.builder(key)
                .at(player.position().floorX(), player.position().floorY(), player.position().floorZ())
                .dimension(dimensionOf(player));
    }

    /** The dimension a player stands in; vanilla worlds drop the {@code minecraft} namespace, others keep their full key. */
    public static String dimensionOf(ServerPlayer player) {
        ResourceKey key = player.world().key();
        // For example, minecraft:the_nether gives "the_nether", while a world keyed myplugin:arena
        // keeps "myplugin:arena".
        return "minecraft".equals(key.namespace()) ? key.value() : key.asString();
    }

    private static TehoSponge instance;

    /** The live server host (null before the plugin is constructed). */
    public static ServerHost host() {
        // Returns null rather than throwing, so callers can check for it before the plugin exists.
        return instance == null ? null : instance.host;
    }

    /** Registers the channels and their frame handlers. */
    @Listener
    public void onRegisterChannels(RegisterChannelEvent event) {
        // The field must be assigned here, or send and the join check never deliver anything.
        channel = event.register(ResourceKey.resolve("teho:api"), RawDataChannel.class);
        RawDataChannel proxy = event.register(ResourceKey.resolve("teho:proxy"), RawDataChannel.class);
        // Each handler drains every remaining byte of the payload and passes it with the sender's
        // UUID; teho:api frames go to onFrame.
        channel.play().addHandler(ServerConnectionState.Game.class,
                (buf, state) -> host.onFrame(state.player().uniqueId(), buf.readBytes(buf.available())));
        // teho:proxy frames go to the host's separate proxy handler.
        proxy.play().addHandler(ServerConnectionState.Game.class,
                (buf, state) -> host.onProxyFrame(state.player().uniqueId(), buf.readBytes(buf.available())));
    }

    @Listener
    public void onStarted(StartedEngineEvent<Server> event) {
        // Runs once the server engine has started; host.stop in onStopping is its counterpart.
        host.start(this);
    }

    @Listener
    public void onStopping(StoppingEngineEvent<Server> event) {
        host.stop();
    }

    @Listener
    public void onJoin(ServerSideConnectionEvent.Join event) {
        // Only the UUID is captured, so the delayed task looks the player up again and does
        // nothing if they left within the 1500 ms.
        UUID id = event.player().uniqueId();
        // Checks once, shortly after join, whether the client accepts teho:api.
        runLater(id, () -> {
            Sponge.server().player(id).ifPresent(player -> {
                // If the channel is unregistered or the client never declared teho:api, the host
                // is never told about this player's support.
                if (channel != null && channel.play().isSupportedBy(player.connection())) {
                    host.onChannelsRegistered(id, List.of("teho:api"));
                }
            });
        }, 1500);
    }

    @Listener
    public void onLeave(ServerSideConnectionEvent.Leave event) {
        // Fires for every leaving player, Teho client or not, and passes only the UUID.
        host.onQuit(event.player().uniqueId());
    }

    @Listener
    public void onRegisterCommands(RegisterCommandEvent<Command.Parameterized> event) {
        Parameter.Value<String> args = Parameter.remainingJoinedStrings().key("args").optional()
                // Tab-complete over the admin command tree.
                .completer((context, input) -> {
                    // The -1 limit keeps a trailing empty part, so "give " splits into ["give",
                    // ""] and suggest can see that a new word has begun.
                    String[] parts = input.split(" ", -1);
                    // Keeps everything up to and including the last space, e.g. "waypoint add fo"
                    // gives "waypoint add ", so each completion replaces only the last word; input
                    // without a space gives an empty prefix.
                    String prefix = input.substring(0, input.lastIndexOf(' ') + 1);
                    List<String> names = new ArrayList<>();
                    // Online names are gathered again on each completion request and offered to
                    // the admin tree as candidates.
                    for (ServerPlayer p : Sponge.server().onlinePlayers()) names.add(p.name());
                    List<CommandCompletion> out = new ArrayList<>();
                    for (String suggestion : host.admin().suggest(parts, names)) {
                        out.add(CommandCompletion.of(prefix + suggestion));
                    }
                    return out;
                })
                .build();
        Command.Parameterized command = Command.builder()
                .permission("tehoapi.admin")
                .addParameter(args)
                .executor(context -> {
                    // Missing args become empty, and the input is split on runs of whitespace, so
                    // "  list   all " becomes ["list", "all"] and a blank line becomes an empty
                    // array instead of [""].
                    String joined = context.one(args).orElse("").trim();
                    String[] split = joined.isEmpty() ? new String[0] : joined.split("\\s+");
                    // The cause root decides the sender's identity; any non-player root is shown
                    // as Console.
                    Object root = context.cause().root();
                    host.admin().execute(new AdminCommand.Sender() {
                        @Override
                        public String name() {
                            return root instanceof ServerPlayer p ? p.name() : "Console";
                        }

                        @Override
                        public void reply(String message) {
                            // Replies are parsed as legacy section-sign colour codes.
                            context.sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
                        }

                        @Override
                        public Waypoint.Builder here(String name) {
                            // Non-player senders have no position, so they get null instead of a
                            // builder.
                            return root instanceof ServerPlayer p ? TehoSponge.waypoint(name, p) : null;
                        }
                    }, "tehoapi", split);
                    return CommandResult.success();
                })
                .build();
        // The alias matches the "tehoapi" label passed to execute above.
        event.register(plugin, command, "tehoapi");
    }

    /** @return the UUID of the online player with this name, or null. */
    private UUID lookup(String name) {
        // Only online players are found; an offline or unknown name gives null.
        return Sponge.server().player(name).map(Identifiable::uniqueId).orElse(null);
    }

    /** @return whether an online player holds a permission node, by host grant or by Sponge permission. */
    private boolean hasPermission(UUID id, String node) {
        Optional<ServerPlayer> player = Sponge.server().player(id);
        // Offline players are denied outright; an online player passes if the host grants the node
        // by name and UUID, or if Sponge's own permission system does.
        return player.isPresent()
                && (host.granted(player.get().name(), id, node) || player.get().hasPermission(node));
    }

    @Override
    public void send(UUID playerId, byte[] frame) {
        // Frames are dropped silently when the channel is not registered, the server is
        // unavailable, the player is offline, or the client does not support teho:api.
        if (channel == null || !Sponge.isServerAvailable()) return;
        Sponge.server().player(playerId).ifPresent(player -> {
            if (channel.play().isSupportedBy(player.connection())) {
                channel.play().sendTo(player, buf -> buf.writeBytes(frame));
            }
        });
    }

    @Override
    public boolean online(UUID playerId) {
        return Sponge.isServerAvailable() && Sponge.server().player(playerId).isPresent();
    }

    @Override
    public String name(UUID playerId) {
        // Falls back to the UUID string when the player is offline or the server is unavailable.
        return Sponge.isServerAvailable()
                ? Sponge.server().player(playerId).map(Nameable::name).orElse(playerId.toString())
                : playerId.toString();
    }

    @Override
    public String serverName() {
        // The MOTD, flattened to plain text, serves as the server name, with "Sponge" when no
        // server is available.
        return Sponge.isServerAvailable()
                ? PlainTextComponentSerializer.plainText().serialize(Sponge.server().motd())
                : "Sponge";
    }

    @Override
    public void runLater(UUID playerId, Runnable task, long delayMs) {
        // The delay is clamped to at least 1 ms, so zero or negative delays still run on a later
        // scheduler pass.
        Sponge.server().scheduler().submit(Task.builder().plugin(plugin).execute(task)
                .delay(Math.max(1, delayMs), TimeUnit.MILLISECONDS).build());
    }

    @Override
    public void info(String message) {
        logger.info(message);
    }

    @Override
    public void warn(String message, Throwable t) {
        // Picks the overload so that a null throwable is never handed to the logger.
        if (t == null) logger.warn(message); else logger.warn(message, t);
    }

    @Override
    public void onReady(TehoPlayer player) {
        // Each listener callback posts its event only while the player is still online, because
        // every event carries the ServerPlayer.
        Sponge.server().player(player.uniqueId()).ifPresent(serverPlayer -> post(new TehoSpongeEvent.Ready(player, serverPlayer)));
    }

    @Override
    public void onConsent(TehoPlayer player, String type, List<String> items, boolean granted) {
        // Consent outcomes are also logged, in the form "name accepted type [a, b]".
        info(player.name() + (granted ? " accepted " : " declined ") + type + " " + items);
        Sponge.server().player(player.uniqueId()).ifPresent(serverPlayer -> post(new TehoSpongeEvent.Consent(player, serverPlayer, type, items, granted)));
    }

    @Override
    public void onStaffTool(TehoPlayer player, StaffTool tool, boolean enabled) {
        Sponge.server().player(player.uniqueId()).ifPresent(serverPlayer -> post(new TehoSpongeEvent.StaffToolChanged(player, serverPlayer, tool, enabled)));
    }

    @Override
    public void onEvent(TehoPlayer player, String type, String subject, String detail) {
        Sponge.server().player(player.uniqueId()).ifPresent(serverPlayer -> post(new TehoSpongeEvent.ClientEvent(player, serverPlayer, type, subject, detail)));
    }

    private void post(TehoSpongeEvent event) {
        // All four event kinds are posted through Sponge's event manager from this one method.
        Sponge.eventManager().post(event);
    }
}
