// Stand-in for FML and a dedicated Minecraft server running NeoForge: finds each mod named in a
// META-INF/neoforge.mods.toml, constructs its @Mod class with a mod bus of its own, posts the
// payload registration there, then on the game bus the commands, the server's start and stop,
// players logging in (with the payload channels their client shares) and out.
package dev.ixvavex.stub.neoforge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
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
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NeoForgeServer {
    private static final String DESCRIPTOR = "META-INF/neoforge.mods.toml";
    private static volatile NeoForgeServer current;

    private final MinecraftServer server;
    private final Map<Identifier, Payload> payloads = new ConcurrentHashMap<>();
    private final List<IEventBus> modBuses = new ArrayList<>();

    /** The loader of this JVM, for a game directory (configs go to its config/). */
    public NeoForgeServer(Path gameDir, String motd) {
        FMLPaths.loadAbsolutePaths(gameDir);
        server = new MinecraftServer(motd);
        current = this;
    }

    public static NeoForgeServer current() {
        return current;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The payloads the mods registered, by channel. */
    public Map<Identifier, Payload> payloads() {
        return payloads;
    }

    /**
     * Constructs the dedicated-server @Mod classes of every mod whose neoforge.mods.toml the class
     * loader sees, starts the game bus and lets the mods register their payloads; returns the mod
     * ids constructed.
     */
    public List<String> load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        List<String> loaded = new ArrayList<>();
        for (URL descriptor : Collections.list(loader.getResources(DESCRIPTOR))) {
            List<String> ids = modIds(descriptor);
            for (String name : classes(descriptor)) {
                Class<?> type;
                try {
                    type = Class.forName(name, false, loader);
                } catch (LinkageError | ClassNotFoundException absent) {
                    continue;
                }
                Mod mod = type.getAnnotation(Mod.class);
                if (mod == null || !ids.contains(mod.value()) || !Arrays.asList(mod.dist()).contains(Dist.DEDICATED_SERVER)) continue;
                IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                construct(type, modBus);
                modBuses.add(modBus);
                loaded.add(mod.value());
            }
        }
        NeoForge.EVENT_BUS.start();
        for (IEventBus modBus : modBuses) modBus.post(new RegisterPayloadHandlersEvent(payloads));
        return loaded;
    }

    /** The server is built (its commands registered) and has started. */
    public void start() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** The server stops: ServerStoppingEvent, then every player logs out. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) logout(player);
    }

    /** The player logs in; it shares with the server the registered channels its client has too. */
    public void login(ServerPlayer player, List<Identifier> clientChannels) {
        for (Identifier channel : clientChannels) {
            if (payloads.containsKey(channel)) player.connection.channels().add(channel);
        }
        server.getPlayerList().getPlayers().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
    }

    /**
     * A payload from the player's client arrives (any thread): it is decoded with the registered
     * codec and handled on the server thread. Channels not registered toward the server are dropped.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void receive(UUID id, Identifier channel, byte[] data) {
        server.execute(() -> {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            Payload payload = payloads.get(channel);
            if (player == null || payload == null || !payload.toServer()) return;
            CustomPacketPayload decoded = (CustomPacketPayload) payload.codec().decode(new RegistryFriendlyByteBuf(data));
            ((IPayloadHandler) payload.handler()).handle(decoded, () -> player);
        });
    }

    /** The mod class has one public constructor, taking its mod bus and the side as it asks. */
    private static void construct(Class<?> type, IEventBus modBus) throws ReflectiveOperationException {
        Constructor<?>[] constructors = type.getConstructors();
        if (constructors.length != 1) throw new IllegalStateException(type + " needs exactly one public constructor");
        Class<?>[] parameters = constructors[0].getParameterTypes();
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i] == IEventBus.class) arguments[i] = modBus;
            else if (parameters[i] == Dist.class) arguments[i] = Dist.DEDICATED_SERVER;
            else throw new IllegalStateException(type + " asks for a " + parameters[i] + " in its constructor");
        }
        constructors[0].newInstance(arguments);
    }

    /** The modId of each [[mods]] table. */
    private static List<String> modIds(URL descriptor) throws IOException {
        List<String> ids = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8))) {
            boolean mods = false;
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.startsWith("[")) mods = line.equals("[[mods]]");
                else if (mods && line.matches("modId\\s*=\\s*\"[^\"]+\".*")) ids.add(line.split("\"")[1]);
            }
        }
        return ids;
    }

    /** The classes in the jar or directory that holds the descriptor. */
    private static List<String> classes(URL descriptor) throws IOException {
        String text = descriptor.toString();
        String root = text.substring(0, text.length() - DESCRIPTOR.length());
        List<String> files = new ArrayList<>();
        if (root.startsWith("jar:")) {
            try (JarFile jar = new JarFile(Path.of(URI.create(root.substring(4, root.length() - 2))).toFile())) {
                jar.stream().map(JarEntry::getName).forEach(files::add);
            }
        } else {
            Path dir = Path.of(URI.create(root));
            try (Stream<Path> walk = Files.walk(dir)) {
                walk.map(file -> dir.relativize(file).toString().replace('\\', '/')).forEach(files::add);
            }
        }
        List<String> classes = new ArrayList<>();
        for (String file : files) {
            if (file.endsWith(".class") && !file.contains("-")) classes.add(file.substring(0, file.length() - 6).replace('/', '.'));
        }
        return classes;
    }
}
