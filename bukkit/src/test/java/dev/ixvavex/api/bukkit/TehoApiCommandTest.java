/*
 * Drives /tehoapi on a TestPaper server and checks the replies the sender sees and the frames that
 * reach each Teho client. Each test starts a fresh TestPaper in its temporary directory, joins
 * players, and runs lines through console or as, which return only the lines that one dispatch
 * produced. paper.join gives a player a registered Teho client, while server.join adds a plain
 * player the plugin does not count. Frames are read back with last, the newest of a type, or
 * received, the full ordered list.
 */
package dev.ixvavex.api.bukkit;

import dev.ixvavex.api.protocol.Cooldown;
import dev.ixvavex.api.protocol.ModuleRules;
import dev.ixvavex.api.protocol.NpcLook;
import dev.ixvavex.api.protocol.Notify;
import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.StaffGrant;
import dev.ixvavex.api.protocol.StaffRevoke;
import dev.ixvavex.api.protocol.Timer;
import dev.ixvavex.api.protocol.TimerRemove;
import dev.ixvavex.api.protocol.Title;
import dev.ixvavex.api.protocol.WaypointRemove;
import dev.ixvavex.api.protocol.WaypointSet;
import dev.ixvavex.stub.backend.TehoBackend;
import dev.ixvavex.stub.bukkit.StubPlayer;
import dev.ixvavex.stub.client.TehoClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /tehoapi as the stand-in server routes it from plugin.yml, read at the players' clients. */
class TehoApiCommandTest {
    /**
     * JUnit gives each test its own empty directory, and TestPaper keeps the server and the
     * plugin's config.yml under it, so a config written by one test never reaches another.
     */
    @TempDir Path dir;

    @Test
    void notifyReachesEveryTehoPlayer() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            TehoClient alex = paper.join("Alex");
            // This player has no Teho client, so the wildcard notify below counts one recipient
            // out of two online players.
            paper.server.join("Bob");
            // The title argument's underscore becomes a space and the body's '&c' becomes the '§c'
            // colour code, as the Notify frame shows next.
            assertEquals(List.of("§bNotified 1 Teho player(s)"), paper.console("tehoapi notify * Server_restart &cin five minutes"));
            Notify notify = alex.last(Notify.class);
            assertEquals("Server restart|§cin five minutes", notify.title + "|" + notify.body);
            // Naming a player who lacks a Teho client is not an error; the count just comes out as
            // 0 and nothing is sent.
            assertEquals(List.of("§bNotified 0 Teho player(s)"), paper.console("tehoapi notify Bob Hello"));
        }
    }

    @Test
    void onlyHoldersOfTheCommandPermissionRunIt() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            paper.join("Alex");
            // Without tehoapi.admin the player is refused with the needed node named; op(true)
            // then gives the permission, so the identical line succeeds.
            assertEquals(List.of("§cYou may not use /tehoapi (it needs tehoapi.admin)"), paper.as("Alex", "tehoapi notify * Hi"));
            paper.player("Alex").op(true);
            assertEquals(List.of("§bNotified 1 Teho player(s)"), paper.as("Alex", "tehoapi notify * Hi"));
            // Too few arguments: the usage from plugin.yml.
            assertEquals(List.of("/tehoapi <subcommand> ... (/tehoapi alone lists them)"), paper.console("tehoapi notify *"));
        }
    }

    @Test
    void listAndReload() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            paper.join("Alex");
            List<String> list = paper.console("tehoapi list");
            assertEquals("§bTeho players: 1", list.get(0));
            assertTrue(list.get(1).startsWith("§7 Alex teho-client 2.0.0"), list.get(1));
            Path config = dir.resolve("plugins/TehoAPI/config.yml");
            // Edits the copied config on disk so reload has a changed file to read; only the
            // reply's leading feature counts are asserted.
            Files.writeString(config, Files.readString(config).replace("  hud: true", "  hud: false"));
            String reloaded = paper.console("tehoapi reload").get(0);
            assertTrue(reloaded.startsWith("§bTehoAPI reloaded: [notify:1, waypoint:1, modules:1, staff:1, suspect:1,"), reloaded);
        }
    }

    @Test
    void waypointWhereThePlayerStandsAndUnwaypoint() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            TehoClient alex = paper.join("Alex");
            paper.player("Alex").op(true).teleport(new Location(paper.server.world(), 10.5, 70, -20.5));
            // The console has no position, so placing a waypoint from it is refused outright.
            assertEquals(List.of("§cRun it in game; the waypoint goes where you stand"), paper.console("tehoapi waypoint * camp"));
            assertEquals(List.of("§bWaypoint sent to 1 Teho player(s)"), paper.as("Alex", "tehoapi waypoint * camp Base camp"));
            WaypointSet set = alex.last(WaypointSet.class);
            // The id is camp and the remaining words form the name; the standing point 10.5, 70,
            // -20.5 becomes block coordinates 10, 70, -21, matching a floor rather than
            // truncation, in the overworld with focus on.
            assertEquals("camp Base camp 10 70 -21 overworld true", set.id + " " + set.name + " " + set.x + " " + set.y + " "
                    + set.z + " " + set.dimension + " " + set.focus);
            paper.console("tehoapi unwaypoint Alex camp");
            assertEquals("camp", alex.last(WaypointRemove.class).id);
            // The double wildcard clears every waypoint with a single WAYPOINT_CLEAR signal, which
            // must be the very last frame the client received.
            paper.console("tehoapi unwaypoint * *");
            assertEquals(Signal.WAYPOINT_CLEAR, alex.received().get(alex.received().size() - 1));
        }
    }

    @Test
    void staffGrantsAndRevokes() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            TehoClient sam = paper.join("Sam");
            assertEquals(List.of("§cUnknown tool telepathy"), paper.console("tehoapi staff Sam xray telepathy"));
            assertNull(sam.last(StaffGrant.class));
            // Tools given as tracers then xray come back as XRAY then TRACERS, in the reply and in
            // the frame, so the granted order does not follow the argument order.
            assertEquals(List.of("§bGranted [XRAY, TRACERS] to 1 Teho player(s); they must accept"), paper.console("tehoapi staff Sam tracers xray"));
            assertEquals(List.of("xray", "tracers"), sam.last(StaffGrant.class).tools);
            assertEquals("Granted by CONSOLE", sam.last(StaffGrant.class).reason);
            paper.console("tehoapi staff Sam all");
            // The word all expands to 17 tools in a single grant.
            assertEquals(17, sam.last(StaffGrant.class).tools.size());
            assertEquals(List.of("§bRevoked staff tools from 1 player(s)"), paper.console("tehoapi staff Sam off"));
            // Turning staff off sends a StaffRevoke with an empty tool list, not one naming each
            // tool.
            assertEquals(List.of(), sam.last(StaffRevoke.class).tools);
        }
    }

    @Test
    void rulesCooldownsAndTimers() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            TehoClient alex = paper.join("Alex");
            assertEquals(List.of("§bRules sent to 1 Teho player(s)"), paper.console("tehoapi rules * competitive hud minimap"));
            ModuleRules rules = alex.last(ModuleRules.class);
            assertEquals("true [hud, minimap]", rules.competitive + " " + rules.allowed);
            paper.console("tehoapi rules Alex disable zoom");
            assertEquals(List.of("zoom"), alex.last(ModuleRules.class).disabled);
            paper.console("tehoapi rules * clear");
            assertFalse(alex.last(ModuleRules.class).competitive);
            // An unknown rules mode falls back to the usage line rather than an error of its own.
            assertEquals(List.of("/tehoapi <subcommand> ... (/tehoapi alone lists them)"), paper.console("tehoapi rules * sideways"));

            paper.console("tehoapi cooldown * ender_pearl 1.5 minecraft:ender_pearl");
            Cooldown cooldown = alex.last(Cooldown.class);
            // Duration is in seconds, so 1.5 becomes 1500 ms; the label is the id with underscores
            // turned to spaces, and the trailing argument becomes the item.
            assertEquals("ender_pearl|ender pearl|minecraft:ender_pearl|1500", cooldown.id + "|" + cooldown.label + "|" + cooldown.item + "|" + cooldown.durationMs);
            paper.console("tehoapi cooldown * clear");
            assertEquals(Signal.COOLDOWN_CLEAR, alex.received().get(alex.received().size() - 1));

            paper.console("tehoapi timer * round 90 Round two");
            Timer timer = alex.last(Timer.class);
            assertEquals("round|Round two|90000", timer.id + "|" + timer.label + "|" + timer.millis);
            paper.console("tehoapi timer * lap stopwatch");
            // A stopwatch takes no seconds or label, so the label falls back to the id and millis
            // is 0, and its mode differs from the countdown above.
            assertEquals("lap|lap|0", alex.last(Timer.class).id + "|" + alex.last(Timer.class).label + "|" + alex.last(Timer.class).millis);
            assertTrue(alex.last(Timer.class).mode != timer.mode);
            paper.console("tehoapi timer * round off");
            assertEquals("round", alex.last(TimerRemove.class).id);
        }
    }

    @Test
    void npcCommandsFindTheNearestNpcAndStayBehindTheGrant() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            TehoClient alex = paper.join("Alex");
            paper.player("Alex").op(true);
            String refused = "§cNPC cosmetics need a Teho-approved private grant (private.grant in the config)";
            assertEquals(List.of("§cOnly a player can target the nearest NPC"), paper.console("tehoapi npc near look hat:crown"));
            assertEquals(List.of("§cNo player-model NPC within 10 blocks"), paper.as("Alex", "tehoapi npc near look hat:crown"));
            paper.server.join("Sam"); // a real player beside Alex is no NPC
            assertEquals(List.of("§cNo player-model NPC within 10 blocks"), paper.as("Alex", "tehoapi npc near look hat:crown"));
            StubPlayer guard = paper.server.npc("Guard", new Location(paper.server.world(), 4, 64, 4));
            // With an NPC found, the refusal moves from the range check to the private-grant
            // check, since the default config carries no grant.
            assertEquals(List.of(refused), paper.as("Alex", "tehoapi npc near look hat:crown"));
            assertEquals(List.of(refused), paper.console("tehoapi npc " + guard.getUniqueId() + " remove"));
            // An argument that is neither a UUID nor near gets its own error.
            assertEquals(List.of("§cGive the NPC's UUID or use near"), paper.console("tehoapi npc someone remove"));
            assertTrue(paper.console("tehoapi npc list").get(0).startsWith("§bTeho NPCs: 0 dressed"));
            assertTrue(alex.received(NpcLook.class).isEmpty());
        }
    }

    @Test
    void otherSubcommandsFallThroughToTheFeatureCommand() throws Exception {
        TehoBackend backend = TehoBackend.start(0);
        try (TestPaper paper = new TestPaper(dir, "backend: {url: '" + backend.url() + "'}\n")) {
            paper.tokens = backend::issue;
            TehoClient alex = paper.join("Alex");
            paper.console("tehoapi verify Alex");
            // verify answers after the command returns, so the test polls up to 200 times 10 ms,
            // about 2 seconds, until the console has a line.
            for (int i = 0; i < 200 && paper.server.console().messages().isEmpty(); i++) Thread.sleep(10);
            assertTrue(paper.server.console().messages().get(0).startsWith("§bAlex§7 identity: Proof{IDENTITY, valid"),
                    paper.server.console().messages().toString());
            // debug turns on frame logging, which is why the next title shows up in the server log
            // as an outgoing Title frame.
            assertEquals(List.of("§bFrame logging on"), paper.console("tehoapi debug"));
            paper.console("tehoapi title * Round two | Fight");
            assertTrue(paper.server.log().stream().anyMatch(line -> line.startsWith("[TehoAPI] -> Alex Title{title=Round two, subtitle=Fight,")));
            assertEquals(List.of("§btitle§7 sent to 1/1 Teho players"), paper.console("tehoapi title * Round two | Fight"));
            assertEquals("Round two|Fight", alex.last(Title.class).title + "|" + alex.last(Title.class).subtitle);
            List<String> help = paper.console("tehoapi sideways");
            assertEquals("§b/tehoapi list§7 | §breload", help.get(0));
            assertTrue(help.contains("§b/tehoapi verify <player>§7 | §bintegrity <player>§7 | §binfo <player>"), help.toString());
        } finally {
            // Stopped in finally so its port is freed even when an assertion fails.
            backend.stop();
        }
    }
}
