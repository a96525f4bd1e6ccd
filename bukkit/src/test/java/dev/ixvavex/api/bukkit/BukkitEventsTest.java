/*
 * Runs a stub Paper server with stub Teho clients, then checks what client actions and server
 * events turn into: Bukkit events, protocol packets and console log lines. Each block opens a
 * TestPaper rooted in a temp folder, with optional config text. It joins players, plays client
 * input through act strings, and reads results back through paper.events or the client's last
 * packet of a type. The try-with-resources shuts each server down, so a second TestPaper in the
 * same test starts from scratch.
 */
package dev.ixvavex.api.bukkit;

import dev.ixvavex.api.bukkit.event.IxvaVexEvent;
import dev.ixvavex.api.bukkit.event.TehoConsentEvent;
import dev.ixvavex.api.bukkit.event.TehoKeyEvent;
import dev.ixvavex.api.bukkit.event.TehoStaffToolEvent;
import dev.ixvavex.api.bukkit.event.TehoUiEvent;
import dev.ixvavex.api.keybind.Keybind;
import dev.ixvavex.api.protocol.WaypointSet;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.ui.Node;
import dev.ixvavex.api.ui.Screen;
import dev.ixvavex.api.ui.UiInteraction;
import dev.ixvavex.api.waypoint.Waypoint;
import dev.ixvavex.api.world.Hologram;
import dev.ixvavex.stub.client.TehoClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.PlayerDeathEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the client causes, as Bukkit events; the death waypoint; the BukkitTeho helpers. */
class BukkitEventsTest {
    /**
     * JUnit gives each test a fresh directory; every TestPaper here uses it, or a sub-folder of
     * it, as the server root.
     */
    @TempDir Path dir;

    @Test
    void deathLeavesAWaypointWhenConfigured() throws Exception {
        // The config text turns the death waypoint on; the second block passes null in a separate
        // sub-folder, so it runs on defaults.
        try (TestPaper paper = new TestPaper(dir, "death-waypoint: true\n")) {
            TehoClient alex = paper.join("Alex");
            World nether = paper.server.world("world_nether", World.Environment.NETHER);
            paper.player("Alex").teleport(new Location(nether, 100.7, 70, -50.2));
            paper.server.callEvent(new PlayerDeathEvent(paper.player("Alex")));
            WaypointSet set = alex.last(WaypointSet.class);
            // Position 100.7, 70, -50.2 is expected as 100 70 -51, so coordinates are floored
            // (-50.2 goes down to -51, not up to -50). A NETHER world is reported as the_nether
            // whatever its name. The colour is written as an int literal so it matches the
            // packet's int field.
            assertEquals("tehoapi-death Last death 100 70 -51 the_nether " + 0xFF5555 + " true", set.id + " " + set.name + " " + set.x + " "
                    + set.y + " " + set.z + " " + set.dimension + " " + set.color + " " + set.focus);
        }
        try (TestPaper paper = new TestPaper(dir.resolve("off"), null)) {
            TehoClient alex = paper.join("Alex");
            paper.server.callEvent(new PlayerDeathEvent(paper.player("Alex")));
            // With defaults no WaypointSet is ever sent, so the client has none to return.
            assertNull(alex.last(WaypointSet.class));
        }
    }

    @Test
    void consentAndStaffToolsBecomeEvents() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            TehoClient alex = paper.join("Alex");
            paper.console("tehoapi staff Alex inspector xray");
            TehoConsentEvent consent = paper.events(TehoConsentEvent.class).get(0);
            // The grant names inspector before xray, but the event lists xray first, so the
            // expected string follows the event's order, not the command's.
            assertEquals("staff [xray, inspector] true", consent.getScope() + " " + consent.getItems() + " " + consent.isGranted());
            assertTrue(paper.server.log().contains("[TehoAPI] Alex accepted staff [xray, inspector]"));
            alex.act("tool inspector off");
            alex.act("tool freecam on"); // not granted: no event
            List<TehoStaffToolEvent> tools = paper.events(TehoStaffToolEvent.class);
            // get(0) is XRAY, so the grant itself fires tool events ahead of the inspector-off
            // act, which lands last at index 2; freecam was never granted and adds none, giving
            // three.
            assertEquals(3, tools.size());
            assertEquals("INSPECTOR false", tools.get(2).getTool() + " " + tools.get(2).isActive());
            assertSame(StaffTool.XRAY, tools.get(0).getTool());
        }
    }

    @Test
    void keysUiAndClientEventsBecomeEvents() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            TehoClient alex = paper.join("Alex");
            paper.teho("Alex").keybinds().register("game", List.of(Keybind.builder("dash", "Dash").key('R').build()));
            alex.act("key dash press");
            // jump was never registered through keybinds(), so only the two dash acts become
            // events; the release carries its held time of 350 ms.
            alex.act("key jump press"); // not registered here
            alex.act("key dash release 350");
            List<TehoKeyEvent> keys = paper.events(TehoKeyEvent.class);
            assertEquals(2, keys.size());
            assertEquals("dash false 350", keys.get(1).getKeybind() + " " + keys.get(1).isPressed() + " " + keys.get(1).getHeldMs());

            paper.teho("Alex").ui().open(Screen.modal("menu", "Menu").add(Node.button("ok", "OK")).build());
            alex.act("ui menu ok click");
            // No node gone exists on screen menu, so the second click is dropped and the count
            // stays at one.
            alex.act("ui menu gone click"); // no such node
            UiInteraction interaction = paper.events(TehoUiEvent.class).get(0).getInteraction();
            assertEquals("menu ok CLICK", interaction.screen() + " " + interaction.node() + " " + interaction.action());
            assertEquals(1, paper.events(TehoUiEvent.class).size());

            paper.teho("Alex").world().hologram(Hologram.at("sign", 0, 66, 3).lines("Vote").clickable(true).build());
            alex.act("click sign");
            // nowhere matches no hologram and yields no event, leaving two. The hologram click has
            // an empty value, hence the trailing space in the expected string.
            alex.act("click nowhere");
            alex.act("event vote map_2 yes");
            List<IxvaVexEvent> events = paper.events(IxvaVexEvent.class);
            assertEquals(2, events.size());
            assertEquals("hologram.click sign ", events.get(0).getKind() + " " + events.get(0).getTarget() + " " + events.get(0).getValue());
            assertEquals("vote map_2 yes", events.get(1).getKind() + " " + events.get(1).getTarget() + " " + events.get(1).getValue());
            assertSame(paper.player("Alex"), events.get(1).getPlayer());
        }
    }

    @Test
    void bukkitTehoHelpers() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            paper.join("Alex");
            // Bob joins on the server alone, with no Teho client, so BukkitTeho does not count him
            // as Teho.
            paper.server.join("Bob");
            assertSame(paper.teho("Alex"), BukkitTeho.player(paper.player("Alex")).orElseThrow());
            assertTrue(BukkitTeho.isTeho(paper.player("Alex")));
            assertFalse(BukkitTeho.isTeho(paper.player("Bob")));
            assertFalse(BukkitTeho.player(null).isPresent());
            Waypoint waypoint = BukkitTeho.waypoint("gate", new Location(paper.server.world("end", World.Environment.THE_END), -0.5, 50, 7.9)).build();
            // -0.5 becomes -1 and 7.9 becomes 7, so the builder floors the location; the THE_END
            // environment gives the_end even though the world is named end.
            assertEquals("gate -1 50 7 the_end", waypoint.id() + " " + waypoint.x() + " " + waypoint.y() + " " + waypoint.z() + " " + waypoint.dimension());
            assertEquals("the_nether", BukkitTeho.dimensionOf(paper.server.world("caves", World.Environment.NETHER)));
            // A CUSTOM environment falls back to overworld, and a null world gives an empty string
            // instead of throwing.
            assertEquals("overworld", BukkitTeho.dimensionOf(paper.server.world("custom", World.Environment.CUSTOM)));
            assertEquals("", BukkitTeho.dimensionOf(null));
        }
    }
}
