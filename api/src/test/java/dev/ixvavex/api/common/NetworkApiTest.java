/*
 * Tests the API parts that span several players or go through the backend stub. That backend
 * starts on port 0 for each test instance and is stopped after each test. Statues and branding
 * must reach every connected player and be replayed to players who join later. Assets are offered
 * once per connection. Rewards, identity proofs and the server certificate go through the backend.
 * Config sections become join-time messages, and a proxy hands its session only to a backend that
 * shares its secret.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.asset.Asset;
import dev.ixvavex.api.keybind.Keybind;
import dev.ixvavex.api.modules.CombatRules;
import dev.ixvavex.api.notify.Notification;
import dev.ixvavex.api.protocol.AssetData;
import dev.ixvavex.api.protocol.AssetOffer;
import dev.ixvavex.api.protocol.Branding;
import dev.ixvavex.api.protocol.KeyPress;
import dev.ixvavex.api.protocol.ModuleRules;
import dev.ixvavex.api.protocol.Notify;
import dev.ixvavex.api.protocol.PackHint;
import dev.ixvavex.api.protocol.Presence;
import dev.ixvavex.api.protocol.ServerLinks;
import dev.ixvavex.api.protocol.SettingCaps;
import dev.ixvavex.api.protocol.StaffGrant;
import dev.ixvavex.api.protocol.Statue;
import dev.ixvavex.api.protocol.TehoProtocol;
import dev.ixvavex.api.protocol.Welcome;
import dev.ixvavex.api.rewards.RewardsApi;
import dev.ixvavex.api.verify.Proof;
import dev.ixvavex.api.world.Hologram;
import dev.ixvavex.stub.backend.TehoBackend;
import dev.ixvavex.stub.client.TehoClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What spans players or reaches the hosted service: directors, assets, rewards, config, proxy. */
class NetworkApiTest {
    /**
     * Forty lowercase hex digits, the form a SHA-1 digest takes in the resource-pack config.
     */
    static final String SHA1 = "0123456789abcdef0123456789abcdef01234567";

    @TempDir Path dir;
    /**
     * Port 0 lets the system pick a free port; JUnit makes a new instance, and so a new backend,
     * for each test method, and url() gives its address to the config.
     */
    final TehoBackend backend = TehoBackend.start(0);

    @AfterEach
    void stopService() {
        // Stops the backend this instance started, so none keeps running past its test.
        backend.stop();
    }

    /** PNG magic followed by filler, big enough that its data goes out in chunks. */
    static byte[] png(int size) {
        // Fills the array with i * 31 cast to byte, so index 9 gives 279, which wraps to 23. The
        // PNG signature then overwrites the first 8 bytes, so size must be at least 8 or arraycopy
        // throws.
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31);
        System.arraycopy(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, bytes, 0, 8);
        return bytes;
    }

    @Test
    void statuesReplayedToALaterPlayer() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        // The wire statue carries y and yaw multiplied by 100, so 65 becomes 6500 and 90 becomes
        // 9000, and TROPHY is sent as pose 4.
        TehoApi.get().statues().place(dev.ixvavex.api.statue.Statue.of("champion", alex.id(), "Alex").at(0, 65, 0, 90)
                .pose(dev.ixvavex.api.statue.Statue.Pose.TROPHY).label("Season 1").build());
        Statue statue = alex.last(Statue.class);
        assertEquals("champion " + alex.id() + " Alex 6500 9000 4 Season 1", statue.id + " " + statue.player + " "
                + statue.name + " " + statue.y + " " + statue.yaw + " " + statue.pose + " " + statue.label);
        TehoClient bob = server.join("Bob");
        // Bob joined after the placement and still receives an identical Statue message.
        assertEquals(statue.toString(), bob.last(Statue.class).toString());
        TehoApi.get().statues().remove("champion");
        // Removal sends StatueRemove with the list of ids, and placed() is empty afterwards.
        assertEquals(List.of("champion"), bob.last(dev.ixvavex.api.protocol.StatueRemove.class).ids);
        assertTrue(TehoApi.get().statues().placed().isEmpty());
    }

    @Test
    void brandingAppliedToEveryPlayerWithItsArt() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        Asset logo = Asset.of(Asset.Kind.PNG, png(64));
        TehoApi.get().branding().apply(dev.ixvavex.api.branding.Branding.builder(0x3366FF).logo(logo).tagline("Play fair")
                .build());
        Branding branding = alex.last(Branding.class);
        // The accent is given as 0x3366FF without alpha, but the wire value prints as "ff3366ff",
        // so the top byte is set to 0xFF.
        assertEquals("ff3366ff Play fair false", Integer.toHexString(branding.accent) + " " + branding.tagline + " "
                + branding.reset);
        // Branding refers to the logo by its hash, and the logo bytes reach the client in an
        // AssetData message.
        assertArrayEquals(logo.hash(), branding.logo);
        assertArrayEquals(logo.data(), alex.last(AssetData.class).data);
        TehoClient bob = server.join("Bob");
        assertEquals("Play fair", bob.last(Branding.class).tagline);
        // reset() sends a branding with reset set to true, and current() returns null afterwards.
        TehoApi.get().branding().apply(dev.ixvavex.api.branding.Branding.reset());
        assertTrue(bob.last(Branding.class).reset);
        assertNull(TehoApi.get().branding().current());
    }

    @Test
    void assetOfferedWantedAndSent() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        Asset image = TehoApi.get().assets().png(png(40_000));
        assertTrue(server.teho(alex).world().hologram(Hologram.at("poster", 0, 70, 0).image(image).build()));
        AssetOffer offer = alex.last(AssetOffer.class);
        assertArrayEquals(image.hash(), offer.hash);
        // PNG appears on the wire as kind 1, and size equals the byte count, 40000.
        assertEquals("1 40000", offer.kind + " " + offer.size);
        AssetData data = alex.last(AssetData.class);
        assertArrayEquals(image.data(), data.data);
        // The hologram message carries the asset hash, not the image bytes.
        assertArrayEquals(image.hash(), alex.last(dev.ixvavex.api.protocol.Hologram.class).asset);
        assertTrue(TehoApi.get().assets().find(image.hash()).isPresent());
        // Offered once per connection: used again, it is not offered again until the client reconnects.
        server.teho(alex).world().hologram(Hologram.at("poster2", 5, 70, 0).image(image).build());
        // The second hologram reuses the image and adds no offer; after hello the image is offered
        // again, making 2.
        assertEquals(1, alex.received(AssetOffer.class).size());
        alex.hello();
        assertEquals(2, alex.received(AssetOffer.class).size());
    }

    @Test
    void rewardsGrantedFromTheServiceBudget() throws Exception {
        // With 1 here, the first well-formed grant leaves 0 and the next one is refused as the
        // budget is spent.
        backend.serverKey("server-key", 1);
        // The server is not kept; the test reaches it through TehoApi.get().
        new TestServer(dir, "{\"backend\": {\"url\": \"" + backend.url() + "\", \"key\": \"server-key\"}}");
        RewardsApi rewards = TehoApi.get().rewards();
        UUID alex = UUID.randomUUID();
        assertTrue(rewards.enabled());
        // "Summer Cape" lacks the slot:id form and is refused with the format hint, and the grant
        // that follows is still allowed.
        RewardsApi.Result malformed = rewards.grant(alex, "Summer Cape", "won").get(5, TimeUnit.SECONDS);
        assertFalse(malformed.granted());
        assertEquals("items are slot:id, for example cape:summer_cup", malformed.error());
        assertEquals("Reward{cape:summer_cup, granted, 0 left}", rewards.grant(alex, "cape:summer_cup", "won")
                .get(5, TimeUnit.SECONDS).toString());
        assertEquals("Reward{cape:summer_cup, refused: rewards budget spent}", rewards.grant(alex, "cape:summer_cup", "won")
                .get(5, TimeUnit.SECONDS).toString());
    }

    @Test
    void identityAndIntegrityProvedWithServiceTokens() throws Exception {
        TestServer server = new TestServer(dir, "{\"backend\": {\"url\": \"" + backend.url() + "\"}}");
        // The stub client's tokens come from backend.issue.
        TehoClient alex = server.join("Alex").tokens(backend::issue);
        TehoPlayer teho = server.teho(alex);
        Proof identity = teho.verify().identity().get(5, TimeUnit.SECONDS);
        assertTrue(identity.valid(), identity::toString);
        assertEquals(alex.id() + " teho-client 2.0.0", identity.player() + " " + identity.name() + " " + identity.build());
        // A valid identity proof alone does not mark the client verified; verifiedClient() turns
        // true only after a valid integrity proof.
        assertFalse(teho.verify().verifiedClient());
        Proof integrity = teho.verify().integrity().get(5, TimeUnit.SECONDS);
        assertTrue(integrity.valid(), integrity::toString);
        assertTrue(teho.verify().verifiedClient());
    }

    @Test
    void configDefaultsAppliedOnJoin() throws Exception {
        backend.serverKey("server-key", 0);
        TestServer server = new TestServer(dir, "{\"backend\": {\"url\": \"" + backend.url() + "\", \"key\": \"server-key\"},"
                + "\"welcome\": {\"enabled\": true, \"title\": \"&aHi {player}\", \"body\": \"Have fun\"},"
                + "\"staff\": {\"grants\": [{\"permission\": \"teho.staff\", \"tools\": [\"xray\", \"inspector\"]}]},"
                + "\"rules\": {\"global\": {\"disable\": [\"minimap\"], \"competitive\": true, \"allow\": [\"hud\"],"
                + " \"reason\": \"Ranked\", \"caps\": [{\"module\": \"zoom\", \"key\": \"fov\", \"max\": 90}]}},"
                + "\"presence\": {\"game\": \"Skywars\", \"state\": \"In lobby\"},"
                + "\"links\": {\"Discord\": \"https://discord.gg/example\"},"
                + "\"resource-pack\": {\"url\": \"https://example.net/pack.zip\", \"sha1\": \"" + SHA1 + "\", \"required\": true},"
                + "\"combat\": {\"legacy-pvp\": true}}");
        // The certificate is fetched from the service while the server starts.
        for (int wait = 0; server.host.core().verifiedCertificate().isEmpty() && wait < 500; wait++) Thread.sleep(10);
        // A permission entry reads "name permission", so only Alex holds teho.staff and Bob gets
        // no StaffGrant.
        server.permissions.add("Alex teho.staff");
        TehoClient alex = server.join("Alex");
        TehoClient bob = server.join("Bob");
        String certificate = server.host.core().verifiedCertificate();
        assertFalse(certificate.isEmpty());
        assertEquals(certificate, alex.last(Welcome.class).verified);
        assertTrue(server.teho(alex).verifiedServer());
        Notify toast = alex.last(Notify.class);
        // "&a" becomes "§a" and {player} becomes "Alex"; the toast id is the fixed
        // "tehoapi-network-welcome".
        assertEquals("tehoapi-network-welcome §aHi Alex Have fun", toast.id + " " + toast.title + " " + toast.body);
        assertEquals(List.of("xray", "inspector"), alex.last(StaffGrant.class).tools);
        // accepted() shows that Alex's client took both granted tools.
        assertEquals("[XRAY, INSPECTOR]", server.teho(alex).staff().accepted().toString());
        assertNull(bob.last(StaffGrant.class));
        ModuleRules rules = bob.last(ModuleRules.class);
        assertEquals("[minimap] true [hud] Ranked", rules.disabled + " " + rules.competitive + " " + rules.allowed + " "
                + rules.reason);
        assertEquals("zoom fov 90", bob.last(SettingCaps.class).caps.get(0).module + " "
                + bob.last(SettingCaps.class).caps.get(0).key + " " + bob.last(SettingCaps.class).caps.get(0).max);
        assertEquals("Skywars In lobby", bob.last(Presence.class).game + " " + bob.last(Presence.class).state);
        assertEquals("https://discord.gg/example", bob.last(ServerLinks.class).links.get(0).url);
        assertEquals(SHA1 + " true", bob.last(PackHint.class).sha1 + " " + bob.last(PackHint.class).required);
        // The received combat rules print the same as the wire form of LEGACY_PVP.
        assertEquals(CombatRules.LEGACY_PVP.wire().toString(),
                bob.last(dev.ixvavex.api.protocol.CombatRules.class).toString());
    }

    @Test
    void proxyHandsTheSessionToABackendWithTheSameSecret() throws Exception {
        String secret = "a shared proxy secret";
        TestServer proxy = new TestServer(Files.createDirectories(dir.resolve("proxy")), null);
        TestServer lobby = new TestServer(Files.createDirectories(dir.resolve("lobby")),
                "{\"proxy\": {\"secret\": \"" + secret + "\"}}");
        TestServer stranger = new TestServer(Files.createDirectories(dir.resolve("stranger")),
                "{\"proxy\": {\"secret\": \"another proxy secret\"}}");
        Heard heard = new Heard();
        lobby.host.core().addListener(heard);
        // connected() checks the lobby's player names. sendToBackend hands every frame to both the
        // lobby and the stranger, so the same frames reach a server with the matching secret and
        // one with another secret.
        TehoProxy tunnel = new TehoProxy(proxy.host.core(), ProxyKey.of(secret), new TehoProxy.Backends() {
            @Override public boolean connected(UUID player) { return lobby.names.containsKey(player); }
            @Override public boolean sendToBackend(UUID player, byte[] frame) {
                lobby.host.onProxyFrame(player, frame);
                stranger.host.onProxyFrame(player, frame);
                return true;
            }
        });
        TehoClient alex = proxy.join("Alex");
        // The player reaches the lobby through the proxy; what the lobby sends goes to the same client.
        lobby.names.put(alex.id(), "Alex");
        lobby.clients.put(alex.id(), alex);
        tunnel.onBackendConnected(alex.id(), false);

        TehoPlayer attached = lobby.teho(alex);
        // The lobby attaches the proxy's session and capabilities, raises onReady once and sends
        // no second Welcome.
        assertEquals(proxy.teho(alex).session(), attached.session());
        assertEquals(proxy.teho(alex).capabilities(), attached.capabilities());
        assertEquals(List.of("ready Alex"), heard.lines);
        assertEquals(1, alex.received(Welcome.class).size());
        assertTrue(attached.notify(Notification.builder("hello").title("In the lobby").build()));
        assertEquals("In the lobby", alex.last(Notify.class).title);
        attached.keybinds().register("Lobby", List.of(Keybind.builder("menu", "Open menu").build()));
        // A KeyPress encoded by TehoProtocol and passed through the tunnel reaches the lobby,
        // where "menu" was registered, so Heard logs it with heldMs 0.
        tunnel.onClientFrame(alex.id(), TehoProtocol.encode(new KeyPress("menu", true, 0)));
        assertEquals(List.of("ready Alex", "key Alex menu true 0"), heard.lines);

        // The stranger, holding another secret, made no player for Alex and logged the rejection.
        assertTrue(stranger.host.core().player(alex.id()).isEmpty());
        assertTrue(stranger.log.stream().anyMatch(line -> line.startsWith("Rejected a teho:proxy message for")),
                stranger.log::toString);
    }
}
