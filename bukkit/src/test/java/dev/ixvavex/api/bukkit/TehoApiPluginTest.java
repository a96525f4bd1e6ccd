/*
 * Loads the TehoAPI Bukkit plugin on a TestPaper server and checks its lifecycle: copying the
 * bundled config, greeting each joining client, applying config-driven frames once the player is
 * ready, warning on and skipping bad entries, and going silent after disable. Each test passes its
 * own YAML, or null for the bundled default, written before the plugin loads, then joins players
 * with permission nodes and reads frames from their clients and lines from the server log.
 */
package dev.ixvavex.api.bukkit;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.bukkit.event.TehoPlayerReadyEvent;
import dev.ixvavex.api.protocol.CombatRules;
import dev.ixvavex.api.protocol.ModuleRules;
import dev.ixvavex.api.protocol.Notify;
import dev.ixvavex.api.protocol.Presence;
import dev.ixvavex.api.protocol.ServerLinks;
import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.StaffGrant;
import dev.ixvavex.api.protocol.StaffRevoke;
import dev.ixvavex.api.protocol.Welcome;
import dev.ixvavex.stub.client.TehoClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The plugin's start, what it applies on ready, and its stop, on the stand-in Paper server. */
class TehoApiPluginTest {
    @TempDir Path dir;

    @Test
    void startGreetsTheClientAndDisableLetsGo() throws Exception {
        try (TestPaper paper = new TestPaper(dir, null)) {
            Path config = dir.resolve("plugins/TehoAPI/config.yml");
            // With no YAML given the plugin copies its bundled config.yml byte for byte.
            assertEquals(Files.readString(Path.of("target/classes/config.yml")), Files.readString(config));
            TehoClient alex = paper.join("Alex");
            assertSame(Signal.HELLO_REQUEST, alex.received().get(0));
            Welcome welcome = alex.welcome();
            // The default config enables 24 features, the same list the startup log line reports.
            assertEquals(24, welcome.enabled.size());
            assertEquals("A Minecraft Server", welcome.serverName);
            assertEquals(List.of(), alex.last(ModuleRules.class).disabled);
            TehoPlayerReadyEvent ready = paper.events(TehoPlayerReadyEvent.class).get(0);
            assertSame(paper.player("Alex"), ready.getPlayer());
            assertTrue(paper.server.log().contains("[TehoAPI] Teho Server API protocol 2 on teho:api, features " + welcome.enabled));

            // After disable the API is unregistered and a fresh hello, even given 40 ticks, draws
            // no reply.
            paper.server.disable(paper.plugin);
            assertFalse(TehoApi.find().isPresent());
            int before = alex.received().size();
            alex.hello();
            paper.server.ticks(40);
            assertEquals(before, alex.received().size());
        }
    }

    @Test
    void readyAppliesWelcomeRulesGrantsAndSettings() throws Exception {
        String yaml = "welcome: {enabled: true, title: '&bHi {player}', body: 'Have fun'}\n"
                + "staff:\n  radius: 64\n  xray-blocks: ['minecraft:ancient_debris #ff8800']\n"
                + "  grants:\n  - {permission: teho.mod, tools: [inspector, alerts]}\n  - {permission: teho.lead, tools: [xray]}\n"
                + "rules: {global: {disable: [minimap], reason: House rules}}\n"
                + "presence: {game: Survival, state: Lobby}\nlinks: {Discord: 'https://discord.gg/x', Shop: 'http://shop'}\n"
                + "combat: {legacy-pvp: true}\n";
        try (TestPaper paper = new TestPaper(dir, yaml)) {
            TehoClient alex = paper.join("Alex", "teho.mod", "teho.lead");
            TehoClient sam = paper.join("Sam");
            Notify welcome = alex.last(Notify.class);
            // {player} is filled in and '&b' becomes '§b'; with no duration configured the notify
            // lasts 8000 ms.
            assertEquals("tehoapi-welcome §bHi Alex Have fun 8000", welcome.id + " " + welcome.title + " " + welcome.body + " " + welcome.durationMs);
            // Global rules reach every player, not only those holding staff nodes.
            assertEquals(List.of("minimap"), sam.last(ModuleRules.class).disabled);
            assertEquals("House rules", sam.last(ModuleRules.class).reason);
            StaffGrant grant = alex.last(StaffGrant.class);
            // Both nodes' grants merge into one frame, with xray first even though its node is
            // listed second.
            assertEquals(List.of("xray", "inspector", "alerts"), grant.tools);
            assertEquals(64, grant.radius);
            // The colour after '#' is split off, leaving the plain block id.
            assertEquals("minecraft:ancient_debris", grant.xrayBlocks.get(0).id);
            // The second player holds no configured node, so no grant is sent.
            assertNull(sam.last(StaffGrant.class));
            assertEquals("Survival Lobby", sam.last(Presence.class).game + " " + sam.last(Presence.class).state);
            // Only one of the two links survives: the one not using https is dropped with the
            // warning below.
            assertEquals(1, sam.last(ServerLinks.class).links.size());
            assertTrue(paper.server.log().contains("[TehoAPI] WARNING Ignoring link Shop: links must be https"));
            // legacy-pvp in the config arrives as the legacySwing flag.
            assertTrue(sam.last(CombatRules.class).legacySwing);

            // A reload takes the grant back from a player who no longer holds a configured node.
            paper.player("Alex").permit("teho.mod", false).permit("teho.lead", false);
            paper.console("tehoapi reload");
            assertEquals(List.of(), alex.last(StaffRevoke.class).tools); // every tool
        }
    }

    @Test
    void badConfigEntriesAreWarnedAndSkipped() throws Exception {
        // Bad values sit beside good ones, so the test can show each bad one is skipped without
        // losing its neighbour.
        String yaml = "staff:\n  xray-blocks: ['minecraft:stone #zz']\n  grants:\n  - {permission: teho.mod, tools: [inspector, telepathy]}\n"
                + "rules: {global: {caps: [{module: zoom, key: fov, max: wide}, {module: zoom, key: level, value: 2}]}}\n"
                + "proxy: {secret: short}\nbackend: {url: 'ftp://x'}\n"
                + "staff-extra: 1\n";
        try (TestPaper paper = new TestPaper(dir, yaml)) {
            List<String> log = paper.server.log();
            for (String warning : List.of("Ignoring block or entity 'minecraft:stone #zz'", "Unknown staff tool 'telepathy' for teho.mod",
                    "Ignoring setting cap {module=zoom, key=fov, max=wide}", "Ignoring proxy.secret", "Ignoring backend.url")) {
                // Each warning is matched by prefix against the log, and a failure prints the
                // whole log.
                assertTrue(log.stream().anyMatch(line -> line.startsWith("[TehoAPI] WARNING " + warning)), warning + " in " + log);
            }
            // The unknown tool is dropped from the grant while inspector is still granted.
            assertEquals(List.of("inspector"), paper.join("Alex", "teho.mod").last(StaffGrant.class).tools);
        }
    }

    @Test
    void rulesFollowThePlayerFromWorldToWorld() throws Exception {
        // A per-world section adds to the global rules rather than replacing them.
        String yaml = "rules:\n  global: {disable: [minimap]}\n  worlds:\n    arena: {competitive: true, allow: [hud], reason: Ranked}\n";
        try (TestPaper paper = new TestPaper(dir, yaml)) {
            TehoClient alex = paper.join("Alex");
            World arena = paper.server.world("arena", World.Environment.NORMAL);
            paper.player("Alex").teleport(new Location(arena, 5, 70, 5));
            ModuleRules rules = alex.last(ModuleRules.class);
            // In the arena the player keeps the global minimap ban and gains the arena's
            // competitive flag, allowed hud and reason.
            assertEquals("[minimap] true [hud] Ranked", rules.disabled + " " + rules.competitive + " " + rules.allowed + " " + rules.reason);
            paper.player("Alex").teleport(new Location(paper.server.world(), 0, 64, 0));
            // Teleporting back resends rules without the arena's additions.
            assertFalse(alex.last(ModuleRules.class).competitive);
            assertEquals(List.of("minimap"), alex.last(ModuleRules.class).disabled);
        }
    }
}
