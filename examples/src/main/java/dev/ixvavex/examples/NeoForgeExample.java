// Starts the NeoForge mod on the stand-in NeoForge server: the hosted-service stand-in, the mod
// loaded from neoforge's jar by its neoforge.mods.toml, one player per argument (each with a
// stand-in client, or none when the name starts with "-"), then commands and player actions from
// standard input until its end (see FabricExample), and the server's stop.
package dev.ixvavex.examples;

import dev.ixvavex.stub.backend.TehoBackend;
import dev.ixvavex.stub.client.TehoClient;
import dev.ixvavex.stub.neoforge.NeoForgeServer;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

public final class NeoForgeExample {
    public static void main(String[] args) throws Exception {
        // The slf4j simple logger writes to standard output and log4j2 uses its simple context
        // factory; both properties are set first, before any logger can be created.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // A fresh temporary directory is the game root for each run.
        Path game = Files.createTempDirectory("teho-neoforge");
        TehoBackend backend = TehoBackend.start(0).serverKey("example-key", 100);
        // The config file is written under the game root before the server is built and the mod is
        // loaded.
        FabricExample.configure(game.resolve("config/teho-api.json"), backend);

        NeoForgeServer neoforge = new NeoForgeServer(game, "Teho example server");
        MinecraftServer server = neoforge.server();
        // The loader's parent is this class's loader, so the mod resolves the same Minecraft and
        // NeoForge classes as this code; without that, `Event` classes from the jar would not
        // match the bus's `Event`.
        URLClassLoader mod = new URLClassLoader(
                new URL[] { FabricExample.jar(Path.of("neoforge/target"), "teho-neoforge-").toUri().toURL() },
                NeoForgeExample.class.getClassLoader());
        System.out.println("Loaded mods " + neoforge.load(mod));
        // Listeners are added before `start`, so events posted from start onward are printed.
        printEvents(mod.loadClass("dev.ixvavex.api.neoforge.TehoNeoForgeEvent"));
        neoforge.start();

        // All players share this one overworld level.
        ServerLevel overworld = new ServerLevel(Identifier.parse("minecraft:overworld"));
        Map<String, ServerPlayer> players = new LinkedHashMap<>();
        Map<String, TehoClient> clients = new LinkedHashMap<>();
        for (String arg : args) {
            String name = arg.startsWith("-") ? arg.substring(1) : arg;
            // The same name always gives the same UUID, derived the way offline-mode servers
            // derive it.
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            // A name starting with "-" gets no client; otherwise the client's frames reach the
            // server on the API channel under this player's id.
            TehoClient client = arg.startsWith("-") ? null
                    : new TehoClient(name, id, frame -> neoforge.receive(id, FabricExample.API, frame)).tokens(backend::issue)
                            .log(System.out::println);
            ServerPlayer player = new ServerPlayer(name, id, overworld, new BlockPos(8, 64, -8), 4, FabricExample.wire(client));
            players.put(name, player);
            // Only players with a client go into `clients`, so its keys can be fewer than
            // `players`'.
            if (client != null) clients.put(name, client);
            System.out.println(name + " logs in" + (client == null ? " without Teho" : ""));
            // Only players with a client register the API channel at login.
            neoforge.login(player, client == null ? List.of() : List.of(FabricExample.API));
        }
        FabricExample.serve(server, players, clients);
        System.out.println("Stopping the server");
        neoforge.stop();
        // Drains tasks still queued, including any queued by `stop`.
        server.runTasks();
        backend.stop();
        // Ends the JVM even if other non-daemon threads are still running.
        System.exit(0);
    }

    /** Prints each event of the mod's event classes posted on the game bus, with its getters. */
    private static void printEvents(Class<?> base) {
        // `getClasses` gives the public member classes, one listener per class.
        for (Class<?> type : base.getClasses()) {
            List<Method> getters = new ArrayList<>();
            for (Method method : type.getMethods()) {
                // Keeps no-argument `get`/`is` methods followed by a capital letter; `getClass`
                // also matches the pattern, so methods declared by `Object` are dropped.
                // `getPlayer` and `isTeho` pass, `issue` does not.
                if (method.getParameterCount() == 0 && method.getName().matches("(get|is)[A-Z].*")
                        && method.getDeclaringClass() != Object.class) getters.add(method);
            }
            // `getMethods` has no set order; sorting by name keeps each printed line in a stable
            // order.
            getters.sort(Comparator.comparing(Method::getName));
            // `asSubclass` throws `ClassCastException` for a member class that does not extend
            // `Event`.
            NeoForge.EVENT_BUS.addListener(type.asSubclass(Event.class), event -> {
                List<String> shown = new ArrayList<>();
                for (Method getter : getters) {
                    try {
                        shown.add(getter.getName() + "=" + FabricExample.show(getter.invoke(event)));
                    } catch (ReflectiveOperationException failed) {
                        // A failing getter is shown in the line instead of ending the listener.
                        shown.add(getter.getName() + " failed: " + failed);
                    }
                }
                System.out.println("[event] TehoNeoForgeEvent." + type.getSimpleName() + " " + shown);
            });
        }
    }
}
