/*
 * Bootstraps the API on a dedicated server by building a ServerHost around a NeoForgeBridge, the
 * config file and two callbacks for name lookup and permission checks, then wiring game events to
 * it. Server start hands the server to the bridge and then starts the host with this object as
 * listener, and stopping reverses that. Frames from clients on the two payload channels go
 * straight to the host. The host's listener callbacks come back here to be reposted as
 * TehoNeoForgeEvent subclasses on the game bus for the matching online player. A /tehoapi command
 * forwards arguments and tab completion to the host's admin command.
 */
package dev.ixvavex.api.neoforge;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.TehoListener;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.common.AdminCommand;
import dev.ixvavex.api.common.ServerHost;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.waypoint.Waypoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** NeoForge dedicated-server integration for TehoAPI. */
@Mod(value = "teho_api", dist = Dist.DEDICATED_SERVER)
public final class TehoNeoForge implements TehoListener {

    /**
     * Set by the constructor so the static host() accessor can reach the running host; null until
     * the mod is constructed.
     */
    private static TehoNeoForge instance;

    private final NeoForgeBridge bridge = new NeoForgeBridge();
    private final ServerHost host;

    public TehoNeoForge(IEventBus modBus) {
        instance = this;

        // Name lookup and permission checks are passed as method references, so the host resolves
        // them through lookup and hasPermission below.
        host = new ServerHost(
                bridge,
                FMLPaths.CONFIGDIR.get().resolve("teho-api.json"),
                this::lookup,
                this::hasPermission);

        // Payload channels are registered on the mod bus; all other listeners go on the game bus.
        modBus.addListener(RegisterPayloadHandlersEvent.class, this::registerPayloads);

        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, event -> {
            // The server is set before host.start, so any lookup or send the host makes during
            // start finds it.
            bridge.server(event.getServer());
            host.start(this);
        });
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, event -> {
            // The host stops while the bridge still works; shutting the timer down afterwards
            // drops any delayed task still pending.
            host.stop();
            bridge.shutdown();
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                UUID id = player.getUUID();
                // After a 1500 ms delay, run on the server thread, the player is looked up again;
                // only one still online whose connection has the API channel is reported, with
                // that channel's id as the single entry.
                bridge.runLater(id, () -> {
                    ServerPlayer online = bridge.find(id);
                    if (online != null && online.connection.hasChannel(FramePayload.API)) {
                        host.onChannelsRegistered(id, List.of(FramePayload.API.id().toString()));
                    }
                }, 1_500);
            }
        });
        // Every logout is reported, whether or not the player ever had the channel.
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class,
                event -> host.onQuit(event.getEntity().getUUID()));
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, this::registerCommand);
    }

    public static Optional<TehoPlayer> player(ServerPlayer player) {
        return player == null ? Optional.empty() : TehoApi.get().player(player.getUUID());
    }

    public static boolean isTeho(ServerPlayer player) {
        return player(player).isPresent();
    }

    /** A waypoint builder pre-filled with the player's current position and dimension. */
    public static Waypoint.Builder waypoint(String id, ServerPlayer player) {
        return Waypoint.builder(id)
                .at(player.blockPosition().getX(), player.blockPosition().getY(), player.blockPosition().getZ())
                .dimension(dimensionOf(player));
    }

    public static String dimensionOf(ServerPlayer player) {
        Identifier id = player.level().dimension().identifier();
        // Vanilla dimensions lose their namespace and others keep it: minecraft:the_nether gives
        // the_nether, while mymod:sky stays mymod:sky.
        return "minecraft".equals(id.getNamespace()) ? id.getPath() : id.toString();
    }

    public static ServerHost host() {
        return instance == null ? null : instance.host;
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both channels share network version 1 and are marked optional, so clients lacking them
        // can still join.
        PayloadRegistrar registrar = event.registrar("1").optional();
        // On the server the context player is the sender, so each frame reaches the host keyed by
        // that player's UUID.
        registrar.playBidirectional(FramePayload.API, FramePayload.codec(FramePayload.API),
                (payload, context) -> host.onFrame(context.player().getUUID(), payload.data()));
        // The proxy channel is registered only for client-to-server traffic.
        registrar.playToServer(FramePayload.PROXY, FramePayload.codec(FramePayload.PROXY),
                (payload, context) -> host.onProxyFrame(context.player().getUUID(), payload.data()));
    }

    private UUID lookup(String name) {
        MinecraftServer server = bridge.server();
        ServerPlayer player = server == null ? null : server.getPlayerList().getPlayerByName(name);
        return player == null ? null : player.getUUID();
    }

    private boolean hasPermission(UUID uniqueId, String node) {
        ServerPlayer player = bridge.find(uniqueId);
        if (player == null) return false;
        if (host.granted(player.getScoreboardName(), uniqueId, node)) return true;
        // An explicit grant from the host wins; otherwise the configured operator level picks a
        // vanilla permission, e.g. level 2 requires gamemaster, level 0 lets any online player
        // through, and any value above 3 or below 0 falls to owner.
        Permission needed = switch (host.operatorLevel()) {
            case 0 -> null;
            case 1 -> Permissions.COMMANDS_MODERATOR;
            case 2 -> Permissions.COMMANDS_GAMEMASTER;
            case 3 -> Permissions.COMMANDS_ADMIN;
            default -> Permissions.COMMANDS_OWNER;
        };
        return needed == null || player.permissions().hasPermission(needed);
    }

    private void registerCommand(RegisterCommandsEvent event) {
        // Non-player sources such as the console always pass; players need the tehoapi.admin node
        // via hasPermission.
        event.getDispatcher().register(Commands.literal("tehoapi")
                .requires(source -> !source.isPlayer()
                        || hasPermission(source.getPlayer().getUUID(), "tehoapi.admin"))
                .executes(context -> run(context.getSource(), new String[0]))
                .then(Commands.argument("args", StringArgumentType.greedyString())
                        .suggests((context, builder) -> {
                            String input = builder.getRemaining();
                            String[] args = input.split(" ", -1);
                            // Only the last word is completed: input "tp Ste" gives args [tp, Ste]
                            // and prefix "tp ", and input "tp " keeps a trailing empty arg, giving
                            // [tp, ""] with the same prefix.
                            String prefix = input.substring(0, input.lastIndexOf(' ') + 1);
                            List<String> names = new ArrayList<>();
                            for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
                                names.add(player.getScoreboardName());
                            }
                            for (String suggestion : host.admin().suggest(args, names)) {
                                builder.suggest(prefix + suggestion);
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> run(context.getSource(),
                                StringArgumentType.getString(context, "args").trim().split("\\s+")))));
    }

    private int run(CommandSourceStack source, String[] args) {
        // Replies become system messages, and here() needs a player position, so console sources
        // get null.
        host.admin().execute(new AdminCommand.Sender() {
            @Override
            public String name() {
                return source.getTextName();
            }

            @Override
            public void reply(String legacyText) {
                source.sendSystemMessage(Component.literal(legacyText));
            }

            @Override
            public Waypoint.Builder here(String waypointId) {
                return source.isPlayer() ? TehoNeoForge.waypoint(waypointId, source.getPlayer()) : null;
            }
        }, "tehoapi", args);
        // Brigadier receives 1 whatever the admin command did.
        return 1;
    }

    /**
     * Each callback resolves the live player and posts only if they are still online, since every
     * event carries a ServerPlayer.
     */
    @Override
    public void onReady(TehoPlayer teho) {
        ServerPlayer player = bridge.find(teho.uniqueId());
        if (player != null) NeoForge.EVENT_BUS.post(new TehoNeoForgeEvent.Ready(teho, player));
    }

    @Override
    public void onConsent(TehoPlayer teho, String scope, List<String> items, boolean granted) {
        // The consent decision is logged even when the player has left and no event is posted.
        bridge.info(teho.name() + (granted ? " accepted " : " declined ") + scope + " " + items);
        ServerPlayer player = bridge.find(teho.uniqueId());
        if (player != null) {
            NeoForge.EVENT_BUS.post(new TehoNeoForgeEvent.Consent(teho, player, scope, items, granted));
        }
    }

    @Override
    public void onStaffTool(TehoPlayer teho, StaffTool tool, boolean active) {
        ServerPlayer player = bridge.find(teho.uniqueId());
        if (player != null) {
            NeoForge.EVENT_BUS.post(new TehoNeoForgeEvent.StaffToolChanged(teho, player, tool, active));
        }
    }

    @Override
    public void onEvent(TehoPlayer teho, String kind, String target, String value) {
        ServerPlayer player = bridge.find(teho.uniqueId());
        if (player != null) {
            NeoForge.EVENT_BUS.post(new TehoNeoForgeEvent.ClientEvent(teho, player, kind, target, value));
        }
    }
}
