/*
 * Runs the mod on a NeoForgeServer and gives tests a small set of actions: join, greet, command,
 * suggest, until and reconfigure. The constructor loads the mod and then adds listeners that turn
 * each of the mod's four game-bus events into one text line in events. The send callback built in
 * join routes each player's outgoing payloads either to that player's TehoClient, whose own frames
 * come back through neoforge.receive on teho:api, or into stray. greet, command and reconfigure
 * end by running the server's queued tasks, so their effects are visible when they return.
 */
package dev.ixvavex.api.neoforge;

import dev.ixvavex.stub.client.TehoClient;
import dev.ixvavex.stub.neoforge.NeoForgeServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The mod on a stand-in NeoForge server, loaded from its neoforge.mods.toml. This thread is the server
 * thread. Players stand at (10, 70, -5) and run a stand-in client, except names starting with "-".
 */
final class TestNeoForge {
    /**
     * The two channels whose registrations the start test checks; join advertises API for Teho
     * players only.
     */
    static final Identifier API = Identifier.parse("teho:api");
    static final Identifier PROXY = Identifier.parse("teho:proxy");

    final NeoForgeServer neoforge;
    final MinecraftServer server;
    final Path config;
    final Map<String, TehoClient> clients = new ConcurrentHashMap<>();
    /** Events posted on the game bus, and payloads that reached players without a client. */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final List<String> stray = Collections.synchronizedList(new ArrayList<>());

    TestNeoForge(Path dir) throws Exception {
        neoforge = new NeoForgeServer(dir, "Test server");
        server = neoforge.server();
        // Taken from the FMLPaths config directory once NeoForgeServer is built; reconfigure edits
        // this file, and the start test compares it with the bundled default.
        config = FMLPaths.CONFIGDIR.get().resolve("teho-api.json");
        neoforge.load(TestNeoForge.class.getClassLoader());
        // Each line starts with a kind word and the player's scoreboard name, for example "ready
        // Alex", which is the form the tests search and filter on.
        NeoForge.EVENT_BUS.addListener(TehoNeoForgeEvent.Ready.class, event -> events.add("ready " + name(event)));
        NeoForge.EVENT_BUS.addListener(TehoNeoForgeEvent.Consent.class, event -> events.add("consent " + name(event) + " "
                + event.getScope() + " " + event.getItems() + " " + event.isGranted()));
        NeoForge.EVENT_BUS.addListener(TehoNeoForgeEvent.StaffToolChanged.class, event ->
                events.add("tool " + name(event) + " " + event.getTool() + " " + event.isActive()));
        NeoForge.EVENT_BUS.addListener(TehoNeoForgeEvent.ClientEvent.class, event -> events.add("event " + name(event) + " "
                + event.getKind() + " " + event.getTarget() + " " + event.getValue()));
    }

    private static String name(TehoNeoForgeEvent event) {
        return event.getPlayer().getScoreboardName();
    }

    TestNeoForge start() {
        neoforge.start();
        return this;
    }

    ServerPlayer join(String name, int level, String dimension) {
        // A leading "-" marks a player without a client: no TehoClient, no channels at login, and
        // every payload sent to them lands in stray.
        boolean teho = !name.startsWith("-");
        String plain = teho ? name : name.substring(1);
        // The id depends only on the plain name, so "-Bob" and "Bob" would get the same UUID; the
        // tests keep names unique for this reason.
        UUID id = UUID.nameUUIDFromBytes(plain.getBytes(StandardCharsets.UTF_8));
        // The client's frames go back to the server through receive, under this player's id, on
        // teho:api.
        TehoClient client = teho ? new TehoClient(plain, id, frame -> neoforge.receive(id, API, frame)) : null;
        if (teho) clients.put(plain, client);
        // The int level is the player's permission level, which the command tests weigh against
        // operator-level.
        ServerPlayer player = new ServerPlayer(plain, id, new ServerLevel(Identifier.parse(dimension)), new BlockPos(10, 70, -5),
                level, (channel, frame) -> {
                    // A Teho player's payloads go to their client whatever the channel; for
                    // everyone else, "name channel" is added to stray.
                    if (teho) client.fromServer(frame);
                    else stray.add(plain + " " + channel);
                });
        // Teho players advertise only teho:api at login, and other players advertise nothing.
        neoforge.login(player, teho ? List.of(API) : List.of());
        return player;
    }

    /** A player whose client says hello at once, without waiting for the server's request. */
    TehoClient greet(String name, int level) {
        // Always the_nether, which is why the waypoints of greeted players carry that dimension;
        // the name must not start with "-", because clients.get would then return null and hello
        // would throw.
        join(name, level, "minecraft:the_nether");
        clients.get(name).hello();
        // Handles the hello before returning, so the session already exists for the caller.
        server.runTasks();
        return clients.get(name);
    }

    /** Runs queued tasks until the condition holds (the mod's timers run on real time). */
    void until(BooleanSupplier done) throws InterruptedException {
        // Tests the condition first, so a condition that already holds returns at once; otherwise
        // each round fails past 5 s or runs tasks and then sleeps 5 ms.
        for (long end = System.currentTimeMillis() + 5_000; !done.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            server.runTasks();
        }
    }

    /** Runs a command line as the player, or as the console for null; returns the replies. */
    List<String> command(ServerPlayer player, String line) {
        List<String> replies = new ArrayList<>();
        // A null player makes the source the console; every message sent back is stored as plain
        // text.
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player,
                message -> replies.add(message.getString())), line);
        // Runs what the command queued, such as frames to clients, before the replies are
        // returned.
        server.runTasks();
        return replies;
    }

    List<String> suggest(ServerPlayer player, String line) {
        var dispatcher = server.getCommands().getDispatcher();
        List<String> out = new ArrayList<>();
        // Waits with join for the completions of the whole line and keeps only the text of each;
        // the source's message sink drops anything sent to it.
        dispatcher.getCompletionSuggestions(dispatcher.parse(line, new CommandSourceStack(server, player, message -> { })))
                .join().getList().forEach(suggestion -> out.add(suggestion.getText()));
        return out;
    }

    /** Rewrites part of the config file and reloads it by command. */
    void reconfigure(String from, String to) throws Exception {
        String text = Files.readString(config);
        // Fails if the fragment is missing, so an expected value that an earlier edit already
        // changed fails here instead of reloading an unchanged file.
        if (!text.contains(from)) throw new AssertionError("no " + from + " in the config");
        Files.writeString(config, text.replace(from, to));
        command(null, "tehoapi reload");
    }
}
