/*
 * Tests that drive the Velocity plugin through a simulated network of one proxy, backend servers
 * and Teho clients. Each test builds a Network in a fresh temporary directory, optionally with
 * config text, then joins players onto the lobby backend. The assertions check the frames each
 * client received, the events the proxy fired, the calls the lobby backend logged and the messages
 * shown on the console. Most tests close the Network with try-with-resources, so the plugin is
 * stopped after each one.
 */
package dev.ixvavex.api.velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velocitypowered.api.event.connection.PluginMessageEvent;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.notify.Notification;
import dev.ixvavex.api.protocol.Notify;
import dev.ixvavex.api.protocol.Presence;
import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.StaffGrant;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.velocity.event.IxvaVexEvent;
import dev.ixvavex.api.velocity.event.TehoConsentEvent;
import dev.ixvavex.api.velocity.event.TehoPlayerReadyEvent;
import dev.ixvavex.api.velocity.event.TehoStaffToolEvent;
import dev.ixvavex.stub.client.TehoClient;
import dev.ixvavex.stub.velocity.ProxyPlayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VelocityPluginTest {

    /** A welcome toast, a staff grant by permission and a presence, applied on ready. */
    static final String PRESETS = "welcome:\n  enabled: true\n  title: \"Hi {player}\"\n"
            + "staff:\n  grants:\n    - permission: teho.staff\n      tools: [xray]\n"
            + "presence:\n  game: Skyblock\n";

    /**
     * JUnit makes a new directory for each test, so every Network gets its own plugin data
     * directory and config.yml.
     */
    @TempDir
    Path dir;

    @Test
    void startCopiesTheConfigRegistersChannelsAndCommandThenStops() throws Exception {
        // Passing null config text leaves the bundled default in place, and the next two lines
        // check that it was copied byte for byte.
        Network net = new Network(dir, null);
        Path config = net.proxy.dataDirectory("teho-api").resolve("config.yml");
        assertEquals(Network.resource("/config.yml"), Files.readString(config));
        ProxyPlayer alex = net.join("Alex", net.lobby);
        assertTrue(VelocityTeho.isTeho(alex));
        assertTrue(net.proxy.dispatch(net.proxy.console(), "tehoapi list"));
        // The Network is closed by hand, not with try-with-resources, so that the assertion after
        // it can see that stopping the plugin removed the registered TehoApi.
        net.close();
        assertFalse(TehoApi.find().isPresent());
    }

    @Test
    void answersAHelloWithWelcomeReadyEventAndPresets() throws Exception {
        try (Network net = new Network(dir, PRESETS)) {
            // The strings after the backend are the player's permissions, and teho.staff matches
            // the permission grant in PRESETS.
            TehoClient client = net.join("Alex", net.lobby, "teho.staff").client();
            assertEquals(Signal.HELLO_REQUEST, client.received().get(0));
            // The welcome's enabled list reports one staff grant from PRESETS as "staff:1".
            assertTrue(client.welcome().enabled.contains("staff:1"));
            assertEquals("Alex", net.events(TehoPlayerReadyEvent.class).get(0).getPlayer().getUsername());
            // The {player} placeholder is replaced by the username, so "Hi {player}" becomes "Hi
            // Alex".
            assertEquals("Hi Alex", client.last(Notify.class).title);
            assertEquals(List.of("xray"), client.last(StaffGrant.class).tools);
            assertEquals("Skyblock", client.last(Presence.class).game);
        }
    }

    @Test
    void handsTheSessionOffToTheBackendAndRelaysClientFrames() throws Exception {
        try (Network net = new Network(dir, "")) {
            ProxyPlayer alex = net.join("Alex", net.lobby);
            UUID id = alex.getUniqueId();
            // The session id the client was welcomed with must equal the one the lobby backend
            // holds, which shows the proxy handed the session over.
            assertEquals(alex.client().welcome().session, net.lobby.host.core().session(id).orElseThrow().session());
            assertEquals(List.of("ready Alex"), net.lobby.calls);
            alex.client().act("event door open yes");
            assertTrue(net.lobby.calls.contains("event door open yes"));

            // A second backend given Network.SECRET, so a handoff to it can succeed, unlike the
            // short secret in handoffNeedsAStrongSecret.
            Network.Backend hub = net.new Backend("hub", Network.SECRET);
            net.proxy.connect(alex, hub.server);
            // Switching servers sends the client a RESET, and the session then exists only on the
            // new backend.
            assertEquals(Signal.RESET, alex.client().last(Signal.class));
            assertTrue(hub.host.core().session(id).isPresent());
            assertFalse(net.lobby.host.core().session(id).isPresent());
            hub.host.stop();
        }
    }

    @Test
    void passesBackendFramesToTheClient() throws Exception {
        try (Network net = new Network(dir, PRESETS)) {
            ProxyPlayer alex = net.join("Alex", net.lobby, "teho.staff");
            net.lobby.host.core().player(alex.getUniqueId()).orElseThrow()
                    .notify(Notification.builder("lobby").title("From the lobby").build());
            assertEquals("From the lobby", alex.client().last(Notify.class).title);

            // A reset from the backend makes the proxy send its own state again.
            int grants = alex.client().received(StaffGrant.class).size();
            net.lobby.host.core().refresh(alex.getUniqueId());
            // Advancing the proxy by 100 ticks lets any delayed work after the reset run before
            // the grant frames are counted.
            net.proxy.tick(100);
            // Exactly one new StaffGrant is expected, which is the proxy's own state being sent
            // again.
            assertEquals(grants + 1, alex.client().received(StaffGrant.class).size());
        }
    }

    @Test
    void neverForwardsTehoProxyFromEitherSide() throws Exception {
        try (Network net = new Network(dir, "")) {
            ProxyPlayer alex = net.join("Alex", net.lobby);
            // The backend log size is taken first, so the next check shows that the client frame
            // on teho:proxy added nothing to it.
            int reached = net.lobby.log.size();
            net.proxy.fromClient(alex, "teho:proxy", new byte[] {1, 2});
            assertEquals(reached, net.lobby.log.size());
            net.lobby.server.send(alex.getUniqueId(), "teho:proxy", new byte[] {1, 2});
            // The last plugin message event is the one the backend just sent, and its denied
            // result means the proxy did not pass it to the client.
            PluginMessageEvent last = net.events(PluginMessageEvent.class).get(net.events(PluginMessageEvent.class).size() - 1);
            assertEquals("teho:proxy", last.getIdentifier().getId());
            assertFalse(last.getResult().isAllowed());
        }
    }

    @Test
    void runsTehoapiForConsoleAndPermittedPlayers() throws Exception {
        try (Network net = new Network(dir, "")) {
            // Alex has both the admin and the staff permission, while Bob has none.
            ProxyPlayer alex = net.join("Alex", net.lobby, "tehoapi.admin", "teho.staff");
            ProxyPlayer bob = net.join("Bob", net.lobby);
            // Without tehoapi.admin the command is refused and suggestions are empty.
            assertFalse(net.proxy.dispatch(bob, "tehoapi list"));
            assertEquals(List.of(), net.proxy.suggest(bob, "tehoapi "));

            // The first word after the target name becomes the title, so "Hello there" gives the
            // title "Hello".
            assertTrue(net.proxy.dispatch(alex, "tehoapi notify Bob Hello there"));
            assertEquals("Hello", bob.client().last(Notify.class).title);
            net.proxy.dispatch(net.proxy.console(), "tehoapi list");
            assertTrue(net.shown("[console] Teho players: 2"));
            // Only subcommands starting with "n" are suggested, in this order.
            assertEquals(List.of("notify", "npc"), net.proxy.suggest(net.proxy.console(), "tehoapi n"));
            assertEquals(List.of("Bob"), net.proxy.suggest(alex, "tehoapi notify B"));

            Path config = net.proxy.dataDirectory("teho-api").resolve("config.yml");
            // Appending "hud: false" and the presets before reloading means hud is missing from
            // the enabled list that the reload reports.
            Files.writeString(config, Files.readString(config) + "features:\n  hud: false\n" + PRESETS);
            net.proxy.dispatch(net.proxy.console(), "tehoapi reload");
            // The expected text has no closing bracket, so it checks only the start of the reload
            // message.
            assertTrue(net.shown("[console] TehoAPI reloaded: [notify:1, waypoint:1, modules:1, staff:1, suspect:1"));
            assertEquals(List.of("xray"), alex.client().last(StaffGrant.class).tools);
            // Bob lacks teho.staff, so the reloaded grant reaches Alex only.
            assertNull(bob.client().last(StaffGrant.class));
        }
    }

    @Test
    void firesConsentStaffToolAndClientEvents() throws Exception {
        try (Network net = new Network(dir, PRESETS)) {
            ProxyPlayer alex = net.join("Alex", net.lobby, "teho.staff");
            // Joining with teho.staff under PRESETS fires one consent event for "xray" and one
            // staff tool event that turns XRAY on.
            TehoConsentEvent consent = net.events(TehoConsentEvent.class).get(0);
            assertTrue(consent.isGranted());
            assertEquals(List.of("xray"), consent.getItems());
            TehoStaffToolEvent tool = net.events(TehoStaffToolEvent.class).get(0);
            assertEquals(StaffTool.XRAY, tool.getTool());
            assertTrue(tool.isActive());

            alex.client().act("event door open yes");
            IxvaVexEvent event = net.events(IxvaVexEvent.class).get(0);
            // The client action "event door open yes" is split into kind "door", target "open" and
            // value "yes".
            assertEquals("door open yes", event.getKind() + " " + event.getTarget() + " " + event.getValue());
            assertEquals(alex, event.getPlayer());
        }
    }

    @Test
    void disconnectEndsTheSessionOnProxyAndBackend() throws Exception {
        try (Network net = new Network(dir, "")) {
            ProxyPlayer alex = net.join("Alex", net.lobby);
            net.proxy.disconnect(alex);
            // One disconnect clears both the proxy's Teho state and the lobby backend's session.
            assertFalse(VelocityTeho.isTeho(alex));
            assertFalse(net.lobby.host.core().session(alex.getUniqueId()).isPresent());
        }
    }

    @Test
    void velocityTehoFindsTehoPlayersOnly() throws Exception {
        try (Network net = new Network(dir, "")) {
            ProxyPlayer alex = net.join("Alex", net.lobby);
            // A player joined as "-Steve" is not seen as a Teho client, as the assertions below
            // show.
            ProxyPlayer steve = net.join("-Steve", net.lobby);
            assertEquals("Alex", VelocityTeho.player(alex).orElseThrow().name());
            assertTrue(VelocityTeho.isTeho(alex));
            assertFalse(VelocityTeho.isTeho(steve));
            // A null player gives an empty result and does not throw.
            assertFalse(VelocityTeho.player(null).isPresent());
        }
    }

    @Test
    void handoffNeedsAStrongSecret() throws Exception {
        // With a secret this short the proxy logs a warning and skips the handoff, but the client
        // is still welcomed directly.
        try (Network net = new Network(dir, "proxy:\n  secret: short\n")) {
            ProxyPlayer alex = net.join("Alex", net.lobby);
            assertTrue(net.shown("WARN Ignoring proxy.secret"));
            assertNotNull(alex.client().welcome());
            assertFalse(net.lobby.log.contains("teho:proxy"));
            assertFalse(net.lobby.host.core().session(alex.getUniqueId()).isPresent());
        }
    }

    @Test
    void anUnreadableConfigFallsBackToDefaults() throws Exception {
        // Malformed YAML is reported and the defaults are used, which also reports the unset proxy
        // secret, and players are still welcomed.
        try (Network net = new Network(dir, "rules: [unclosed\n")) {
            assertTrue(net.shown("WARN Could not read"));
            assertTrue(net.shown("proxy.secret is not set"));
            assertNotNull(net.join("Alex", net.lobby).client().welcome());
        }
    }
}
