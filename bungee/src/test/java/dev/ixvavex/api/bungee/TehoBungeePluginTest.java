/*
 * Runs the TehoAPI BungeeCord plugin in a ProxyNetwork, a proxy loading the plugin jar with a
 * lobby backend on ServerHost, and checks what the proxy does: config copy, channel and command
 * registration, the hello and welcome handshake, sealed session handoff to backends over
 * teho:proxy, frame relaying both ways, events and teardown. Each test builds its own network in
 * the temporary directory, choosing the proxy config and the lobby's secret, and the @AfterEach
 * method stops it. Time moves only through proxy.advance, so grace periods and delayed re-sends
 * are checked to the millisecond.
 */
package dev.ixvavex.api.bungee;

import static dev.ixvavex.api.bungee.ProxyNetwork.SECRET;
import static dev.ixvavex.api.bungee.ProxyNetwork.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.notify.Notification;
import dev.ixvavex.api.protocol.CombatRules;
import dev.ixvavex.api.protocol.Notify;
import dev.ixvavex.api.protocol.Presence;
import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.StaffGrant;
import dev.ixvavex.api.protocol.TehoProtocol;
import dev.ixvavex.api.protocol.Welcome;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.stub.bungee.BungeePlayer;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TehoBungeePluginTest {
  /**
   * SIGNED gives the proxy the same secret the tests pass to the lobby, so the lobby accepts the
   * proxy's handoffs; STAFF adds a grant of xray and fullbright to holders of teho.staff.
   */
  private static final String SIGNED = "proxy:\n  secret: \"" + SECRET + "\"\n";
  private static final String STAFF = SIGNED + "staff:\n  grants:\n    - permission: teho.staff\n      tools: [xray, fullbright]\n";

  @TempDir Path dir;
  private ProxyNetwork network;

  @AfterEach void stop() {
    network.stop();
  }

  @Test void startCopiesTheConfigRegistersChannelsAndCommandAndDisableUnregisters() throws Exception {
    network = new ProxyNetwork(dir, null, null);
    Path bundled = Path.of(System.getProperty("plugin.classes"), "config.yml");
    assertEquals(Files.readString(bundled), Files.readString(dir.resolve("plugins/TehoAPI/config.yml")));
    assertEquals(List.of("teho:api", "teho:proxy"), List.copyOf(network.proxy.getChannels()));
    assertTrue(network.proxy.getPluginManager().isExecutableCommand("tehoapi", network.proxy.getConsole()));
    assertTrue(network.log.stream().anyMatch(line -> line.contains("proxy.secret is not set")));
    // TehoApi hands out the proxy plugin's core, not the lobby host's.
    assertNotSame(network.lobby.host.core(), TehoApi.get());

    // Stopping the proxy disables the plugin, which unregisters both channels and clears the API.
    network.proxy.stop();
    assertTrue(network.proxy.getChannels().isEmpty());
    assertTrue(TehoApi.find().isEmpty());
  }

  @Test void helloIsWelcomedThenReadyFiresAfterThePresetsAndDefaults() throws Exception {
    network = new ProxyNetwork(dir, "server-name: Network\nwelcome: {enabled: true, title: 'Hi {player}'}\n"
        + "presence: {game: Skyblock}\ncombat: {legacy-pvp: true}\n", null);
    BungeePlayer alex = network.join("Alex");

    assertEquals(Signal.HELLO_REQUEST, alex.client().received().get(0));
    assertEquals("Network", alex.client().welcome().serverName);
    assertEquals("Hi Alex", alex.client().last(Notify.class).title);
    assertEquals("Skyblock", alex.client().last(Presence.class).game);
    assertTrue(alex.client().last(CombatRules.class).legacySwing);
    // Proxy events are looked up by simple class name and their getters called reflectively
    // through ProxyNetwork.get.
    Object ready = network.events("TehoPlayerReadyEvent").get(0);
    assertEquals(alex.proxied(), get(ready, "getPlayer"));
    assertEquals(alex.id(), ((TehoPlayer) get(ready, "getTehoPlayer")).uniqueId());
  }

  @Test void handoffIsSealedToTheBackendAndLaterFramesAreRelayedThere() throws Exception {
    network = new ProxyNetwork(dir, SIGNED, SECRET);
    BungeePlayer alex = network.join("Alex");

    long session = alex.client().welcome().session;
    // The session number in the client's welcome is the one the lobby's ServerHost now holds, so
    // the handoff carried it.
    assertEquals(session, network.lobby.host.core().session(alex.id()).orElseThrow().session());
    // The register passes on; the hello stays at the proxy and only the handoff follows it.
    assertEquals(List.of("minecraft:register", "teho:proxy"), network.lobby.channels);
    alex.client().act("event door open yes");
    assertEquals(List.of("door open yes"), network.lobby.clientEvents);

    ProxyNetwork.BackendServer game = network.new BackendServer("game", SECRET);
    game.connect(alex);
    // Moving to a second backend resets the client, hands the same session to the new server and
    // ends it on the old one.
    assertEquals(Signal.RESET, alex.client().last(Signal.class));
    assertEquals(session, game.host.core().session(alex.id()).orElseThrow().session());
    assertTrue(network.lobby.host.core().session(alex.id()).isEmpty());
    // Only this extra host is stopped here; network.stop stops just the proxy and the lobby.
    game.host.stop();
  }

  @Test void helloBeforeAnyBackendIsHandedOffOnConnect() throws Exception {
    network = new ProxyNetwork(dir, SIGNED, SECRET);
    BungeePlayer alex = network.proxy.join("Alex");
    alex.client().hello();
    // With no backend yet, the hello is kept at the proxy and nothing reaches the lobby.
    assertTrue(network.lobby.channels.isEmpty());

    network.lobby.connect(alex);
    assertEquals(alex.client().welcome().session,
        network.lobby.host.core().session(alex.id()).orElseThrow().session());
  }

  @Test void framesFromTheBackendReachTheClientAndItsResetBringsBackTheProxyState() throws Exception {
    network = new ProxyNetwork(dir, STAFF, SECRET);
    BungeePlayer alex = network.join("Alex", "teho.staff");
    network.lobby.host.core().player(alex.id()).orElseThrow()
        .notify(Notification.builder("lobby").title("From the lobby").build());
    assertEquals("From the lobby", alex.client().last(Notify.class).title);

    // A RESET from the backend passes through to the client and makes the proxy re-send its own
    // state after a delay.
    assertTrue(alex.fromBackend("teho:api", TehoProtocol.encode(Signal.RESET)));
    assertEquals(Signal.RESET, alex.client().last(Signal.class));
    // At 99 ms only the grant from joining exists; at 100 ms the re-sent grant makes two.
    network.proxy.advance(99);
    assertEquals(1, alex.client().received(StaffGrant.class).size());
    network.proxy.advance(1);
    assertEquals(2, alex.client().received(StaffGrant.class).size());
  }

  @Test void tehoProxyFromEitherSideAndTehoApiFromTheClientStopAtTheProxy() throws Exception {
    network = new ProxyNetwork(dir, SIGNED, SECRET);
    BungeePlayer alex = network.join("Alex");
    BungeePlayer bob = network.join("-Bob");
    int before = network.lobby.channels.size();

    // teho:proxy is refused from either client and from the backend, and teho:api from the
    // non-Teho player is refused too; the lobby's channel list stays unchanged.
    assertFalse(alex.fromClient("teho:proxy", new byte[] {1, 2, 3}));
    assertFalse(bob.fromClient("teho:proxy", new byte[] {1, 2, 3}));
    assertFalse(alex.fromBackend("teho:proxy", new byte[] {1, 2, 3}));
    assertFalse(bob.fromClient("teho:api", TehoProtocol.encode(Signal.RESET)));
    assertEquals(before, network.lobby.channels.size());
  }

  @Test void tehoapiRunsForTheConsoleAndPermittedPlayersWithCompletionAndReload() throws Exception {
    network = new ProxyNetwork(dir, null, null);
    BungeePlayer alex = network.join("Alex", "tehoapi.admin");
    BungeePlayer bob = network.join("-Bob");

    assertTrue(network.run(network.proxy.getConsole(), "tehoapi list"));
    assertTrue(network.log.contains("[CONSOLE] Teho players: 1"));
    network.run(alex.proxied(), "tehoapi notify Alex Hello there");
    assertEquals("Hello", alex.client().last(Notify.class).title);
    network.run(bob.proxied(), "tehoapi list");
    assertFalse(bob.chat().stream().anyMatch(line -> line.contains("Teho players")));

    // Completion filters subcommands by prefix and player names without regard to case, and offers
    // nothing to a player without the permission.
    assertEquals(List.of("notify", "npc"), complete(alex.proxied(), "tehoapi n"));
    assertEquals(List.of("Bob"), complete(alex.proxied(), "tehoapi notify b"));
    assertEquals(List.of(), complete(bob.proxied(), "tehoapi n"));

    Files.writeString(dir.resolve("plugins/TehoAPI/config.yml"),
        "staff:\n  grants:\n    - permission: tehoapi.admin\n      tools: [xray]\n");
    assertNull(alex.client().last(StaffGrant.class));
    network.run(alex.proxied(), "tehoapi reload");
    assertEquals(List.of("xray"), alex.client().last(StaffGrant.class).tools);
    assertTrue(alex.chat().get(alex.chat().size() - 1).startsWith("TehoAPI reloaded"));
  }

  /**
   * Passing a list to dispatchCommand collects the tab completions for the line instead of running
   * it.
   */
  private List<String> complete(ProxiedPlayer player, String line) {
    List<String> out = new ArrayList<>();
    network.proxy.getPluginManager().dispatchCommand(player, line, out);
    return out;
  }

  @Test void consentStaffToolAndClientEventsAreFiredOnTheProxy() throws Exception {
    network = new ProxyNetwork(dir, STAFF, SECRET);
    BungeePlayer alex = network.join("Alex", "teho.staff");

    // The staff grant at join is recorded as a consent event with scope staff, the tools granted
    // and the granted flag.
    Object consent = network.events("TehoConsentEvent").get(0);
    assertEquals("staff", get(consent, "getScope"));
    assertEquals(List.of("xray", "fullbright"), get(consent, "getItems"));
    assertEquals(true, get(consent, "isGranted"));
    alex.client().act("tool xray off");
    List<Object> tools = network.events("TehoStaffToolEvent");
    // Three tool events exist after turning xray off, and the third is xray inactive.
    assertEquals(3, tools.size());
    assertEquals(StaffTool.XRAY, get(tools.get(2), "getTool"));
    assertEquals(false, get(tools.get(2), "isActive"));
    alex.client().act("event door open yes");
    Object event = network.events("IxvaVexEvent").get(0);
    assertEquals(List.of("door", "open", "yes"),
        List.of(get(event, "getKind"), get(event, "getTarget"), get(event, "getValue")));
    assertEquals(alex.proxied(), get(event, "getPlayer"));
  }

  @Test void disconnectEndsTheSessionOnTheProxyAndTheBackend() throws Exception {
    network = new ProxyNetwork(dir, SIGNED, SECRET);
    BungeePlayer alex = network.join("Alex");
    alex.quit();

    assertTrue(TehoApi.get().player(alex.id()).isEmpty());
    assertTrue(network.lobby.host.core().session(alex.id()).isEmpty());
  }

  @Test void bungeeTehoFindsTehoPlayersOnly() throws Exception {
    network = new ProxyNetwork(dir, null, null);
    BungeePlayer alex = network.join("Alex");
    BungeePlayer bob = network.join("-Bob");
    // BungeeTeho is loaded through the plugin's class loader and its static helpers are invoked by
    // reflection; a null player gives an empty Optional.
    Class<?> helpers = Class.forName("dev.ixvavex.api.bungee.BungeeTeho", true,
        network.proxy.plugin("TehoAPI").getClass().getClassLoader());
    Method player = helpers.getMethod("player", ProxiedPlayer.class);
    Method isTeho = helpers.getMethod("isTeho", ProxiedPlayer.class);

    assertEquals(TehoApi.get().player(alex.id()), player.invoke(null, alex.proxied()));
    assertEquals(true, isTeho.invoke(null, alex.proxied()));
    assertEquals(false, isTeho.invoke(null, bob.proxied()));
    assertEquals(Optional.empty(), player.invoke(null, (Object) null));
  }

  @Test void tehoApiChannelIsDetectedInEitherRegisterAndAHelloIsAskedForAfterTheGrace() throws Exception {
    network = new ProxyNetwork(dir, null, null);
    BungeePlayer alex = network.proxy.join("Alex");
    BungeePlayer bob = network.proxy.join("Bob");
    BungeePlayer carl = network.proxy.join("Carl");
    // Three registrations: a legacy REGISTER payload whose NUL-separated list includes teho:api, a
    // modern register without it, and one with it followed by a hello.
    alex.fromClient("REGISTER", "a:b\0teho:api".getBytes(StandardCharsets.UTF_8));
    bob.register("a:b", "c:d");
    carl.register("teho:api");
    carl.client().hello();

    // At 999 ms nothing is asked; at 1000 ms the registered but silent client gets HELLO_REQUEST,
    // while the one that already said hello gets no signal at all.
    network.proxy.advance(999);
    assertTrue(alex.client().received().isEmpty());
    network.proxy.advance(1);
    assertEquals(Signal.HELLO_REQUEST, alex.client().received().get(0));
    assertTrue(bob.client().received().isEmpty());
    assertEquals(List.of(), carl.client().received(Signal.class));
  }

  @Test void weakOrUnreadableSecretLeavesTheBackendsUnsigned() throws Exception {
    network = new ProxyNetwork(dir, "proxy:\n  secret: short\n", SECRET);
    BungeePlayer alex = network.join("Alex");
    alex.client().act("event door open yes");

    // A too-short secret is ignored, so the client is still welcomed but the lobby sees only the
    // register and no teho:proxy handoff.
    assertTrue(network.log.stream().anyMatch(line -> line.contains("Ignoring proxy.secret")));
    assertTrue(alex.client().welcome() != null);
    assertEquals(List.of("minecraft:register"), network.lobby.channels);
    network.stop();

    // A second network in a subdirectory gets YAML that cannot be parsed, which is logged and
    // leaves the secret unset.
    network = new ProxyNetwork(dir.resolve("second"), "proxy: [unclosed\n", SECRET);
    assertTrue(network.log.stream().anyMatch(line -> line.contains("Could not read")));
    assertTrue(network.log.stream().anyMatch(line -> line.contains("proxy.secret is not set")));
  }
}
