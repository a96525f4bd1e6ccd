/*
 * Runs the Bukkit staff kit end to end on a stub server: tehoapi subcommands aimed at a suspect,
 * the action wheel, inspector cards, staff action events and the combat overlay. Most tests first
 * call staff(), which makes Alex an op who accepted every tool, then join Sam as the suspect.
 * Commands run from the console or as Alex, and the tests check both the chat replies and the
 * packets each stub client got. WHEEL is the config text that the wheel and inspector tests load.
 */
package dev.ixvavex.api.bukkit;

import dev.ixvavex.api.bukkit.event.TehoInspectEvent;
import dev.ixvavex.api.bukkit.event.TehoStaffActionEvent;
import dev.ixvavex.api.protocol.ActionWheel;
import dev.ixvavex.api.protocol.Alert;
import dev.ixvavex.api.protocol.FreezeScreen;
import dev.ixvavex.api.protocol.Highlight;
import dev.ixvavex.api.protocol.InspectCard;
import dev.ixvavex.api.protocol.InspectRow;
import dev.ixvavex.api.protocol.LagMap;
import dev.ixvavex.api.protocol.Notify;
import dev.ixvavex.api.protocol.Spectate;
import dev.ixvavex.api.protocol.TargetStats;
import dev.ixvavex.api.protocol.Trail;
import dev.ixvavex.api.staff.Target;
import dev.ixvavex.stub.bukkit.StubInventory;
import dev.ixvavex.stub.bukkit.StubPlayer;
import dev.ixvavex.stub.client.TehoClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.inventory.ItemStack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Bukkit staff kit: commands on a suspect, the wheel, inspector cards, staff actions, combat overlay. */
class StaffKitTest {
    /**
     * Four entries with a separate job each: warn runs a command that fills {target} and {staff},
     * tp maps to the built-in teleport, and mark targets a block and fills {x},{y},{z}. broken has
     * a colour that cannot be parsed, so it is skipped at load with a warning and the wheel keeps
     * three actions. warn's command starts with a slash and mark's does not; both are expected to
     * run.
     */
    private static final String WHEEL = "staff:\n  action-wheel:\n    title: Mod tools\n    actions:\n"
            + "    - {id: warn, label: Warn, item: paper, target: player, color: '#FFAA00', command: '/tehoapi notify {target} Warned by_{staff}'}\n"
            + "    - {id: tp, label: Teleport, target: player, builtin: teleport}\n"
            + "    - {id: mark, target: block, command: 'tehoapi notify * Marked {x},{y},{z}'}\n"
            + "    - {id: broken, target: player, color: 'not a colour'}\n";

    @TempDir Path dir;

    /** Alex is staff with every tool accepted; Sam is the suspect. */
    private static TehoClient staff(TestPaper paper) {
        // Alex joins before the grant, so a client exists to accept the consent; the wheel tests
        // depend on that acceptance, since the wheel is sent on consent.
        TehoClient alex = paper.join("Alex");
        paper.player("Alex").op(true);
        paper.console("tehoapi staff Alex all");
        return alex;
    }

    /**
     * Flattens a card to "title [label=value, ...]" so a whole card can be checked as one string.
     */
    private static String rows(InspectCard card) {
        List<String> out = new ArrayList<>();
        for (InspectRow row : card.rows) out.add(row.label + "=" + row.value);
        return card.title + " " + out;
    }

    @Test
    void alertGoesToStaffWhoAcceptedAlerts() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            TehoClient alex = staff(paper);
            TehoClient sam = paper.join("Sam");
            // The word high gives severity 2, and the underscore in Speed_hack becomes a space in
            // the title. The remaining words become the body after Sam's name, and the location is
            // Sam's floored spawn point.
            paper.console("tehoapi alert Sam high Speed_hack flying fast");
            Alert alert = alex.last(Alert.class);
            assertEquals("Speed hack|Sam — flying fast|2|" + sam.id() + "|0 64 0 overworld", alert.title + "|" + alert.body + "|"
                    + alert.severity + "|" + alert.player + "|" + alert.x + " " + alert.y + " " + alert.z + " " + alert.dimension);
            paper.console("tehoapi alert Sam loud Reach");
            // loud is not a known level and falls back to severity 1.
            assertEquals(1, alex.last(Alert.class).severity); // unknown words are WARN
            // Sam is not staff, so the alert reaches only Alex.
            assertNull(sam.last(Alert.class));
            assertEquals(List.of("§cNo online player Nobody"), paper.console("tehoapi alert Nobody high X"));
        }
    }

    @Test
    void freezePinsTheSuspectUntilThawed() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            TehoClient sam = paper.join("Sam");
            StubPlayer player = paper.player("Sam");
            // freeze is a toggle: the first call freezes Sam and sends the screen, and the same
            // command later unfreezes.
            assertEquals(List.of("§bFroze Sam (Teho freeze screen shown)"), paper.console("tehoapi freeze Sam"));
            FreezeScreen screen = sam.last(FreezeScreen.class);
            assertEquals("true §bYou are frozen Do not log out. A staff member will speak to you.", screen.on + " " + screen.title + " " + screen.body);
            paper.server.move(player, new Location(paper.server.world(), 6, 64, 2, 90, 10));
            // The move to 6, 64, 2 with yaw 90 is pulled back to the block centre 0.5 64 0.5 but
            // keeps yaw 90, so a frozen player can turn but not walk.
            assertEquals("0.5 64.0 0.5 90.0", player.getLocation().getX() + " " + player.getLocation().getY() + " "
                    + player.getLocation().getZ() + " " + player.getLocation().getYaw());
            assertEquals(List.of("§bUnfroze Sam"), paper.console("tehoapi freeze Sam"));
            assertFalse(sam.last(FreezeScreen.class).on);
            assertEquals("§aYou are no longer frozen.", player.messages().get(player.messages().size() - 1));
            paper.server.move(player, new Location(paper.server.world(), 6, 64, 2));
            // After thawing, the same move goes through unchanged.
            assertEquals(6.0, player.getLocation().getX());

            // Without Teho the freeze still holds, and chat says why.
            StubPlayer bob = paper.server.join("Bob");
            // Bob has no Teho client, so the reply drops the freeze-screen note and a chat line
            // tells him instead; moving him is still blocked.
            assertEquals(List.of("§bFroze Bob"), paper.console("tehoapi freeze Bob"));
            assertEquals(List.of("§bYou are frozen§r Do not log out. A staff member will speak to you."), bob.messages());
            paper.server.move(bob, new Location(paper.server.world(), 3, 64, 3));
            assertEquals(0.5, bob.getLocation().getX());
            assertEquals(List.of("§cNo online player Nobody"), paper.console("tehoapi freeze Nobody"));
        }
    }

    @Test
    void screenshotIsSavedAndModcheckListsTheMods() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            paper.join("Sam");
            paper.server.join("Bob");
            List<String> replies = paper.console("tehoapi screenshot Sam");
            assertEquals("§bAsked Sam for a screenshot...", replies.get(0));
            String saved = replies.get(1);
            // The second reply carries the saved path under plugins/TehoAPI/screenshots, named
            // from Sam-. The test reads the file back and checks bytes 1 to 3 for the ASCII text
            // PNG from the PNG signature.
            assertTrue(saved.startsWith("§aScreenshot 320x180 saved to " + dir.resolve("plugins/TehoAPI/screenshots/Sam-")), saved);
            byte[] png = Files.readAllBytes(Path.of(saved.substring(saved.indexOf(" saved to ") + 10)));
            assertEquals("PNG", new String(png, 1, 3));
            assertEquals(List.of("§bSam mods (3): §7[teho 2.0.0, sodium 0.6.0, minimap 1.4.2]", "§bTeho modules on: §7[hud, waypoints, staff]"),
                    paper.console("tehoapi modcheck Sam"));
            // screenshot and modcheck both need a Teho client and refuse Bob the same way.
            assertEquals(List.of("§cBob is not on Teho"), paper.console("tehoapi screenshot Bob"));
            assertEquals(List.of("§cBob is not on Teho"), paper.console("tehoapi modcheck Bob"));
        }
    }

    @Test
    void lagmapTrailSpectateAndGlowShowOnTheStaffClient() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            TehoClient alex = staff(paper);
            TehoClient sam = paper.join("Sam");
            // x = 40 and z = 40..45 all fall in chunk 2, 2 (40 >> 4 = 2), and the chest at 41, 41
            // is in the same chunk. That gives one busy chunk holding 6 entities and 1 tile
            // entity.
            for (int i = 0; i < 6; i++) paper.server.spawn(EntityType.ZOMBIE, new Location(paper.server.world(), 40, 64, 40 + i));
            paper.server.world().place(41, 64, 41, Material.CHEST, new StubInventory(27));
            assertEquals(List.of("§bLag map: 1 busy chunks within 16 chunks"), paper.as("Alex", "tehoapi lagmap"));
            LagMap map = alex.last(LagMap.class);
            assertEquals("2 2 100 6 entities, 1 tile entities overworld", map.cells.get(0).chunkX + " " + map.cells.get(0).chunkZ + " "
                    + map.cells.get(0).score + " " + map.cells.get(0).label + " " + map.dimension);

            // Sam has not moved yet, so there is no history to send. After one move the reply is
            // empty, and the trail holds one floored point: 7.5 becomes 7 and -3.5 becomes -4.
            assertEquals(List.of("§cNo movement history for Sam"), paper.as("Alex", "tehoapi trail Sam"));
            paper.server.move(paper.player("Sam"), new Location(paper.server.world(), 7.5, 65, -3.5));
            assertEquals(List.of(), paper.as("Alex", "tehoapi trail Sam"));
            Trail trail = alex.last(Trail.class);
            assertEquals(sam.id() + " [7, 65, -4] Sam overworld", trail.player + " " + trail.points + " " + trail.label + " " + trail.dimension);

            paper.as("Alex", "tehoapi spectate Sam");
            assertEquals(sam.id() + " 6", alex.last(Spectate.class).player + " " + alex.last(Spectate.class).distance);
            paper.as("Alex", "tehoapi spectate off");
            // spectate off sends a Spectate with an empty player id rather than no packet.
            assertEquals("", alex.last(Spectate.class).player);

            paper.as("Alex", "tehoapi glow Sam Suspect one");
            Highlight glow = alex.last(Highlight.class);
            // The label is every word after the name, joined; tracer is true in the packet.
            assertEquals(sam.id() + " Suspect one " + 0xFFFF5555 + " true", glow.entity + " " + glow.label + " " + glow.color + " " + glow.tracer);
            // lagmap is refused from the console because it needs a Teho client to show on. Bob,
            // an op without Teho, is refused glow with a separate message.
            assertEquals(List.of("§cRun it in game; it shows on your Teho Client"), paper.console("tehoapi lagmap"));
            paper.server.join("Bob").op(true);
            assertEquals(List.of("§cYou are not on Teho"), paper.as("Bob", "tehoapi glow Sam"));
        }
    }

    @Test
    void theWheelIsSentOnConsentAndItsActionsRun() throws Exception {
        try (TestPaper paper = new TestPaper(dir, WHEEL)) {
            // The bad entry is reported while the config loads, before anyone joins.
            assertTrue(paper.server.log().stream().anyMatch(line -> line.startsWith("[TehoAPI] WARNING Ignoring action-wheel entry {id=broken")));
            TehoClient alex = staff(paper);
            TehoClient sam = paper.join("Sam");
            ActionWheel wheel = alex.last(ActionWheel.class);
            // Only three actions survive. The bare item paper gains the minecraft: prefix, and the
            // colour string '#FFAA00' arrives as an int.
            assertEquals("Mod tools 3 warn Warn minecraft:paper " + 0xFFAA00, wheel.title + " " + wheel.actions.size() + " "
                    + wheel.actions.get(0).id + " " + wheel.actions.get(0).label + " " + wheel.actions.get(0).item + " " + wheel.actions.get(0).color);

            // {target} fills in Sam and {staff} fills in Alex. The notify splits into title Warned
            // and body by_Alex, and the underscore is kept.
            alex.act("action warn player " + sam.id());
            assertEquals("Warned by_Alex", sam.last(Notify.class).title + " " + sam.last(Notify.class).body);
            alex.act("action mark block 1 2 3");
            // Target * reaches every Teho player, Alex included, and the block's coordinates fill
            // {x},{y},{z}.
            assertEquals("Marked 1,2,3", alex.last(Notify.class).title + " " + alex.last(Notify.class).body);
            alex.act("action warn block 1 2 3");
            // warn is declared for players, so picking it on a block is refused in chat.
            assertEquals("§cThat action needs a player target", paper.player("Alex").messages().get(paper.player("Alex").messages().size() - 1));
            paper.server.move(paper.player("Sam"), new Location(paper.server.world(), 30, 70, 30));
            alex.act("action tp player " + sam.id());
            assertEquals(30.0, paper.player("Alex").getLocation().getX());
            alex.act("action teleport block 5 60 5"); // a built-in picked by its own name
            // Block 5 60 5 lands Alex at 5.5 61.0 5.5: the block centre, one block up, standing on
            // top.
            assertEquals("5.5 61.0 5.5", paper.player("Alex").getLocation().getX() + " " + paper.player("Alex").getLocation().getY()
                    + " " + paper.player("Alex").getLocation().getZ());

            // Index 0 is the first warn; its target kind is PLAYER with Sam's uuid as id.
            TehoStaffActionEvent heard = paper.events(TehoStaffActionEvent.class).get(0);
            assertEquals("warn PLAYER " + sam.id(), heard.getAction() + " " + heard.getTarget().kind() + " " + heard.getTarget().id());
            paper.server.registerEvents(new Listener() {
                @EventHandler public void veto(TehoStaffActionEvent event) { event.setCancelled(true); }
            }, paper.plugin);
            int notes = sam.received(Notify.class).size();
            alex.act("action warn player " + sam.id());
            // With the vetoing listener in place, the warn command never runs, so Sam's notify
            // count stays the same.
            assertEquals(notes, sam.received(Notify.class).size());
        }
    }

    @Test
    void inspectorCardsComeFromListenersFirstThenTheBuiltIns() throws Exception {
        try (TestPaper paper = new TestPaper(dir, WHEEL)) {
            TehoClient alex = staff(paper);
            TehoClient sam = paper.join("Sam");
            alex.act("inspect player " + sam.id());
            InspectCard card = alex.last(InspectCard.class);
            assertTrue(rows(card).startsWith("Sam [Health=20.0 / 20.0, Game mode=survival, Location=world 0 64 0, Ping=0 ms, First joined="), rows(card));
            assertTrue(rows(card).endsWith(", Flying=no, Operator=no, Client=teho-client 2.0.0 (1.21.4)]"), rows(card));
            // A player card lists only the player-targeted wheel actions, warn then tp; mark
            // targets blocks.
            assertEquals("warn tp", card.actions.get(0).id + " " + card.actions.get(1).id);
            paper.console("tehoapi freeze Sam");
            alex.act("inspect player " + sam.id());
            // Once Sam is frozen, the card gains a Frozen=yes row at the end.
            assertTrue(rows(alex.last(InspectCard.class)).endsWith("Frozen=yes]"));

            StubInventory chest = new StubInventory(27).set(0, new ItemStack(Material.DIAMOND, 3)).set(5, new ItemStack(Material.STONE, 2));
            paper.server.world().place(3, 64, 3, Material.CHEST, chest);
            alex.act("inspect block 3 64 3");
            card = alex.last(InspectCard.class);
            // 3 diamonds plus 2 stone give 5 items in 2 slots. The block card's first action is
            // the teleport built-in.
            assertEquals("chest [Biome=plains, Light=15, Contents=5 items in 2 slots] teleport", rows(card) + " " + card.actions.get(0).id);

            String zombie = paper.server.spawn(EntityType.ZOMBIE, new Location(paper.server.world(), 2, 64, 9)).name("Walker").health(7).age(400)
                    .getUniqueId().toString();
            alex.act("inspect entity " + zombie);
            // An age of 400 ticks shows as 20 s, at 20 ticks per second; a custom name adds a Name
            // row.
            assertEquals("zombie [Location=world 2 64 9, Age=20 s, Health=7.0 / 20.0, Name=Walker]", rows(alex.last(InspectCard.class)));

            // A listener that replies takes precedence, so entity targets now get this card
            // instead of the built-in one. A card with no rows prints as "Quest giver []".
            paper.server.registerEvents(new Listener() {
                @EventHandler public void answer(TehoInspectEvent event) {
                    if (event.getTarget().kind() == Target.Kind.ENTITY) {
                        event.getResponder().reply(dev.ixvavex.api.staff.InspectCard.builder("Quest giver").build());
                    }
                }
            }, paper.plugin);
            alex.act("inspect entity " + zombie);
            assertEquals("Quest giver []", rows(alex.last(InspectCard.class)));
            // The inspect event's player is the staff member who inspected, not the target.
            assertSame(paper.player("Alex"), paper.events(TehoInspectEvent.class).get(0).getPlayer());
        }
    }

    @Test
    void combatOverlayCountsSwingsReachAndHits() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            TehoClient alex = staff(paper);
            TehoClient sam = paper.join("Sam");
            StubPlayer player = paper.player("Sam");
            for (int i = 0; i < 3; i++) paper.server.callEvent(new PlayerAnimationEvent(player));
            PlayerAnimationEvent cancelled = new PlayerAnimationEvent(player);
            cancelled.setCancelled(true);
            // Three swings count toward CPS, while the cancelled fourth does not, which gives
            // CPS=3.
            paper.server.callEvent(cancelled);
            // Sam, at 0.5 64 0.5 since the freeze test, hits a zombie 3 blocks away along x; the
            // overlay reports Reach=2.70 and Hits=1.
            paper.server.callEvent(new EntityDamageByEntityEvent(player,
                    paper.server.spawn(EntityType.ZOMBIE, new Location(paper.server.world(), 3.5, 64, 0.5))));
            // Stats go out after 20 ticks, only to staff, with a 2500 ms lifetime; Sam, the
            // suspect, receives none.
            paper.server.ticks(20);
            TargetStats stats = alex.last(TargetStats.class);
            List<String> rows = new ArrayList<>();
            for (InspectRow row : stats.rows) rows.add(row.label + "=" + row.value);
            assertEquals(sam.id() + " [CPS=3, Reach=2.70, Hits=1] 2500", stats.player + " " + rows + " " + stats.ttlMs);
            assertNull(sam.last(TargetStats.class));
        }
    }
}
