/*
 * Starts one server for the whole class and runs every test against it, so sessions, the shared
 * events list and each config edit made through reconfigure carry over from test to test. Each
 * test therefore logs in players under names no other test uses, and it checks only the event
 * lines that name them. A test that changes operator-level sets it back to 2 before it ends.
 * Players are found by their plain name in the server's player list, while the mod is reached
 * through TehoNeoForge's static helpers, TehoApi and the command dispatcher.
 */
package dev.ixvavex.api.neoforge;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.common.ProxyKey;
import dev.ixvavex.api.common.ProxyMessage;
import dev.ixvavex.api.protocol.Hello;
import dev.ixvavex.api.protocol.Notify;
import dev.ixvavex.api.protocol.TehoProtocol;
import dev.ixvavex.api.protocol.WaypointSet;
import dev.ixvavex.api.waypoint.Waypoint;
import dev.ixvavex.stub.client.TehoClient;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod's features on one running server; each test has players of its own. */
class TehoNeoForgeTest {
    @TempDir static Path dir;
    static TestNeoForge test;

    @BeforeAll
    static void start() throws Exception {
        test = new TestNeoForge(dir).start();
    }

    @AfterAll
    static void stop() {
        test.neoforge.stop();
    }

    private static ServerPlayer player(String name) {
        return test.server.getPlayerList().getPlayerByName(name);
    }

    @Test
    void proxyFramesReachTheHost() throws Exception {
        // The same string goes into the config and into the ProxyKey that seals the frame, so the
        // reloaded config and the frame agree.
        String secret = "a-proxy-secret-of-20";
        // Sets the proxy secret; it stays in the config for the rest of the class, because nothing
        // restores it.
        test.reconfigure("\"proxy\": {\"secret\": \"\"}", "\"proxy\": {\"secret\": \"" + secret + "\"}");
        // Dana has no client and never advertises teho:api, so any Teho status she gets can only
        // come from the proxy frame.
        ServerPlayer dana = test.join("-Dana", 0, "minecraft:overworld");
        Hello hello = new Hello(2, "teho-client 2.0.0", "1.21.4", "fabric", TehoProtocol.known());
        // The sealed handoff carries Dana's id, the current time and a Hello from a fabric client,
        // and it arrives on teho:proxy through the same receive call that clients use for
        // teho:api.
        test.neoforge.receive(dana.getUUID(), TestNeoForge.PROXY, ProxyKey.of(secret).seal(ProxyMessage.handoff(dana.getUUID(),
                System.currentTimeMillis(), 7, 2, 42, TehoProtocol.known(), "proxy", hello)));
        // Runs the work that receive queued, so its result exists before the checks.
        test.server.runTasks();
        assertTrue(TehoNeoForge.isTeho(dana));
        assertTrue(test.events.contains("ready Dana"));
    }

    @Test
    void commandRunsThroughTheDispatcherWithPermissionsAndSuggestions() {
        // Greeted at level 2, which means Olive stands in the_nether.
        TehoClient olive = test.greet("Olive", 2);
        ServerPlayer gus = test.join("-Gus", 1, "minecraft:overworld");
        // The console, passed as null, may list; only the prefix is checked, because the player
        // list depends on which other tests have run.
        assertTrue(test.command(null, "tehoapi list").get(0).startsWith("§bTeho players: "));
        // At level 1, under the config's operator-level of 2, Gus gets the same reply as he would
        // for a command that does not exist.
        assertEquals(List.of("Unknown or incomplete command"), test.command(gus, "tehoapi list"));
        // A leading slash is accepted, and the reply counts one recipient, Olive herself.
        assertEquals(List.of("§bWaypoint sent to 1 Teho player(s)"), test.command(player("Olive"), "/tehoapi waypoint Olive home Home base"));
        WaypointSet set = olive.last(WaypointSet.class);
        // The waypoint takes the sender's block position and dimension; every word after the id
        // forms the name, so "Home base" stays whole, and focus is set.
        assertEquals("home Home base 10 70 -5 the_nether true",
                set.id + " " + set.name + " " + set.x + " " + set.y + " " + set.z + " " + set.dimension + " " + set.focus);
        assertEquals(List.of("waypoint"), test.suggest(player("Olive"), "tehoapi wa"));
        assertEquals(List.of("waypoint Olive"), test.suggest(player("Olive"), "tehoapi waypoint Ol"));
        // Gus gets no suggestions at all, so a node he may not use is hidden from completion too.
        assertEquals(List.of(), test.suggest(gus, "tehoapi wa"));
    }

    @Test
    void permissionComesFromAConfigGrantOrTheOperatorLevel() throws Exception {
        ServerPlayer carol = test.join("-Carol", 0, "minecraft:overworld");
        assertEquals(List.of("Unknown or incomplete command"), test.command(carol, "tehoapi reload"));
        // The grant is keyed by the lower-case name, yet it applies to the player named "Carol".
        test.reconfigure("\"players\": {}", "\"players\": {\"carol\": [\"tehoapi.admin\"]}");
        // The tehoapi.admin grant lets her reload even at level 0.
        assertTrue(test.command(carol, "tehoapi reload").get(0).startsWith("§bTehoAPI reloaded"));
        // With operator-level 0, a new level-0 player passes the level check and may list.
        test.reconfigure("\"operator-level\": 2", "\"operator-level\": 0");
        assertTrue(test.command(test.join("-Anyone", 0, "minecraft:overworld"), "tehoapi list").get(0).startsWith("§bTeho players: "));
        test.reconfigure("\"operator-level\": 0", "\"operator-level\": 3");
        // At operator-level 3, a level-2 player is refused, while the level-3 player on the next
        // line is given suggestions.
        assertEquals(List.of("Unknown or incomplete command"), test.command(test.join("-Gamemaster", 2, "minecraft:overworld"), "tehoapi list"));
        assertEquals(List.of("waypoint"), test.suggest(test.join("-Admin", 3, "minecraft:overworld"), "tehoapi wa"));
        // Restores level 2, which the other tests on this shared server expect.
        test.reconfigure("\"operator-level\": 3", "\"operator-level\": 2");
    }

    @Test
    void commandEdgesShowHelpOrRefuse() {
        test.greet("Hugo", 4);
        // No words, or only spaces, show the help; the console has no place for a waypoint.
        assertTrue(test.command(player("Hugo"), "tehoapi").get(0).startsWith("§b/tehoapi list"));
        // Two trailing spaces still count as no words.
        assertTrue(test.command(null, "tehoapi  ").get(0).startsWith("§b/tehoapi list"));
        assertTrue(test.command(null, "tehoapi waypoint * home").get(0).startsWith("§cRun it in game"));
        // A trailing space starts a new word; only the last word is replaced.
        assertEquals("notify *", test.suggest(null, "tehoapi notify ").get(0));
        // "Hu" completes only to Hugo among the players then online.
        assertEquals(List.of("notify Hugo"), test.suggest(null, "tehoapi notify Hu"));
    }

    @Test
    void consentStaffToolAndClientEventsArePosted() {
        TehoClient cleo = test.greet("Cleo", 0);
        // Staff access is asked from the console; the expected list below fixes the order in which
        // the events must be posted.
        test.command(null, "tehoapi staff Cleo xray");
        cleo.act("event emote wave hi");
        cleo.act("tool xray off");
        // Runs the work queued by Cleo's frames before the events are read.
        test.server.runTasks();
        // The events list is shared by the whole class, so only lines naming Cleo are compared;
        // the spaces around the name keep out names that merely contain it.
        assertEquals(List.of("consent Cleo staff [xray] true", "tool Cleo XRAY true", "event Cleo emote wave hi",
                "tool Cleo XRAY false"), test.events.stream().filter(line -> line.contains(" Cleo ")).toList());
    }

    @Test
    void logoutEndsTheSession() {
        TehoClient dex = test.greet("Dex", 0);
        assertTrue(TehoApi.get().player(dex.id()).isPresent());
        // Logout alone ends the session, without any queued tasks being run.
        test.neoforge.logout(player("Dex"));
        assertTrue(TehoApi.get().player(dex.id()).isEmpty());
        // A frame that arrives after the player left is dropped.
        dex.hello();
        test.server.runTasks();
        // Still empty after the queued tasks run, so the late hello starts no new session.
        assertTrue(TehoApi.get().player(dex.id()).isEmpty());
    }

    @Test
    void staticHelpersReadThePlayer() {
        test.greet("Ivy", 0);
        ServerPlayer ivy = player("Ivy");
        // Moon has no client and stands in a dimension outside the minecraft namespace.
        ServerPlayer moon = test.join("-Moon", 0, "mymod:moon");
        assertTrue(TehoNeoForge.isTeho(ivy));
        assertFalse(TehoNeoForge.isTeho(moon));
        // A null player gives an empty result.
        assertTrue(TehoNeoForge.player(null).isEmpty());
        // The minecraft namespace is dropped from the name, while any other namespace is kept, as
        // the mymod:moon line shows.
        assertEquals("the_nether", TehoNeoForge.dimensionOf(ivy));
        assertEquals("mymod:moon", TehoNeoForge.dimensionOf(moon));
        Waypoint spot = TehoNeoForge.waypoint("spot", moon).build();
        // The builder takes the player's block position and dimension: (10, 70, -5) in mymod:moon.
        assertEquals("spot 10 70 -5 mymod:moon", spot.id() + " " + spot.x() + " " + spot.y() + " " + spot.z() + " " + spot.dimension());
        // Frames go only to clients that registered teho:api.
        test.command(null, "tehoapi notify * Hi");
        assertEquals("Hi", test.clients.get("Ivy").last(Notify.class).title);
        // Moon, who has no channel, received nothing and has no session.
        assertTrue(test.stray.isEmpty());
        assertNull(TehoNeoForge.host().core().player(moon.getUUID()).orElse(null));
    }
}
