package dev.ixvavex.api;

import dev.ixvavex.api.audio.AudioApi;
import dev.ixvavex.api.broadcast.BroadcastApi;
import dev.ixvavex.api.camera.CameraApi;
import dev.ixvavex.api.clips.ClipsApi;
import dev.ixvavex.api.hud.HudApi;
import dev.ixvavex.api.info.InfoApi;
import dev.ixvavex.api.keybind.KeybindApi;
import dev.ixvavex.api.modules.ModulesApi;
import dev.ixvavex.api.notify.Notification;
import dev.ixvavex.api.pack.PackApi;
import dev.ixvavex.api.players.PlayersApi;
import dev.ixvavex.api.showcase.ShowcaseApi;
import dev.ixvavex.api.social.SocialApi;
import dev.ixvavex.api.staff.StaffApi;
import dev.ixvavex.api.suspect.SuspectApi;
import dev.ixvavex.api.ui.UiApi;
import dev.ixvavex.api.verify.VerifyApi;
import dev.ixvavex.api.waypoint.WaypointsApi;
import dev.ixvavex.api.world.WorldApi;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A connected player who is running Teho, and every method Teho makes available for them.
 *
 * <p>Obtain one from {@link TehoApi#player(UUID)}, from {@link TehoApi#players()}, or from any
 * event you are given.
 */
public interface TehoPlayer {
    /** The player's UUID. */
    UUID uniqueId();

    /** The player's name. */
    String name();

    /** The Teho protocol version. */
    int protocol();

    /** The client's version string. */
    String clientVersion();

    /** The Minecraft version. */
    String minecraftVersion();

    /** The platform their client reported. */
    String platform();

    /** What the client advertised. */
    List<String> advertised();

    /** The capability strings they declared. See {@link Capabilities}. */
    Set<String> capabilities();

    /** True when they can take a request for a feature named by one of {@link Capabilities}. */
    boolean supports(String capability);

    long session();

    /** The privileges granted to this player. */
    Set<String> privileges();

    /** The last privilege grant error for this player. */
    String privilegeError();

    /** Shows them a notification. */
    boolean notify(Notification notification);

    /** Dismisses a notification by its id. */
    boolean dismiss(String id);

    /** Waypoints for this player. */
    WaypointsApi waypoints();

    /** Client modules for this player. */
    ModulesApi modules();

    /** Staff operations. */
    StaffApi staff();

    /** HUD surfaces. */
    HudApi hud();

    /** Player inspection. */
    SuspectApi suspect();

    /** World data. */
    WorldApi world();

    /** Player overlays. */
    PlayersApi players();

    /** Keybinds. */
    KeybindApi keybinds();

    /** Client-side camera control. */
    CameraApi camera();

    /** Client-local sound playback. */
    AudioApi audio();

    /** Their social relationships. */
    SocialApi social();

    /** UI Kit windows. */
    UiApi ui();

    /** Information. */
    InfoApi info();

    /** Verification state. */
    VerifyApi verify();

    /** Resource pack state. */
    PackApi pack();

    /** Clips. */
    ClipsApi clips();

    /** Broadcasts. */
    BroadcastApi broadcast();

    /** Showcase displays. */
    ShowcaseApi showcase();

    /** True when this player is on a verified server. */
    boolean verifiedServer();

    void reset();
}
