package dev.ixvavex.api.sponge;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.common.ProxyKey;
import dev.ixvavex.api.common.ProxyMessage;
import dev.ixvavex.api.protocol.Hello;
import dev.ixvavex.api.protocol.Notify;
import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.StaffGrant;
import dev.ixvavex.api.protocol.TehoProtocol;
import dev.ixvavex.api.protocol.WaypointSet;
import dev.ixvavex.api.protocol.Welcome;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.waypoint.Waypoint;
import dev.ixvavex.stub.client.TehoClient;
import dev.ixvavex.stub.sponge.SpongeServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.api.Sponge;
import org.spongepowered.api.entity.living.player.server.ServerPlayer;
import org.spongepowered.api.event.Event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Sponge plugin, loaded by the Sponge stand-in from its sponge_plugins.json, with stand-in clients. */
class TehoSpongeTest {
    @TempDir Path dir;
    SpongeServer server;
    TehoSponge plugin;
    final Map<String, SpongeServer.Player> players = new java.util.HashMap<>();

    @BeforeEach
    void load() throws Exception {
        // Output passed to the consumer is discarded, and tests read the log through server.log()
        // instead.
        server = new SpongeServer(dir, line -> { });
        // The first loaded plugin is expected to be TehoSponge.
        plugin = (TehoSponge) server.load().get(0);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Starts the server with this config.json, or the plugin's defaults when null. */
    void start(String config) throws Exception {
        // Without a config the plugin writes its own defaults.
        if (config != null) {
            Files.createDirectories(dir.resolve("config/teho-api"));
            Files.writeString(dir.resolve("config/teho-api/config.json"), config);
        }
        server.start();
    }

    /** A player joins with a client on teho:api; the server runs on until the client is greeted. */
    TehoClient join(String name) {
        TehoClient client = arrive(name, true);
        // 2500 ms is when the hello check fires: the test below sees nothing at 2450 ms and the
        // hello request at 2500 ms.
        server.advance(2_500);
        return client;
    }

    TehoClient arrive(String name, boolean teho) {
        UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        TehoClient client = new TehoClient(name, id, frame -> server.fromClient(id, "teho:api", frame));
        // With teho false the client listens on no channel, so the server sees a player without
        // teho:api.
        Map<String, Consumer<byte[]>> listening = teho ? Map.of("teho:api", client::fromServer) : Map.of();
        players.put(name, server.join(name, id, listening));
        return client;
    }

    static ServerPlayer spongePlayer(String name) {
        return Sponge.server().player(name).orElseThrow();
    }

    <T extends Event> List<T> posted(Class<T> type) {
        List<T> out = new ArrayList<>();
        // Events come back in posting order, so get(0) is the earliest of the type.
        for (Event event : server.posted()) {
            if (type.isInstance(event)) out.add(type.cast(event));
        }
        return out;
    }

    @Test
    void startWritesTheDefaultConfigRegistersAndStartsThenStops() throws Exception {
        start(null);
        // The written file must match the bundled default text exactly.
        try (InputStream defaults = TehoSponge.class.getResourceAsStream("/teho-api-default.json")) {
            assertEquals(new String(defaults.readAllBytes(), StandardCharsets.UTF_8),
                    Files.readString(dir.resolve("config/teho-api/config.json")));
        }
        assertTrue(server.log().get(0).startsWith("INFO teho-api Teho Server API protocol 2 on teho:api"));
        assertSame(TehoSponge.host().core(), TehoApi.get());
        assertEquals(List.of("list"), server.complete(null, "tehoapi li"));
        server.stop();
        // After stop the global API is gone, so get throws.
        assertThrows(IllegalStateException.class, TehoApi::get);
    }

    @Test
    void clientIsAskedForHelloAfterJoinThenWelcomedAndReady() throws Exception {
        start(null);
        TehoClient alex = arrive("Alex", true);
        server.advance(2_450);
        assertTrue(alex.received().isEmpty());
        server.advance(50);
        assertSame(Signal.HELLO_REQUEST, alex.received().get(0));
        Welcome welcome = alex.last(Welcome.class);
        assertEquals("A Minecraft Server", welcome.serverName);
        assertEquals(TehoProtocol.known().size(), welcome.enabled.size());
        TehoSpongeEvent.Ready ready = posted(TehoSpongeEvent.Ready.class).get(0);
        assertSame(spongePlayer("Alex"), ready.player());
        assertEquals(alex.id(), ready.tehoPlayer().uniqueId());
        assertTrue(TehoSponge.isTeho(spongePlayer("Alex")));
    }

    @Test
    void playersWithoutTheChannelOrGoneBeforeTheCheckAreNotAsked() throws Exception {
        start(null);
        TehoClient bob = arrive("Bob", false);
        TehoClient carl = arrive("Carl", true);
        // Carl leaves at 1000 ms, before the 2500 ms check. Running on to 6000 ms makes sure the
        // check has passed for both players.
        server.advance(1_000);
        server.leave(players.get("Carl"));
        server.advance(5_000);
        assertTrue(bob.received().isEmpty());
        assertTrue(carl.received().isEmpty());
        assertFalse(TehoSponge.isTeho(spongePlayer("Bob")));
    }

    @Test
    void proxyHandoffOnTehoProxyAttachesTheSession() throws Exception {
        String secret = "a-secret-of-twenty-chars";
        start("{\"proxy\": {\"secret\": \"" + secret + "\"}}");
        TehoClient alex = arrive("Alex", true);
        Hello hello = new Hello(2, "teho-client 2.0.0", "1.21.4", "fabric", TehoProtocol.known());
        // The handoff is sealed with the key made from the secret in config and sent on
        // teho:proxy. It carries the client's hello.
        server.fromClient(alex.id(), "teho:proxy", ProxyKey.of(secret).seal(ProxyMessage.handoff(alex.id(),
                System.currentTimeMillis(), 2, 2, 77, TehoProtocol.known(), "net", hello)));
        // The session attaches 50 ms later, well before the usual 2500 ms hello check.
        server.advance(50);
        assertTrue(TehoSponge.isTeho(spongePlayer("Alex")));
        assertEquals(1, posted(TehoSpongeEvent.Ready.class).size());
    }

    @Test
    void tehoapiRunsForConsoleAndPermittedPlayersAndCompletes() throws Exception {
        start(null);
        TehoClient alex = join("Alex");
        server.command(null, "tehoapi notify * Hello");
        assertEquals("Hello", alex.last(Notify.class).title);

        SpongeServer.Player player = players.get("Alex").moveTo(10.7, 64, -3.2, "minecraft:the_nether");
        // A player without tehoapi.admin is refused, while the console passes null as the sender.
        assertEquals(List.of("You do not have permission to use this command."),
                server.command(player, "tehoapi waypoint * home Home Base"));
        player.permit("tehoapi.admin");
        assertEquals(List.of("Waypoint sent to 1 Teho player(s)"), server.command(player, "tehoapi waypoint * home Home Base"));
        WaypointSet set = alex.last(WaypointSet.class);
        // The position 10.7, 64, -3.2 is floored to 10 64 -4, and the dimension loses its
        // "minecraft:" prefix.
        assertEquals("home Home Base 10 64 -4 the_nether", set.id + " " + set.name + " " + set.x + " " + set.y
                + " " + set.z + " " + set.dimension);
        assertEquals(List.of("staff"), server.complete(player, "tehoapi st"));
        assertEquals(List.of("staff Alex"), server.complete(player, "tehoapi staff A"));
    }

    @Test
    void tehoapiArgumentsRepliesAndCompletionPrefixes() throws Exception {
        start(null);
        TehoClient alex = join("Alex");
        // Target completions offer * first, then online Teho players by name.
        assertEquals(List.of("notify *", "notify Alex"), server.complete(null, "tehoapi notify "));
        // The console has no position, so a waypoint from it is refused with this reply.
        assertEquals(List.of("Run it in game on a server with a world; the waypoint goes where you stand"),
                server.command(null, "tehoapi waypoint * home"));
        List<String> help = server.command(null, "tehoapi");
        assertEquals("/tehoapi list | reload", help.get(0));
        // Extra spaces between arguments do not change how the command is read.
        assertEquals(List.of("Notified 1 Teho player(s)"), server.command(null, "tehoapi notify  *   Hi"));
        assertEquals("Hi", alex.last(Notify.class).title);
    }

    @Test
    void consentStaffToolAndClientEventsArePosted() throws Exception {
        start(null);
        TehoClient alex = join("Alex");
        server.command(null, "tehoapi staff Alex xray");
        // Events are read only after the server runs on for 50 ms.
        server.advance(50);
        TehoSpongeEvent.Consent consent = posted(TehoSpongeEvent.Consent.class).get(0);
        assertEquals("staff [xray] true", consent.scope() + " " + consent.items() + " " + consent.granted());
        assertTrue(server.log().contains("INFO teho-api Alex accepted staff [xray]"));
        TehoSpongeEvent.StaffToolChanged tool = posted(TehoSpongeEvent.StaffToolChanged.class).get(0);
        assertEquals(StaffTool.XRAY, tool.tool());
        assertTrue(tool.active());
        alex.act("event hud.click quest 3");
        server.advance(50);
        TehoSpongeEvent.ClientEvent event = posted(TehoSpongeEvent.ClientEvent.class).get(0);
        assertEquals("hud.click quest 3", event.kind() + " " + event.target() + " " + event.value());
        assertSame(spongePlayer("Alex"), event.player());
    }

    @Test
    void staffGrantsFollowSpongePermissionsAndConfigGrants() throws Exception {
        start("{\"staff\": {\"grants\": [{\"permission\": \"teho.staff\", \"tools\": [\"xray\"]}]},"
                + " \"permissions\": {\"players\": {\"bob\": [\"teho.staff\"]}}}");
        TehoClient alex = arrive("Alex", true);
        players.get("Alex").permit("teho.staff");
        // Alex is permitted after arriving but before the greeting, which happens during Bob's
        // join. Bob's grant comes from the config's per-player permissions under the lower-case
        // name.
        TehoClient bob = join("Bob");
        TehoClient carl = join("Carl");
        assertEquals(List.of("xray"), alex.last(StaffGrant.class).tools);
        assertEquals(List.of("xray"), bob.last(StaffGrant.class).tools);
        // Carl matches no grant and receives no StaffGrant at all.
        assertNull(carl.last(StaffGrant.class));
    }

    @Test
    void leaveEndsTheSession() throws Exception {
        start(null);
        TehoClient alex = join("Alex");
        UUID id = alex.id();
        server.leave(players.get("Alex"));
        assertTrue(TehoApi.get().player(id).isEmpty());
        int before = alex.received().size();
        // The session ended on leave, so notify reaches nobody and Alex's message count stays the
        // same.
        assertEquals(List.of("Notified 0 Teho player(s)"), server.command(null, "tehoapi notify * Hello"));
        assertEquals(before, alex.received().size());
    }

    @Test
    void staticHelpers() throws Exception {
        start(null);
        join("Alex");
        arrive("Bob", false);
        ServerPlayer alex = spongePlayer("Alex");
        // A null player gives an empty Optional.
        assertTrue(TehoSponge.player(null).isEmpty());
        assertEquals(alex.uniqueId(), TehoSponge.player(alex).orElseThrow().uniqueId());
        assertFalse(TehoSponge.isTeho(spongePlayer("Bob")));
        players.get("Alex").moveTo(-0.5, 70.9, 2, "mymod:sky");
        assertEquals("mymod:sky", TehoSponge.dimensionOf(alex));
        Waypoint point = TehoSponge.waypoint("camp", alex).build();
        // The waypoint floors -0.5 to -1 and 70.9 to 70. A dimension outside the minecraft
        // namespace keeps its full id.
        assertEquals("camp -1 70 2 mymod:sky", point.id() + " " + point.x() + " " + point.y() + " " + point.z()
                + " " + point.dimension());
        players.get("Alex").moveTo(0, 0, 0, "minecraft:overworld");
        // Only the "minecraft:" namespace is stripped.
        assertEquals("overworld", TehoSponge.dimensionOf(alex));
    }

    @Test
    void bridgeWithoutARunningServerDropsASend() throws Exception {
        start(null);
        TehoClient alex = join("Alex");
        server.stop();
        int before = alex.received().size();
        // With the server stopped, a send through the plugin's bridge reaches no client.
        plugin.send(alex.id(), TehoProtocol.encode(Signal.HELLO_REQUEST));
        assertEquals(before, alex.received().size());
    }
}
