/*
 * Each test builds a TestServer with stub TehoClient connections. It checks an API rule by
 * comparing the messages a client recorded, or the lines a Heard listener collected, with exact
 * lists. A repeated hello must replay only the standing state, in a fixed order, and a reset must
 * clear that state. Features turned off in config must neither send messages nor wait for answers.
 * Client input must be heard only for what the server offered. A part limit must refuse the
 * overflowing call and leave the replayed state as it was.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.audio.Sound;
import dev.ixvavex.api.hud.Bar;
import dev.ixvavex.api.hud.Sidebar;
import dev.ixvavex.api.hud.Title;
import dev.ixvavex.api.info.ClientInfo;
import dev.ixvavex.api.keybind.Keybind;
import dev.ixvavex.api.players.Team;
import dev.ixvavex.api.protocol.InspectCard;
import dev.ixvavex.api.protocol.Message;
import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.SidebarSet;
import dev.ixvavex.api.protocol.UiOpen;
import dev.ixvavex.api.protocol.Welcome;
import dev.ixvavex.api.social.Presence;
import dev.ixvavex.api.staff.StaffGrant;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.ui.Node;
import dev.ixvavex.api.ui.Screen;
import dev.ixvavex.api.world.Hologram;
import dev.ixvavex.stub.client.TehoClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules the API rests on: replay on reconnect, capability gating, what input counts, part limits. */
class ApiRulesTest {
    /**
     * JUnit gives each test a fresh temporary directory, and every TestServer built in that test
     * uses it.
     */
    @TempDir Path dir;

    /** The names of the messages the client received since {@code from}. */
    static List<String> since(TehoClient client, int from) {
        List<String> names = new ArrayList<>();
        // Slices received() from index from up to its current size, so callers record the size
        // before acting; a from beyond the size makes subList throw IndexOutOfBoundsException.
        for (Message message : client.received().subList(from, client.received().size())) {
            // A Signal is named by its toString, such as Signal.RESET; any other message is named
            // by its simple class name, such as "Welcome" or "UiOpen".
            names.add(message instanceof Signal ? message.toString() : message.getClass().getSimpleName());
        }
        return names;
    }

    @Test
    void secondHelloReplaysStandingStateAndResetForgetsIt() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        TehoPlayer teho = server.teho(alex);
        Heard heard = new Heard();
        TehoApi.get().addListener(heard);
        teho.hud().sidebar(Sidebar.replace("Match").row(Sidebar.Row.of("kills", "Kills")).build());
        teho.hud().title(Title.of("Once").build());
        teho.world().hologram(Hologram.at("spawn", 0, 64, 0).lines("Spawn").build());
        teho.players().team(Team.builder("red").build());
        teho.keybinds().register("Game", List.of(Keybind.builder("ability", "Ability").build()));
        teho.camera().letterbox(true, 0.1, 0);
        teho.audio().play(Sound.vanilla("wind", "weather.rain").loop(true).build());
        teho.audio().play(Sound.vanilla("ding", "block.note_block.bell").build());
        teho.social().presence(Presence.builder("Skywars").build());
        teho.ui().open(Screen.panel("menu", "Menu").add(Node.text("status", "Old")).build());
        teho.ui().patch("menu", Node.text("status", "New"));

        // Taking the size before hello makes since() return only what the reconnect produced.
        int before = alex.received().size();
        alex.hello();
        // The replay opens with Welcome and then lists each standing part in this fixed order. The
        // one-off title and the bell sound are absent, and only the looping "wind" sound comes
        // back, as the next assertion checks.
        assertEquals(List.of("Welcome", "Hologram", "Team", "Keybinds", "Letterbox", "PlaySound", "Presence", "UiOpen",
                "SidebarSet"), since(alex, before));
        assertEquals("wind", alex.last(dev.ixvavex.api.protocol.PlaySound.class).id);
        // The replayed screen already holds the patched text "New" rather than the original "Old".
        assertEquals("New", alex.last(UiOpen.class).nodes.get(0).text);
        // Heard was added after the join and still heard nothing, so a replay raises no listener
        // callback.
        assertEquals(List.of(), heard.lines);

        // Reset ends with Signal.RESET and drops the standing state, so the next hello is answered
        // by Welcome alone.
        teho.reset();
        assertEquals(Signal.RESET, alex.received().get(alex.received().size() - 1));
        before = alex.received().size();
        alex.hello();
        assertEquals(List.of("Welcome"), since(alex, before));
    }

    @Test
    void withheldCapabilitiesAreNeitherSentNorAwaited() throws Exception {
        // The JSON config turns off five features; the other tests pass null here.
        TestServer server = new TestServer(dir,
                "{\"features\": {\"hud\": false, \"world\": false, \"suspect\": false, \"info\": false, \"identity\": false}}");
        TehoClient alex = server.join("Alex");
        TehoPlayer teho = server.teho(alex);
        List<String> enabled = alex.last(Welcome.class).enabled;
        // Capability ids carry a version suffix such as "hud:1"; the supplier builds the failure
        // text only when the assertion fails.
        assertFalse(enabled.contains("hud:1") || enabled.contains("world:1") || enabled.contains("info:1"), enabled::toString);
        assertFalse(teho.supports("hud:1"));
        int before = alex.received().size();
        // Calls into a disabled part return false instead of throwing.
        assertFalse(teho.hud().title(Title.of("Hidden").build()));
        assertFalse(teho.world().hologram(Hologram.at("spawn", 0, 64, 0).build()));
        // Requests that await an answer complete exceptionally instead of timing out, so get with
        // a five-second limit throws ExecutionException and its cause names the player.
        ExecutionException info = assertThrows(ExecutionException.class,
                () -> teho.info().request("why", ClientInfo.Field.INPUT).get(5, TimeUnit.SECONDS));
        assertEquals("Alex's client cannot share client info", info.getCause().getMessage());
        assertThrows(ExecutionException.class, () -> teho.suspect().modList("check").get(5, TimeUnit.SECONDS));
        // Identity verification does not fail its future; it yields a Proof whose error() names
        // the missing capability.
        assertEquals("this client cannot provide assert:1", teho.verify().identity().get().error());
        // None of the calls above put any message on the wire.
        assertEquals(List.of(), since(alex, before));
        // A player whose client never registered teho:api is no Teho player.
        UUID steve = UUID.randomUUID();
        server.names.put(steve, "Steve");
        assertFalse(TehoApi.get().isTeho(steve));
    }

    @Test
    void clientInputCountsOnlyForWhatTheServerOffered() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        TehoPlayer teho = server.teho(alex);
        Heard heard = new Heard();
        TehoApi.get().addListener(heard);
        // The second listener answers every inspect with nothing, so an allowed inspect gives the
        // client an InspectCard titled "Nothing to show".
        TehoApi.get().addListener(new dev.ixvavex.api.TehoListener() {
            @Override public void onInspect(TehoPlayer staff, dev.ixvavex.api.staff.Target target,
                    dev.ixvavex.api.staff.InspectResponder responder) {
                responder.nothing();
            }
        });
        // The sign hologram is built without a click, and the only button is disabled.
        teho.world().hologram(Hologram.at("sign", 0, 64, 0).lines("Not clickable").build());
        teho.ui().open(Screen.modal("menu", "Menu").add(Node.button("off", "Off").disabled(true)).build());
        // Each act sends one client input, and none matches something offered here: no "ability"
        // keybind was registered, screen "other" was never opened, and no staff tool has been
        // granted yet.
        alex.act("click sign");
        alex.act("click unknown");
        alex.act("key ability press");
        alex.act("ui menu off click");
        alex.act("ui other off click");
        alex.act("inspect block 1 2 3");
        alex.act("action ban block 1 2 3");
        alex.act("tool xray on");
        assertEquals(List.of(), heard.lines);
        assertNull(alex.last(InspectCard.class));

        // Granted and accepted, the same input is heard.
        teho.staff().grant(StaffGrant.of(StaffTool.INSPECTOR, StaffTool.XRAY).build());
        alex.act("inspect block 1 2 3");
        assertEquals("Nothing to show", alex.last(InspectCard.class).title);
        alex.act("action ban block 1 2 3");
        alex.act("tool xray off");
        // Consent lists the lowercase tool names, while onStaffTool reports the enum names. The
        // inspect itself is handled by the other listener and adds no line, because Heard does not
        // override onInspect.
        assertEquals(List.of("consent Alex staff [xray, inspector] true", "tool Alex XRAY true", "tool Alex INSPECTOR true",
                "action Alex ban block 1 2 3", "tool Alex XRAY false"), heard.lines);
    }

    @Test
    void partLimitsRefuseWithoutChangingWhatIsReplayed() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        TehoPlayer teho = server.teho(alex);
        // Eight bars fill the HUD and a ninth new id throws IllegalStateException. A bar that
        // reuses an existing id replaces it and returns true.
        for (int i = 0; i < 8; i++) teho.hud().bar(Bar.builder("bar" + i, "Bar " + i, 0.5).build());
        assertThrows(IllegalStateException.class, () -> teho.hud().bar(Bar.builder("bar8", "One too many", 1).build()));
        assertTrue(teho.hud().bar(Bar.builder("bar0", "Replaced", 1).build()));

        // This valid registration comes first so the refused one can be shown to leave it in
        // place.
        teho.keybinds().register("Game", List.of(Keybind.builder("ability", "Ability").build()));
        List<Keybind> many = new ArrayList<>();
        // Thirty-three keybinds in one registration are refused with IllegalArgumentException, and
        // registered() still shows the earlier "ability".
        for (int i = 0; i < 33; i++) many.add(Keybind.builder("k" + i, "Key " + i).build());
        assertThrows(IllegalArgumentException.class, () -> teho.keybinds().register("Game", many));
        assertEquals("ability", teho.keybinds().registered().get(0).id());

        Sidebar.Builder full = Sidebar.replace("Full");
        // A replacing sidebar takes 32 rows; an update that would add a 33rd row throws.
        for (int i = 0; i < 32; i++) full.row(Sidebar.Row.of("row" + i, "Row " + i));
        teho.hud().sidebar(full.build());
        assertThrows(IllegalStateException.class,
                () -> teho.hud().sidebar(Sidebar.update().row(Sidebar.Row.of("row32", "Row 32")).build()));

        // The screen opens with 400 nodes; a patch adding "n400" would make 401 and throws.
        Node[] nodes = new Node[400];
        for (int i = 0; i < 400; i++) nodes[i] = Node.text("n" + i, "Node " + i);
        teho.ui().open(Screen.panel("big", "Big").add(nodes).build());
        assertThrows(IllegalStateException.class, () -> teho.ui().patch("big", Node.text("n400", "Node 400")));

        // The http link and the malformed sha1 fail argument checks, so nothing is stored and
        // neither appears in the replay.
        assertThrows(IllegalArgumentException.class, () -> teho.social().links(Map.of("Site", "http://example.net")));
        assertThrows(IllegalArgumentException.class,
                () -> teho.pack().hint("server", "https://example.net/pack.zip", "not a sha1", 0, false, ""));

        int before = alex.received().size();
        alex.hello();
        List<String> replay = since(alex, before);
        assertEquals(8, replay.stream().filter("Bar"::equals).count());
        // Filters every Bar received for "bar0" and keeps the latest with reduce, which is the
        // replayed copy.
        assertEquals("Replaced", alex.received(dev.ixvavex.api.protocol.Bar.class).stream()
                .filter(bar -> bar.id.equals("bar0")).reduce((first, last) -> last).orElseThrow().text);
        assertEquals(32, alex.last(SidebarSet.class).rows.size());
        assertEquals(400, alex.last(UiOpen.class).nodes.size());
        assertFalse(replay.contains("ServerLinks") || replay.contains("PackHint"), replay::toString);
    }
}
