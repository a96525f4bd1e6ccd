// Stand-in for the Fabric loader and the dedicated Minecraft server it runs: reads each
// fabric.mod.json, constructs the mods' "server" entrypoints and initializes them, registers the
// commands, fires the lifecycle, and connects players (channel registration, payloads, leaving).
package dev.ixvavex.stub.fabric;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ClientboundPlayChannelEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class FabricServer implements FabricLoader {
    private static volatile FabricServer current;

    private final Path gameDir;
    private final MinecraftServer server;
    private final PayloadTypes serverbound = new PayloadTypes();
    private final PayloadTypes clientbound = new PayloadTypes();
    private final Map<Identifier, ServerPlayNetworking.PlayPayloadHandler<?>> receivers = new ConcurrentHashMap<>();

    /** The loader of this JVM, for a game directory (configs go to its config/). */
    public FabricServer(Path gameDir, String motd) {
        this.gameDir = gameDir;
        this.server = new MinecraftServer(motd);
        current = this;
    }

    public static FabricServer current() {
        return current;
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public MinecraftServer server() {
        return server;
    }

    public PayloadTypes serverbound() {
        return serverbound;
    }

    public PayloadTypes clientbound() {
        return clientbound;
    }

    public Map<Identifier, ServerPlayNetworking.PlayPayloadHandler<?>> receivers() {
        return receivers;
    }

    /**
     * Loads every mod whose fabric.mod.json the class loader sees (client-only mods are skipped) and
     * runs its "server" entrypoints; returns "id version" of each mod loaded.
     */
    public List<String> load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        List<String> loaded = new ArrayList<>();
        for (URL descriptor : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader in = new InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            if (mod.has("environment") && "client".equals(mod.get("environment").getAsString())) continue;
            loaded.add(mod.get("id").getAsString() + " " + mod.get("version").getAsString());
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            JsonArray entries = entrypoints == null ? null : entrypoints.getAsJsonArray("server");
            for (JsonElement entry : entries == null ? new JsonArray() : entries) {
                Class<?> type = Class.forName(entry.getAsString(), true, loader);
                ((DedicatedServerModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeServer();
            }
        }
        return loaded;
    }

    /** The server is built (its commands registered) and has started. */
    public void start() {
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(),
                new CommandBuildContext() { }, Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    /** The server stops: SERVER_STOPPING, then every player is disconnected. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) quit(player);
    }

    /** The player joins; its client then registers the channels it can receive (none for vanilla). */
    public void join(ServerPlayer player, List<Identifier> channels) {
        server.getPlayerList().getPlayers().add(player);
        if (channels.isEmpty()) return;
        player.connection.channels().addAll(channels);
        ClientboundPlayChannelEvents.REGISTER.invoker().onChannelRegister(player.connection, new PacketSender() { },
                server, List.copyOf(channels));
    }

    public void quit(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        server.getPlayerList().getPlayers().remove(player);
    }

    /**
     * A payload from the player's client arrives (any thread): it is decoded with the serverbound
     * codec and handed to the channel's receiver on the server thread. Unregistered channels are
     * dropped.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void receive(UUID id, Identifier channel, byte[] data) {
        server.execute(() -> {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, ?> type = serverbound.get(channel);
            ServerPlayNetworking.PlayPayloadHandler handler = receivers.get(channel);
            if (player == null || type == null || handler == null) return;
            handler.receive(type.codec().decode(new RegistryFriendlyByteBuf(data)), () -> player);
        });
    }
}
