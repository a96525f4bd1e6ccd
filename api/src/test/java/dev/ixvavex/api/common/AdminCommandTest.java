package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoListener;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.protocol.*;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.waypoint.Waypoint;
import dev.ixvavex.stub.backend.TehoBackend;
import dev.ixvavex.stub.client.TehoClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /tehoapi as the console runs it through ServerHost, read at the players' clients. */
class AdminCommandTest {
    @TempDir Path dir;
    private final List<TehoBackend> backends = new ArrayList<>();

    @AfterEach
    void stopBackends() {
        backends.forEach(TehoBackend::stop);
    }

    private TehoBackend backend() {
        TehoBackend backend = TehoBackend.start(0);
        backends.add(backend);
        return backend;
    }

    /** Waits for the replies that come back from a client's answer. */
    private static void await(List<String> replies, int count) throws InterruptedException {
        for (int i = 0; i < 500 && replies.size() < count; i++) Thread.sleep(10);
    }

    @Test
    void listReloadAndDebug() throws Exception {
        TestServer server = new TestServer(dir, null);
        server.join("Alex");
        List<String> list = server.run("list");
        assertEquals("§bTeho players: 1", list.get(0));
        assertTrue(list.get(1).startsWith("§7 Alex teho-client"), list.get(1));
        java.nio.file.Files.writeString(server.config, "{\"features\": {\"hud\": false}}");
        assertTrue(server.run("reload").get(0).startsWith("§bTehoAPI reloaded: "));
        assertFalse(server.host.core().features().contains("hud:1"));
        assertEquals(List.of("§bFrame logging on"), server.run("debug"));
        assertTrue(server.host.core().debug());
    }

    @Test
    void notifyEveryone() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        TehoClient sam = server.join("Sam");
        assertEquals(List.of("§bNotified 2 Teho player(s)"), server.run("notify * Server_restart &cin five minutes"));
        for (TehoClient client : List.of(alex, sam)) {
            Notify notify = client.last(Notify.class);
            assertEquals("Server restart|§cin five minutes", notify.title + "|" + notify.body);
        }
    }

    @Test
    void waypointAtTheSenderAndUnwaypoint() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        assertTrue(server.run("waypoint Alex camp").get(0).startsWith("§cRun it in game"));
        server.here = id -> Waypoint.builder(id).at(10, 70, -20).dimension("minecraft:overworld");
        assertEquals(List.of("§bWaypoint sent to 1 Teho player(s)"), server.run("waypoint Alex camp Base camp"));
        WaypointSet set = alex.last(WaypointSet.class);
        assertEquals("camp Base camp 10 70 -20 true", set.id + " " + set.name + " " + set.x + " " + set.y + " " + set.z + " " + set.focus);
        server.run("unwaypoint Alex camp");
        assertEquals("camp", alex.last(WaypointRemove.class).id);
        server.run("unwaypoint * *");
        assertEquals(Signal.WAYPOINT_CLEAR, alex.received().get(alex.received().size() - 1));
    }

    @Test
    void staffGrantConsentAndRevoke() {
        TestServer server = new TestServer(dir, null);
        List<String> consents = new ArrayList<>();
        server.host.core().addListener(new TehoListener() {
            @Override public void onConsent(TehoPlayer player, String scope, List<String> items, boolean granted) {
                consents.add(player.name() + " " + scope + " " + items + " " + granted);
            }
        });
        TehoClient alex = server.join("Alex");
        assertEquals(List.of("§bGranted [XRAY, INSPECTOR] to 1 Teho player(s); they must accept"),
                server.run("staff Alex xray inspector"));
        assertEquals(List.of("xray", "inspector"), alex.last(StaffGrant.class).tools);
        assertEquals(Set.of(StaffTool.XRAY, StaffTool.INSPECTOR), server.teho(alex).staff().accepted());
        assertEquals(List.of("Alex staff [xray, inspector] true"), consents);
        assertEquals(List.of("§bRevoked staff tools from 1 player(s)"), server.run("staff Alex off"));
        assertNotNull(alex.last(StaffRevoke.class));
        assertTrue(server.teho(alex).staff().granted().isEmpty());
        // Revoking one tool keeps the rest of the grant, which reapply sends again.
        server.teho(alex).staff().grant(dev.ixvavex.api.staff.StaffGrant.of(StaffTool.XRAY, StaffTool.STORAGE_ESP)
                .storage(dev.ixvavex.api.staff.XrayBlock.of("minecraft:barrel", 0xC08A4D)).build());
        server.teho(alex).staff().revoke(StaffTool.XRAY);
        alex.hello();
        StaffGrant kept = alex.last(StaffGrant.class);
        assertEquals("[storage_esp] [XrayBlock{id=minecraft:barrel, color=c08a4d}]", kept.tools + " " + kept.storageBlocks);
    }

    @Test
    void rulesCompetitiveDisableAndClear() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        assertEquals(List.of("§bRules sent to 1 Teho player(s)"), server.run("rules Alex competitive minimap"));
        ModuleRules rules = alex.last(ModuleRules.class);
        assertTrue(rules.competitive);
        assertEquals(List.of("minimap"), rules.allowed);
        server.run("rules * disable zoom freelook");
        assertTrue(alex.last(ModuleRules.class).disabled.containsAll(List.of("zoom", "freelook")));
        server.run("rules * clear");
        rules = alex.last(ModuleRules.class);
        assertTrue(rules.disabled.isEmpty() && !rules.competitive);
    }

    @Test
    void cooldownAndTimer() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        assertEquals(List.of("§bCooldown sent to 1 Teho player(s)"), server.run("cooldown Alex ender_pearl 1.5 minecraft:ender_pearl"));
        Cooldown cooldown = alex.last(Cooldown.class);
        assertEquals("ender_pearl ender pearl minecraft:ender_pearl 1500", cooldown.id + " " + cooldown.label + " " + cooldown.item + " " + cooldown.durationMs);
        server.run("cooldown Alex clear");
        assertEquals(Signal.COOLDOWN_CLEAR, alex.received().get(alex.received().size() - 1));
        assertEquals(List.of("§bTimer sent to 1 Teho player(s)"), server.run("timer * round 90 Round one"));
        Timer timer = alex.last(Timer.class);
        assertEquals("round Round one 0", timer.id + " " + timer.label + " " + timer.mode);
        assertTrue(timer.millis > 89_000 && timer.millis <= 90_000, "remaining " + timer.millis);
        server.run("timer * lap stopwatch");
        assertEquals(TehoProtocol.TIMER_STOPWATCH, alex.last(Timer.class).mode);
        server.run("timer * round off");
        assertEquals("round", alex.last(TimerRemove.class).id);
    }

    @Test
    void npcCosmeticsStayBehindThePrivateGrant() {
        UUID npc = UUID.randomUUID();
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        for (String action : List.of("look cape:summer", "emote wave loop", "mirror", "remove")) {
            assertEquals(List.of("§cNPC cosmetics need a Teho-approved private grant (private.grant in the config)"),
                    server.run("npc " + npc + " " + action));
        }
        assertTrue(alex.received(NpcLook.class).isEmpty() && alex.received(NpcEmote.class).isEmpty());
        assertEquals(List.of("§bTeho NPCs: 0 dressed, 0 looping emotes"), server.run("npc list"));
    }

    @Test
    void titleBarAndTint() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        assertEquals(List.of("§btitle§7 sent to 1/1 Teho players"), server.run("title Alex &6Victory | Well played"));
        Title title = alex.last(Title.class);
        assertEquals("§6Victory|Well played", title.title + "|" + title.subtitle);
        server.run("bar Alex boss 75 Dragon health");
        Bar bar = alex.last(Bar.class);
        assertEquals("boss Dragon health 7500", bar.id + " " + bar.text + " " + bar.progress);
        server.run("bar Alex boss off");
        assertEquals(List.of("boss"), alex.last(BarRemove.class).ids);
        server.run("tint Alex #00ff00");
        assertEquals(0xFF00FF00, alex.last(ScreenTint.class).color);
        server.run("tint Alex off");
        assertEquals(0, alex.last(ScreenTint.class).ttlMs);
    }

    @Test
    void shakeFadeAndLetterbox() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        server.run("shake Alex 2 900");
        CameraShake shake = alex.last(CameraShake.class);
        assertEquals("200 900", shake.intensity + " " + shake.durationMs);
        server.run("fade Alex #112233");
        assertEquals(0xFF112233, alex.last(ScreenFade.class).color);
        server.run("letterbox Alex on");
        assertTrue(alex.last(Letterbox.class).on);
        server.run("letterbox Alex off");
        assertFalse(alex.last(Letterbox.class).on);
    }

    @Test
    void presenceAndTransfer() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        server.run("presence * Skywars | In the lobby");
        Presence presence = alex.last(Presence.class);
        assertEquals("Skywars|In the lobby", presence.game + "|" + presence.state);
        assertTrue(presence.started > 0);
        server.run("transfer Alex play.example.net:25566");
        Transfer transfer = alex.last(Transfer.class);
        assertEquals("play.example.net:25566", transfer.host + ":" + transfer.port);
        server.run("transfer Alex lobby.example.net");
        assertEquals(25565, alex.last(Transfer.class).port);
    }

    @Test
    void verifyAndIntegrityProofsAskedAtOnce() throws Exception {
        // A slow service: the second proof comes while the first one's key fetch is under way.
        TehoBackend backend = backend().latency(300);
        TestServer server = new TestServer(dir, "{\"backend\": {\"url\": \"" + backend.url() + "\"}}");
        TehoClient alex = server.join("Alex").tokens(backend::issue);
        List<String> replies = server.run("verify Alex");
        assertEquals(AssertRequest.class, alex.received().get(alex.received().size() - 1).getClass());
        List<String> integrity = server.run("integrity Alex");
        await(replies, 1);
        await(integrity, 1);
        assertEquals("§bAlex§7 identity: Proof{IDENTITY, valid, " + alex.id() + ", 2.0.0}", replies.get(0));
        assertEquals("§bAlex§7 integrity: Proof{INTEGRITY, valid, " + alex.id() + ", 2.0.0}", integrity.get(0));
        assertTrue(server.teho(alex).verify().verifiedClient());
    }

    @Test
    void proofsFromAnotherIssuerOrWithoutTokenAreRefused() throws Exception {
        TehoBackend trusted = backend();
        TehoBackend stranger = backend();
        TestServer server = new TestServer(dir, "{\"backend\": {\"url\": \"" + trusted.url() + "\"}}");
        TehoClient alex = server.join("Alex").tokens(stranger::issue);
        TehoClient sam = server.join("Sam");
        List<String> replies = server.run("verify Alex");
        await(replies, 1);
        assertTrue(replies.get(0).startsWith("§bAlex§7 identity: Proof{IDENTITY, invalid: unknown signing key "), replies.get(0));
        assertEquals(List.of("§bSam§7 identity: Proof{IDENTITY, invalid: no token, " + sam.id() + "}"), server.run("verify Sam"));
        assertFalse(server.teho(alex).verify().verifiedClient());
    }

    @Test
    void signingKeysAreFetchedOnceAndKept() throws Exception {
        TehoBackend trusted = backend();
        TehoBackend stranger = backend();
        Backend client = new Backend();
        client.configure(trusted.url(), "");
        TokenVerifier verifier = new TokenVerifier(client);
        Map<String, Object> claims = Map.of("purpose", "teho-assert", "uuid", "x");
        assertTrue(verifier.verify(trusted.issue(claims), "teho-assert").get().valid);
        trusted.stop();
        // The key fetched for the first token still verifies once the service is gone.
        assertTrue(verifier.verify(trusted.issue(claims), "teho-assert").get().valid);
        // An unknown key within five minutes of a fetch is refused without asking again.
        assertTrue(verifier.verify(stranger.issue(claims), "teho-assert").get().error.startsWith("unknown signing key"));
        assertEquals("wrong purpose", verifier.verify(trusted.issue(claims), "teho-attest").get().error);
        assertEquals("malformed token", verifier.verify("not a token", "teho-assert").get().error);
        Map<String, Object> expired = Map.of("purpose", "teho-assert", "exp", 1L);
        assertEquals("expired", verifier.verify(trusted.issue(expired), "teho-assert").get().error);
    }

    @Test
    void infoClipAndShowcase() throws Exception {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        List<String> info = server.run("info Alex");
        assertTrue(info.get(0).startsWith("§bAlex§7 ClientInfo{") && info.get(0).contains("fps=120"), info.get(0));
        List<String> clip = server.run("clip Alex Triple kill");
        assertEquals("Triple kill", alex.last(ClipMark.class).title);
        assertTrue(clip.get(0).endsWith(", saved}"), clip.get(0));
        // A second mark under an id still waiting for its result releases the first caller.
        server.clients.remove(alex.id());
        java.util.concurrent.CompletableFuture<dev.ixvavex.api.clips.ClipsApi.Clip> first =
                server.teho(alex).clips().mark("clip-1", "First", 1000, 1000);
        server.clients.put(alex.id(), alex);
        assertEquals("Clip{clip-1, saved}", server.teho(alex).clips().mark("clip-1", "Again", 1000, 1000).get().toString());
        assertEquals("Clip{clip-1, not saved: marked again}", String.valueOf(first.getNow(null)));
        assertEquals(List.of("§bshowcase§7 sent to 1/1 Teho players"), server.run("showcase Alex cape:gold wings:angel"));
        assertEquals(List.of("cape:gold", "wings:angel"), alex.last(ShowcaseOpen.class).items);
    }

    @Test
    void tabCompletion() {
        TestServer server = new TestServer(dir, null);
        AdminCommand admin = server.host.admin();
        assertEquals(List.of("timer", "title", "tint", "transfer"), admin.suggest(new String[] {"t"}, List.of()));
        assertEquals(List.of("*", "Alex", "alice"), admin.suggest(new String[] {"notify", ""}, List.of("Alex", "alice")));
        assertEquals(List.of("Alex", "alice"), admin.suggest(new String[] {"notify", "A"}, List.of("Alex", "alice", "Sam")));
        assertEquals(List.of(), admin.suggest(new String[] {"reload", ""}, List.of("Alex")));
    }

    @Test
    void wordsThatDoNotFitAreExplained() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        int before = alex.received().size();
        assertEquals("§cNot a number: For input string: \"soon\"", server.run("cooldown Alex pearl soon").get(0));
        assertEquals(List.of("§cUnknown tool laser"), server.run("staff Alex xray laser"));
        assertEquals(List.of("§cGive the NPC's UUID"), server.run("npc bob look cape:x"));
        assertEquals(List.of("§cNo Teho player called Nobody is online"), server.run("staff Nobody"));
        assertEquals(List.of("§cNo Teho player matches Nobody"), server.run("title Nobody Hi"));
        assertEquals("§b/tehoapi list§7 | §breload", server.run("notify Alex").get(0));
        assertEquals("§b/tehoapi list§7 | §breload", server.run("rules Alex sideways").get(0));
        assertEquals(before, alex.received().size());
    }
}
