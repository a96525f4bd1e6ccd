/*
 * Boots the Teho API on a Fabric dedicated server and wires Fabric callbacks to a shared
 * ServerHost. Initialization registers the payload types and builds the host from the bridge, a
 * config file path, a name-to-UUID lookup and a permission check. It then routes incoming frames,
 * channel registrations and disconnects to the host. The bridge receives the server, and the host
 * starts, only once the server has started; on stopping, the host stops before the bridge timer.
 * Host listener callbacks are forwarded to TehoFabricEvents with the live player handle, and a
 * tehoapi admin command is registered.
 */
package dev.ixvavex.api.fabric;

import com.mojang.brigadier.CommandDispatcher;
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

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ClientboundPlayChannelEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.permission.v1.PermissionContextOwner;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;

/**
 * Fabric dedicated-server implementation of the Teho Client API.
 */
public final class TehoFabric implements DedicatedServerModInitializer, TehoListener {

    /**
     * Set in onInitializeServer; the static helpers read it, so host() returns null before that.
     */
    private static TehoFabric instance;

    private final FabricBridge bridge = new FabricBridge();
    /**
     * Assigned before any receiver or event callback below is registered, so those lambdas always
     * see it.
     */
    private ServerHost host;

    /** Any online player's data by handle; empty for vanilla players without the mod. */
    public static Optional<TehoPlayer> player(ServerPlayer player) {
        // A null handle yields empty rather than throwing; otherwise the lookup goes through
        // TehoApi.get() by UUID.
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

    /** The dimension id, without the namespace for vanilla dimensions, e.g. {@code "overworld"}. */
    public static String dimensionOf(ServerPlayer player) {
        Identifier id = player.level().dimension().identifier();
        // For example, minecraft:the_nether becomes "the_nether", while mymod:moon stays
        // "mymod:moon".
        return "minecraft".equals(id.getNamespace()) ? id.getPath() : id.toString();
    }

    /** The running host, for code that has no player handle at hand. Null before the mod initializes. */
    public static ServerHost host() {
        return instance == null ? null : instance.host;
    }

    @Override
    public void onInitializeServer() {
        instance = this;
        // Clients may send on both channels, but only API is registered clientbound, matching
        // FabricBridge, which sends only on API.
        PayloadTypeRegistry.serverboundPlay().register(FramePayload.API, FramePayload.codec(FramePayload.API));
        PayloadTypeRegistry.serverboundPlay().register(FramePayload.PROXY, FramePayload.codec(FramePayload.PROXY));
        PayloadTypeRegistry.clientboundPlay().register(FramePayload.API, FramePayload.codec(FramePayload.API));

        // lookup and hasPermission go through the bridge, so they answer null or false until the
        // server has started.
        host = new ServerHost(bridge,
                FabricLoader.getInstance().getConfigDir().resolve("teho-api.json"),
                this::lookup,
                this::hasPermission);

        ServerPlayNetworking.registerGlobalReceiver(FramePayload.API, (payload, context) ->
                host.onFrame(context.player().getUUID(), payload.data()));
        ServerPlayNetworking.registerGlobalReceiver(FramePayload.PROXY, (payload, context) ->
                host.onProxyFrame(context.player().getUUID(), payload.data()));

        // Channel ids reach the host as strings such as "teho:api".
        ClientboundPlayChannelEvents.REGISTER.register((handler, sender, server, channels) -> {
            List<String> names = new ArrayList<>();
            for (Identifier channel : channels) names.add(channel.toString());
            host.onChannelsRegistered(handler.getPlayer().getUUID(), names);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                host.onQuit(handler.getPlayer().getUUID()));

        // The server is set on the bridge before host.start, so work the host does on start can
        // already find players and schedule tasks.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            bridge.server(server);
            host.start(this);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // The host stops while the timer still runs; shutting the timer down afterwards drops
            // any tasks queued during stop.
            host.stop();
            bridge.shutdown();
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) -> registerCommand(dispatcher));
    }

    private UUID lookup(String name) {
        MinecraftServer current = bridge.server();
        // Null when the server has not started or no online player has that name.
        ServerPlayer found = current == null ? null : current.getPlayerList().getPlayerByName(name);
        return found == null ? null : found.getUUID();
    }

    /** Host-side grant first, otherwise the platform permission check at the configured operator level. */
    private boolean hasPermission(UUID uuid, String node) {
        ServerPlayer player = bridge.find(uuid);
        // Offline or unknown players are denied before either check runs.
        if (player == null) return false;
        if (host.granted(player.getScoreboardName(), uuid, node)) return true;
        // Relies on ServerPlayer implementing PermissionContextOwner for this cast.
        return check((PermissionContextOwner) player, node);
    }

    private boolean check(PermissionContextOwner owner, String node) {
        int dot = node.indexOf('.');
        // The node is split at its first dot: "tehoapi.admin" becomes tehoapi:admin, and "a.b.c"
        // becomes a:b.c. With no dot, a leading dot, or a pair that tryBuild rejects, id stays
        // null and the check falls back to tehoapi:admin.
        Identifier id = dot > 0 ? Identifier.tryBuild(node.substring(0, dot), node.substring(dot + 1)) : null;
        // The configured operator level becomes the required level for whichever identifier is
        // checked.
        PermissionLevel level = PermissionLevel.byId(host.operatorLevel());
        return id == null ? owner.checkPermission(Identifier.fromNamespaceAndPath("tehoapi", "admin"), level)
                : owner.checkPermission(id, level);
    }

    private void registerCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Non-player sources such as the console always pass; players need tehoapi.admin through
        // hasPermission.
        dispatcher.register(Commands.literal("tehoapi")
                .requires(source -> !source.isPlayer()
                        || hasPermission(source.getPlayer().getUUID(), "tehoapi.admin"))
                .executes(context -> run(context.getSource(), new String[0]))
                .then(Commands.argument("args", StringArgumentType.greedyString())
                        .suggests((context, builder) -> {
                            // Split with limit -1 keeps a trailing empty token, so "give " yields
                            // ["give", ""] and the host can suggest the next word. prefix keeps
                            // the text through the last space ("give "), so each suggestion
                            // replaces only the word being typed.
                            String input = builder.getRemaining();
                            String[] args = input.split(" ", -1);
                            String prefix = input.substring(0, input.lastIndexOf(' ') + 1);
                            List<String> names = new ArrayList<>();
                            MinecraftServer current = context.getSource().getServer();
                            // Online names are gathered anew on each suggestion request and passed
                            // to the host for name arguments.
                            for (ServerPlayer player : current.getPlayerList().getPlayers()) {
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

    /**
     * The bare command arrives with empty args. The argument form is trimmed and split on
     * whitespace runs, so "  list   all " becomes ["list", "all"]. The method always returns 1, so
     * every run counts as a success to Brigadier.
     */
    private int run(final CommandSourceStack source, String[] args) {
        host.admin().execute(new AdminCommand.Sender() {
            @Override public String name() { return source.getTextName(); }
            @Override public void reply(String legacyText) {
                source.sendSystemMessage(Component.literal(legacyText));
            }
            @Override public Waypoint.Builder here(String waypointId) {
                // Console sources get null, so host commands that need a position must handle a
                // missing builder.
                return source.isPlayer() ? TehoFabric.waypoint(waypointId, source.getPlayer()) : null;
            }
        }, "tehoapi", args);
        return 1;
    }

    // ── Listener events forwarded onto the Fabric event bus ──────────────

    @Override
    public void onReady(TehoPlayer teho) {
        // Each forwarder looks up the live ServerPlayer and drops the event if that player is no
        // longer online.
        ServerPlayer player = bridge.find(teho.uniqueId());
        if (player != null) TehoFabricEvents.READY.invoker().onReady(teho, player);
    }

    @Override
    public void onConsent(TehoPlayer teho, String kind, List<String> items, boolean granted) {
        // Consent answers are logged before the online check, so they are recorded even when the
        // event is not fired.
        bridge.info(teho.name() + (granted ? " accepted " : " declined ") + kind + " " + items);
        ServerPlayer player = bridge.find(teho.uniqueId());
        if (player != null) TehoFabricEvents.CONSENT.invoker().onConsent(teho, player, kind, items, granted);
    }

    @Override
    public void onStaffTool(TehoPlayer teho, StaffTool tool, boolean enabled) {
        ServerPlayer player = bridge.find(teho.uniqueId());
        if (player != null) TehoFabricEvents.STAFF_TOOL.invoker().onStaffTool(teho, player, tool, enabled);
    }

    @Override
    public void onEvent(TehoPlayer teho, String kind, String key, String value) {
        ServerPlayer player = bridge.find(teho.uniqueId());
        if (player != null) TehoFabricEvents.CLIENT_EVENT.invoker().onClientEvent(teho, player, kind, key, value);
    }
}
