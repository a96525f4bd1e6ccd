package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.TehoListener;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.audio.Sound;
import dev.ixvavex.api.broadcast.BroadcastApi;
import dev.ixvavex.api.broadcast.Observer;
import dev.ixvavex.api.camera.Cutscene;
import dev.ixvavex.api.hud.Sidebar;
import dev.ixvavex.api.hud.Title;
import dev.ixvavex.api.info.ClientInfo;
import dev.ixvavex.api.keybind.Keybind;
import dev.ixvavex.api.modules.PolicyReport;
import dev.ixvavex.api.modules.SettingCap;
import dev.ixvavex.api.pack.PackApi;
import dev.ixvavex.api.players.Nametag;
import dev.ixvavex.api.players.TabList;
import dev.ixvavex.api.players.Team;
import dev.ixvavex.api.protocol.ActionWheel;
import dev.ixvavex.api.protocol.Alert;
import dev.ixvavex.api.protocol.BorderStyle;
import dev.ixvavex.api.protocol.CameraFollow;
import dev.ixvavex.api.protocol.EntityStyle;
import dev.ixvavex.api.protocol.FireColor;
import dev.ixvavex.api.protocol.FovPunch;
import dev.ixvavex.api.protocol.FreezeScreen;
import dev.ixvavex.api.protocol.Hologram;
import dev.ixvavex.api.protocol.InspectCard;
import dev.ixvavex.api.protocol.InviteSheet;
import dev.ixvavex.api.protocol.KillFeed;
import dev.ixvavex.api.protocol.LookAt;
import dev.ixvavex.api.protocol.ModuleRules;
import dev.ixvavex.api.protocol.ObserverHud;
import dev.ixvavex.api.protocol.PackHint;
import dev.ixvavex.api.protocol.PlaySound;
import dev.ixvavex.api.protocol.ScreenshotRequest;
import dev.ixvavex.api.protocol.ServerLinks;
import dev.ixvavex.api.protocol.SettingCaps;
import dev.ixvavex.api.protocol.Shape;
import dev.ixvavex.api.protocol.SidebarSet;
import dev.ixvavex.api.protocol.StaffGrant;
import dev.ixvavex.api.protocol.StopSound;
import dev.ixvavex.api.protocol.ThirdPartyPolicy;
import dev.ixvavex.api.protocol.TntFuse;
import dev.ixvavex.api.protocol.UiClose;
import dev.ixvavex.api.protocol.UiOpen;
import dev.ixvavex.api.protocol.UiPatch;
import dev.ixvavex.api.staff.InspectResponder;
import dev.ixvavex.api.staff.StaffAlert;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.staff.Target;
import dev.ixvavex.api.staff.WheelAction;
import dev.ixvavex.api.suspect.ModListResult;
import dev.ixvavex.api.suspect.Screenshot;
import dev.ixvavex.api.ui.Node;
import dev.ixvavex.api.ui.Screen;
import dev.ixvavex.api.world.Beam;
import dev.ixvavex.stub.client.TehoClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Each feature of a Teho player's sub-APIs, from the plugin's call to the client and back. */
class PlayerApiTest {
    /**
     * A name-based UUID built from the bytes of "Bob", the same way TestServer.join derives ids.
     * Bob never joins, so he appears only as an id inside messages.
     */
    static final UUID BOB = UUID.nameUUIDFromBytes("Bob".getBytes());

    @TempDir Path dir;
    TestServer server;
    TehoClient alex;
    TehoPlayer teho;
    /**
     * A new instance comes with each test under JUnit's default per-test lifecycle, so its lines
     * start empty every time.
     */
    final Heard heard = new Heard();

    @BeforeEach
    void join() {
        // Each test gets a fresh server in its own temporary directory, with the default config
        // because the JSON argument is null.
        server = new TestServer(dir, null);
        alex = server.join("Alex");
        // The session exists right after join because the test platform runs delayed tasks at
        // once, so the hello exchange has already finished. orElseThrow fails the setup if it has
        // not.
        teho = TehoApi.get().player(alex.id()).orElseThrow();
        // Added after the join, so heard only records callbacks caused by the test body.
        TehoApi.get().addListener(heard);
    }

    @Test
    void hudSidebarKillFeedFuseAndTitle() {
        // Every sub-API call in these tests is expected to return true.
        assertTrue(teho.hud().sidebar(Sidebar.replace("Match").row(Sidebar.Row.of("kills", "Kills").value("3")
                .progress(0.5)).footer("play.example").build()));
        SidebarSet sidebar = alex.last(SidebarSet.class);
        // A progress of 0.5 arrives as 5001, and replace() sets the replace flag. All fields sit
        // in one string so that a mismatch shows every value at once.
        assertEquals("Match kills Kills 3 5001 play.example true", sidebar.title + " " + sidebar.rows.get(0).id + " "
                + sidebar.rows.get(0).text + " " + sidebar.rows.get(0).value + " " + sidebar.rows.get(0).progress + " "
                + sidebar.footer + " " + sidebar.replace);
        // The bare weapon name and the colour 0xFF0000 are checked below in their converted form.
        assertTrue(teho.hud().kill("Alex", alex.id(), "Bob", BOB, "diamond_sword", 0xFF0000));
        assertTrue(teho.hud().feed("Bob fell", 0));
        List<KillFeed> feed = alex.received(KillFeed.class);
        // The weapon gains the "minecraft:" prefix, and the colour gains an ff alpha byte. text is
        // empty for a kill, and ttlMs is 6000 because the call sets no lifetime.
        assertEquals("KillFeed{killer=Alex, victim=Bob, weapon=minecraft:diamond_sword, text=, color=ffff0000, killerId="
                + alex.id() + ", victimId=" + BOB + ", ttlMs=6000}", feed.get(0).toString());
        // received keeps every KillFeed in order, so the text-only feed line is the second one.
        assertEquals("Bob fell", feed.get(1).text);
        assertTrue(teho.hud().tntFuse(80));
        assertEquals(80, alex.last(TntFuse.class).fuseTicks);
        assertTrue(teho.hud().title(Title.of("Victory").subtitle("Red wins").times(100, 2000, 300).build()));
        // Named in full because the protocol Title clashes with the imported hud Title.
        dev.ixvavex.api.protocol.Title title = alex.last(dev.ixvavex.api.protocol.Title.class);
        assertEquals("Victory Red wins 100 2000 300", title.title + " " + title.subtitle + " " + title.fadeInMs + " "
                + title.stayMs + " " + title.fadeOutMs);
    }

    @Test
    void worldObjectsAndAHologramClick() {
        assertTrue(teho.world().hologram(dev.ixvavex.api.world.Hologram.at("shop", 1.5, 64, -2).lines("Shop", "Click me")
                .clickable(true).build()));
        Hologram hologram = alex.last(Hologram.class);
        // The position (1.5, 64, -2) arrives in hundredths as 150, 6400, -200, and the lines keep
        // their order.
        assertEquals("shop 150 6400 -200 [Shop, Click me] true", hologram.id + " " + hologram.x + " " + hologram.y + " "
                + hologram.z + " " + hologram.lines + " " + hologram.clickable);
        alex.act("click shop");
        assertEquals(List.of("click Alex shop"), heard.lines);

        assertTrue(teho.world().shape(dev.ixvavex.api.world.Shape.sphere("arena", 0, 64, 0, 12).color(0xFF0000)
                .label("Arena").build()));
        Shape shape = alex.last(Shape.class);
        // A radius of 12 becomes 1200. Integer.toHexString shows the ff alpha that was added to
        // 0xFF0000.
        assertEquals("arena 1200 ffff0000 Arena", shape.id + " " + shape.radius + " " + Integer.toHexString(shape.color)
                + " " + shape.label);
        assertTrue(teho.world().beam(Beam.at("goal", 10, 64, 10).color(0x00FF00).height(100).build()));
        dev.ixvavex.api.protocol.Beam beam = alex.last(dev.ixvavex.api.protocol.Beam.class);
        assertEquals("goal 1000 ff00ff00 100", beam.id + " " + beam.x + " " + Integer.toHexString(beam.color) + " "
                + beam.height);
        assertTrue(teho.world().style(dev.ixvavex.api.world.EntityStyle.of(BOB).glow(0x3366FF).name("Boss").build()));
        EntityStyle style = alex.last(EntityStyle.class);
        assertEquals(BOB + " ff3366ff Boss", style.entity + " " + Integer.toHexString(style.glow) + " " + style.name);
        // 0x80FF0000 already has an alpha byte, and it arrives as 80ff0000 unchanged. reset is
        // false because a colour was set.
        assertTrue(teho.world().borderColor(0x80FF0000, true));
        BorderStyle border = alex.last(BorderStyle.class);
        assertEquals("80ff0000 true false", Integer.toHexString(border.color) + " " + border.hideWall + " " + border.reset);
        assertTrue(teho.world().fireColor(BOB, 0x0000FF));
        FireColor fire = alex.last(FireColor.class);
        assertEquals(BOB + " ff0000ff false", fire.entity + " " + Integer.toHexString(fire.color) + " " + fire.reset);
    }

    @Test
    void nametagsTeamsAndTabList() {
        assertTrue(teho.players().nametag(Nametag.of(BOB).above("Captain").prefix("[R] ").build()));
        dev.ixvavex.api.protocol.Nametag tag = alex.last(dev.ixvavex.api.protocol.Nametag.class);
        // The single above line arrives as the list [Captain], and the prefix keeps its trailing
        // space.
        assertEquals(BOB + " [Captain] [R] ", tag.player + " " + tag.above + " " + tag.prefix);
        assertTrue(teho.players().team(Team.builder("red").name("Red").color(0xFF5555).member(alex.id()).member(BOB)
                .build()));
        dev.ixvavex.api.protocol.Team team = alex.last(dev.ixvavex.api.protocol.Team.class);
        // Members arrive as UUID strings in the order they were added.
        assertEquals("red Red " + List.of(alex.id().toString(), BOB.toString()), team.id + " " + team.name + " "
                + team.members);
        assertTrue(teho.players().tabList(TabList.replace().header("Teho").entry(TabList.Entry.of(BOB).display("Bob")
                .group("Red")).build()));
        dev.ixvavex.api.protocol.TabList tab = alex.last(dev.ixvavex.api.protocol.TabList.class);
        // The header arrives as a one-item list, and replace() sets the replace flag.
        assertEquals("[Teho] " + BOB + " Bob Red true", tab.header + " " + tab.entries.get(0).player + " "
                + tab.entries.get(0).display + " " + tab.entries.get(0).group + " " + tab.replace);
    }

    @Test
    void keybindPressReachesOnKey() {
        assertTrue(teho.keybinds().register("Minigame", List.of(Keybind.builder("ability", "Use ability").key('R').build())));
        dev.ixvavex.api.protocol.Keybinds binds = alex.last(dev.ixvavex.api.protocol.Keybinds.class);
        // The key 'R' arrives as 82, its character code.
        assertEquals("Minigame ability Use ability 82", binds.category + " " + binds.binds.get(0).id + " "
                + binds.binds.get(0).label + " " + binds.binds.get(0).key);
        // Press is reported as true with 0, and release as false with the number the client gave.
        alex.act("key ability press");
        alex.act("key ability release 250");
        assertEquals(List.of("key Alex ability true 0", "key Alex ability false 250"), heard.lines);
    }

    @Test
    void cameraFovLookAtAndCutsceneEnded() {
        assertTrue(teho.camera().fovPunch(15, 400));
        assertEquals("15 400", alex.last(FovPunch.class).amount + " " + alex.last(FovPunch.class).durationMs);
        assertTrue(teho.camera().lookAt(1.5, 70, -3, 500, 2000));
        LookAt look = alex.last(LookAt.class);
        // The point arrives in hundredths. entity is empty for a point target, which leaves the
        // double space in the expected string.
        assertEquals("150 7000 -300  500 2000", look.x + " " + look.y + " " + look.z + " " + look.entity + " "
                + look.durationMs + " " + look.holdMs);
        assertTrue(teho.camera().lookAt(BOB, 200, 1000));
        // With an entity target, entity holds the UUID string.
        assertEquals(BOB.toString(), alex.last(LookAt.class).entity);
        assertTrue(teho.camera().cutscene(Cutscene.builder("intro").frame(0, 0, 80, 0, 0, 10).frame(3000, 20, 80, 20, 90, 10)
                .build()));
        dev.ixvavex.api.protocol.Cutscene cutscene = alex.last(dev.ixvavex.api.protocol.Cutscene.class);
        // Two frames were given, and the second starts at 3000 ms.
        assertEquals("intro 2 3000", cutscene.id + " " + cutscene.frames.size() + " " + cutscene.frames.get(1).atMs);
        assertEquals(List.of("cutscene Alex intro false"), heard.lines);
    }

    @Test
    void audioPlayAndStop() {
        assertTrue(teho.audio().play(Sound.vanilla("rain", "weather.rain").at(1, 64, 1).volume(0.5).loop(true).build()));
        PlaySound play = alex.last(PlaySound.class);
        // A volume of 0.5 becomes 50, and the sound name gains "minecraft:". positional is true
        // because at(...) gave a position.
        assertEquals("rain minecraft:weather.rain 50 true true", play.id + " " + play.sound + " " + play.volume + " "
                + play.positional + " " + play.loop);
        assertTrue(teho.audio().stop(300, "rain"));
        assertEquals("[rain] 300", alex.last(StopSound.class).ids + " " + alex.last(StopSound.class).fadeOutMs);
    }

    @Test
    void uiScreenOpenPatchClickAndClose() {
        // The screen's own interaction handler writes here, apart from the global listener.
        List<String> handled = new ArrayList<>();
        assertTrue(teho.ui().open(Screen.modal("shop", "Shop").add(Node.text("status", "Pick one"), Node.button("buy", "Buy"))
                .onInteract((player, interaction) -> handled.add(player.name() + " " + interaction.node())).build()));
        UiOpen open = alex.last(UiOpen.class);
        // Nodes keep the order they were added in, so index 1 is the buy button.
        assertEquals("shop Shop 2 buy", open.id + " " + open.title + " " + open.nodes.size() + " " + open.nodes.get(1).id);
        assertTrue(teho.ui().patch("shop", Node.text("status", "Bought!")));
        UiPatch patch = alex.last(UiPatch.class);
        assertEquals("shop status Bought!", patch.id + " " + patch.nodes.get(0).id + " " + patch.nodes.get(0).text);
        // One click reaches both the screen's handler and the global listener. The listener line
        // carries the kind as CLICK and ends in a space where the value is empty.
        alex.act("ui shop buy click");
        assertEquals(List.of("Alex buy"), handled);
        assertEquals(List.of("ui Alex shop buy CLICK "), heard.lines);
        assertTrue(teho.ui().close("shop"));
        assertEquals("shop", alex.last(UiClose.class).id);
        // Once the screen is closed, the player has no open screens left.
        assertTrue(teho.ui().openScreens().isEmpty());
    }

    @Test
    void socialInvitesAndLinks() {
        assertTrue(teho.social().openInvites("Join my party", "party-7", "play.example.net"));
        InviteSheet invites = alex.last(InviteSheet.class);
        assertEquals("Join my party party-7 play.example.net", invites.reason + " " + invites.party + " " + invites.address);
        // A LinkedHashMap keeps insertion order, so the links arrive Discord first and Store
        // second, each with the kind shown.
        Map<String, String> links = new LinkedHashMap<>();
        links.put("Discord", "https://discord.gg/example");
        links.put("Store", "https://store.example.net");
        assertTrue(teho.social().links(links));
        assertEquals("[ServerLink{label=Discord, url=https://discord.gg/example, kind=discord}, ServerLink{label=Store, "
                + "url=https://store.example.net, kind=store}]", alex.last(ServerLinks.class).links.toString());
    }

    @Test
    void packHintStatusReachesOnPackStatus() {
        String sha1 = "0123456789ABCDEF0123456789ABCDEF01234567";
        assertTrue(teho.pack().hint("server", "https://example.net/pack.zip", sha1, 1024, true, "Needed for the map"));
        PackHint hint = alex.last(PackHint.class);
        // The upper-case SHA-1 is sent lower-cased, and the hint id is "server".
        assertEquals("https://example.net/pack.zip " + sha1.toLowerCase() + " 1024 true Needed for the map server",
                hint.url + " " + hint.sha1 + " " + hint.size + " " + hint.required + " " + hint.prompt + " " + hint.id);
        assertEquals(List.of("pack Alex " + sha1.toLowerCase() + " DOWNLOADED"), heard.lines);
        assertEquals(PackApi.State.DOWNLOADED, teho.pack().lastState());
    }

    @Test
    void broadcastObserverAndFollow() {
        Observer.Builder observer = Observer.builder("Finals").subtitle("Map 2");
        // Adds a player to the Red team with the health 0.5, the flag true, the count 2 and the
        // item "bow".
        observer.team("Red", 0xFF5555).score(3).player(BOB, "Bob", 0.5, true, 2, "bow");
        assertTrue(teho.broadcast().observer(observer.build()));
        ObserverHud hud = alex.last(ObserverHud.class);
        // Health 0.5 arrives as 50, and the item gains "minecraft:".
        assertEquals("true Finals Red 3 Bob 50 minecraft:bow", hud.on + " " + hud.title + " " + hud.teams.get(0).name + " "
                + hud.teams.get(0).score + " " + hud.teams.get(0).players.get(0).name + " "
                + hud.teams.get(0).players.get(0).health + " " + hud.teams.get(0).players.get(0).item);
        assertTrue(teho.broadcast().follow(BOB, BroadcastApi.Follow.FIRST_PERSON, 6, true));
        CameraFollow follow = alex.last(CameraFollow.class);
        // FIRST_PERSON is sent as 1, and a distance of 6 as 600.
        assertEquals(BOB + " 1 600 true", follow.player + " " + follow.mode + " " + follow.distance + " " + follow.smooth);
        assertTrue(teho.broadcast().stopFollowing());
        // stopFollowing sends a CameraFollow whose player is empty.
        assertEquals("", alex.last(CameraFollow.class).player);
    }

    @Test
    void suspectFreezeScreenshotAndModList() throws Exception {
        assertTrue(teho.suspect().freeze("Frozen", "Do not log out"));
        assertEquals("true Frozen Do not log out", alex.last(FreezeScreen.class).on + " " + alex.last(FreezeScreen.class).title
                + " " + alex.last(FreezeScreen.class).body);
        assertTrue(teho.suspect().frozen());
        Screenshot shot = teho.suspect().screenshot("Staff check", 640).get(5, TimeUnit.SECONDS);
        assertEquals("Staff check 640", alex.last(ScreenshotRequest.class).reason + " "
                + alex.last(ScreenshotRequest.class).maxWidth);
        assertTrue(shot.granted() && shot.width() > 0);
        // The image must begin with the first four bytes of the PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(shot.png(), 4));
        ModListResult mods = teho.suspect().modList("Staff check").get(5, TimeUnit.SECONDS);
        // The first mod in the list is not checked, and the second and third are sodium and
        // minimap.
        assertEquals("[sodium, minimap]", List.of(mods.mods().get(1).id(), mods.mods().get(2).id()).toString());
        assertEquals(List.of("hud", "waypoints", "staff"), mods.tehoModules());
        assertTrue(teho.suspect().unfreeze());
        assertEquals(false, alex.last(FreezeScreen.class).on);
    }

    @Test
    void clientInfoAnswered() throws Exception {
        ClientInfo info = teho.info().request("Support ticket", ClientInfo.Field.INPUT, ClientInfo.Field.DISPLAY)
                .get(5, TimeUnit.SECONDS);
        // granted lists the requested fields in the order they were asked for.
        assertEquals("[INPUT, DISPLAY] KEYBOARD_MOUSE 1920x1080 en_us", info.granted() + " " + info.input() + " " + info.width()
                + "x" + info.height() + " " + info.locale());
        assertEquals(3, info.mods().size());
    }

    @Test
    void modPolicyReportAndSettingCaps() throws Exception {
        PolicyReport report = teho.modules().denyMods("Fair play", "Minimap", "xray").get(5, TimeUnit.SECONDS);
        // "Minimap" is lower-cased in the deny list, and the reason travels with it.
        assertEquals("[minimap, xray] Fair play", alex.last(ThirdPartyPolicy.class).deny + " "
                + alex.last(ThirdPartyPolicy.class).reason);
        assertTrue(report.shared());
        assertEquals("minimap", report.violations().get(0).id());
        assertTrue(teho.modules().cap(SettingCap.range("zoom", "fov", 30, 90)));
        assertEquals("zoom fov 30 90 true", capText(alex.last(SettingCaps.class)));
        assertTrue(teho.modules().disable("minimap"));
        assertEquals(List.of("minimap"), alex.last(ModuleRules.class).disabled);
        // The caps message is read again after the disable and still holds the zoom cap unchanged.
        assertEquals("zoom fov 30 90 true", capText(alex.last(SettingCaps.class)));
    }

    /**
     * Joins the fields of the first cap only.
     */
    private static String capText(SettingCaps caps) {
        dev.ixvavex.api.protocol.SettingCap cap = caps.caps.get(0);
        return cap.module + " " + cap.key + " " + cap.min + " " + cap.max + " " + cap.bounded;
    }

    @Test
    void inspectorAnsweredAndStaffActionHeard() {
        // This listener answers every inspection with a fixed card, and it runs alongside heard.
        TehoApi.get().addListener(new TehoListener() {
            @Override public void onInspect(TehoPlayer staff, Target target, InspectResponder responder) {
                responder.reply(dev.ixvavex.api.staff.InspectCard.builder("Bob").subtitle(target.toString())
                        .row("Health", 20).action("freeze", "Freeze").build());
            }
        });
        assertTrue(teho.staff().grant(dev.ixvavex.api.staff.StaffGrant.of(StaffTool.INSPECTOR, StaffTool.ACTION_WHEEL)
                .build()));
        assertEquals(List.of("inspector", "action_wheel"), alex.last(StaffGrant.class).tools);
        assertTrue(teho.staff().accepted().contains(StaffTool.INSPECTOR));
        alex.act("inspect player " + BOB);
        InspectCard card = alex.last(InspectCard.class);
        // subtitle is the Target's toString, "player <uuid>", and the card's target is Bob's id.
        assertEquals("Bob player " + BOB + " Health 20 freeze " + BOB, card.title + " " + card.subtitle + " "
                + card.rows.get(0).label + " " + card.rows.get(0).value + " " + card.actions.get(0).id + " " + card.target);
        alex.act("action freeze player " + BOB);
        // contains is used because other lines may be recorded too. The supplier prints every line
        // if the check fails.
        assertTrue(heard.lines.contains("action Alex freeze player " + BOB), heard.lines::toString);
    }

    @Test
    void staffAlertAndActionWheel() {
        assertTrue(teho.staff().actionWheel("Staff", List.of(WheelAction.of("tp", "Teleport", "ender_pearl",
                Target.Kind.PLAYER))));
        ActionWheel wheel = alex.last(ActionWheel.class);
        // Target.Kind.PLAYER is sent as 1.
        assertEquals("Staff tp Teleport 1", wheel.title + " " + wheel.actions.get(0).id + " " + wheel.actions.get(0).label
                + " " + wheel.actions.get(0).target);
        assertTrue(teho.staff().alert(StaffAlert.builder("fly-1", "Possible fly").severity(StaffAlert.Severity.HIGH)
                .body("Bob hovered 4s").player(BOB).at(10, 80, -5, "minecraft:overworld").build()));
        Alert alert = alex.last(Alert.class);
        // HIGH severity is sent as 2. Alert coordinates arrive as given, without the hundredths
        // used for holograms.
        assertEquals("fly-1 2 Possible fly Bob hovered 4s " + BOB + " 10 80 -5 minecraft:overworld", alert.id + " "
                + alert.severity + " " + alert.title + " " + alert.body + " " + alert.player + " " + alert.x + " " + alert.y
                + " " + alert.z + " " + alert.dimension);
    }
}
