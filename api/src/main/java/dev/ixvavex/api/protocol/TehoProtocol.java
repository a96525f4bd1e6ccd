/*
 * Defines the api channel's constants and the frame codec that turns Message objects into byte
 * frames and back. A frame is a bare varint message type followed by the message's own fields.
 * encode writes that through WireWriter and rejects results over MAX_FRAME, while decode checks
 * the byte length and then dispatches on the type to a message class's static read. Message types
 * are grouped into numeric blocks, capabilityFor maps a type to its block's capability id, and
 * known lists every such id. The many small int and string constants are values carried inside
 * message fields, not message types.
 */
package dev.ixvavex.api.protocol;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The wire protocol of the Teho api channel: message types and their
 * frame codec.
 */
public final class TehoProtocol {
    /**
     * Has no instances; every member is static.
     */
    private TehoProtocol() {
    }

    /** The plugin channel api messages use. */
    public static final String CHANNEL = "teho:api";

    /** Wire protocol version. */
    public static final int VERSION = 2;

    /** Largest frame either peer will encode or decode. */
    public static final int MAX_FRAME = 32000;

    /** Largest string accepted off the wire. */
    public static final int MAX_STRING = 1024;

    /** Largest repeated field accepted off the wire. */
    public static final int MAX_LIST = 512;

    /** Largest point list accepted off the wire. */
    public static final int MAX_POINTS = 3072;

    /** Largest grant list accepted off the wire. */
    public static final int MAX_GRANT = 8192;

    /**
     * Capability ids: each one is in KNOWN, and each is what capabilityFor returns for its block
     * of types.
     */
    public static final String NOTIFY = "notify:1";
    public static final String WAYPOINT = "waypoint:1";
    public static final String ASSET = "asset:1";
    public static final String MODULES = "modules:1";
    public static final String STAFF = "staff:1";
    public static final String HUD = "hud:1";
    public static final String SUSPECT = "suspect:1";
    public static final String NPC = "npc:1";
    public static final String WORLD = "world:1";
    public static final String PLAYERS = "players:1";
    public static final String KEYBIND = "keybind:1";
    public static final String CAMERA = "camera:1";
    public static final String AUDIO = "audio:1";
    public static final String SOCIAL = "social:1";
    public static final String UI = "ui:1";
    public static final String INFO = "info:1";
    public static final String ASSERT = "assert:1";
    public static final String ATTEST = "attest:1";
    public static final String PACK = "pack:1";
    public static final String CLIPS = "clips:1";
    public static final String BROADCAST = "broadcast:1";
    public static final String STATUE = "statue:1";
    public static final String BRANDING = "branding:1";
    public static final String SHOWCASE = "showcase:1";

    /* Handshake */

    public static final int HELLO = 1;
    /**
     * Handshake types 1 to 7 fall in no block of capabilityFor, so it returns null for them;
     * HELLO_REQUEST and RESET have no class of their own, and decode builds both through
     * Signal.read.
     */
    public static final int WELCOME = 2;
    public static final int HELLO_REQUEST = 3;
    public static final int RESET = 4;
    public static final int REPLY = 5;
    public static final int EVENT = 6;
    public static final int CHUNK = 7;

    /* Assets */

    public static final int ASSET_OFFER = 8;
    /**
     * decode has cases for 8, 9 and 12 only, so a frame with type 10 or 11 decodes to null.
     */
    public static final int ASSET_WANT = 9;
    public static final int ASSET_DATA = 12;

    /* Consent */

    /** Consent result. */
    public static final int CONSENT_RESULT = 13;

    /** Private status. */
    public static final int PRIVATE_STATUS = 14;

    /* Notifications */

    public static final int NOTIFY_SHOW = 16;
    /**
     * The notify block in capabilityFor runs from 16 to 31, so any type given a number in that
     * span is treated as notify.
     */
    public static final int NOTIFY_DISMISS = 17;

    /* Waypoints */

    public static final int WAYPOINT_SET = 32;
    public static final int WAYPOINT_REMOVE = 33;
    /**
     * Waypoint types take 32 to 34 of the 32 to 47 block; WAYPOINT_CLEAR carries no class of its
     * own and decodes through Signal.read.
     */
    public static final int WAYPOINT_CLEAR = 34;

    /* Modules */

    public static final int MODULE_RULES = 48;
    /**
     * The modules block spans 48 to 63, so COMBAT_RULES, THIRD_PARTY_POLICY and POLICY_REPORT
     * below also map to MODULES.
     */
    public static final int SETTING_CAPS = 49;

    /** The combat rules. */
    public static final int COMBAT_RULES = 50;

    /** The third-party policy. */
    public static final int THIRD_PARTY_POLICY = 51;

    /** A third-party policy report. */
    public static final int POLICY_REPORT = 52;

    /* Staff */

    public static final int STAFF_GRANT = 64;
    /**
     * Staff types fill 64 to 79; LAG_MAP at 79 takes the last slot, so a staff type numbered 80 or
     * above would fall into the HUD block instead.
     */
    public static final int STAFF_REVOKE = 65;
    public static final int STAFF_STATE = 66;
    public static final int ESP_STYLE = 67;
    public static final int STAFF_SUPPORT = 68;
    public static final int HIGHLIGHT = 69;
    public static final int HIGHLIGHT_REMOVE = 70;
    public static final int TRAIL = 71;
    public static final int INSPECT_REQUEST = 72;
    public static final int INSPECT_CARD = 73;
    public static final int ACTION_WHEEL = 74;
    public static final int ALERT = 75;
    public static final int TARGET_STATS = 76;
    public static final int SPECTATE = 77;
    public static final int STAFF_ACTION = 78;
    public static final int LAG_MAP = 79;

    /* HUD */

    public static final int COOLDOWN = 80;
    /**
     * The HUD block in capabilityFor spans 80 to 95 and so also covers the server HUD types 84 to
     * 91 declared further down.
     */
    public static final int COOLDOWN_CLEAR = 81;
    public static final int TIMER = 82;
    public static final int TIMER_REMOVE = 83;

    /* Suspect */

    public static final int FREEZE_SCREEN = 96;
    public static final int SCREENSHOT_REQUEST = 97;
    public static final int SCREENSHOT_RESULT = 98;
    public static final int MOD_LIST_REQUEST = 99;
    public static final int MOD_LIST = 100;

    /* Npc */

    public static final int NPC_LOOK = 112;
    public static final int NPC_EMOTE = 113;
    public static final int NPC_CLEAR = 114;

    /* Server HUD, the scoreboard/bossbar/fx half of hud:1 */

    public static final int SIDEBAR_SET = 84;
    /**
     * These numbers sit between TIMER_REMOVE and FREEZE_SCREEN, which is why capabilityFor returns
     * HUD for them rather than a capability of their own.
     */
    public static final int SIDEBAR_CLEAR = 85;
    public static final int BAR = 86;
    public static final int BAR_REMOVE = 87;
    public static final int KILL_FEED = 88;
    public static final int SCREEN_TINT = 89;
    public static final int TITLE = 90;
    public static final int TNT_FUSE = 91;

    /* World, server-placed objects */

    public static final int BEAM = 128;
    public static final int HOLOGRAM = 129;
    public static final int SHAPE = 130;
    /**
     * The world block spans 128 to 143, holding both the placed object types and the styling types
     * 132 to 135.
     */
    public static final int WORLD_REMOVE = 131;

    /* World, entity, border and fire styling */

    public static final int ENTITY_STYLE = 132;
    public static final int ENTITY_STYLE_CLEAR = 133;
    public static final int BORDER_STYLE = 134;
    public static final int FIRE_COLOR = 135;

    /* Players, nametags, tab list and teams */

    public static final int NAMETAG = 144;
    /**
     * The players block in capabilityFor spans 144 to 159.
     */
    public static final int NAMETAG_CLEAR = 145;
    public static final int TAB_LIST = 146;
    public static final int TEAM = 147;
    public static final int TEAM_REMOVE = 148;
    public static final int NICK_HINT = 149;

    /* Keybind */

    public static final int KEYBINDS = 160;
    public static final int KEY_PRESS = 161;

    /* Camera */

    public static final int CAMERA_SHAKE = 176;
    public static final int FOV_PUNCH = 177;
    public static final int LOOK_AT = 178;
    public static final int LETTERBOX = 179;
    public static final int CUTSCENE = 180;
    public static final int CUTSCENE_STOP = 181;
    public static final int SCREEN_FADE = 182;
    /**
     * CUTSCENE_ENDED at 183 still lies inside the camera block of 176 to 191.
     */
    public static final int CUTSCENE_ENDED = 183;

    /* Audio */

    public static final int PLAY_SOUND = 192;
    public static final int STOP_SOUND = 193;

    /* Social */

    public static final int PRESENCE = 208;
    public static final int INVITE_SHEET = 209;
    public static final int TRANSFER = 210;
    public static final int SERVER_LINKS = 211;

    /* Ui, server-built interfaces */

    public static final int UI_OPEN = 224;
    public static final int UI_PATCH = 225;
    /**
     * The UI block spans 224 to 239; UI_CLOSE is a message type, distinct from the UI_CLOSED event
     * value below.
     */
    public static final int UI_CLOSE = 226;
    public static final int UI_EVENT = 227;

    /* Info, client facts the server may request */

    public static final int INFO_REQUEST = 240;
    /**
     * Info spans 240 to 255, and the next block starts at 272, so 256 to 271 map to no capability
     * and decode returns null for them.
     */
    public static final int INFO_REPLY = 241;

    /* Assert */

    public static final int ASSERT_REQUEST = 272;
    public static final int ASSERT_RESULT = 273;

    /* Attest */

    public static final int ATTEST_REQUEST = 280;
    /**
     * Assert and attest blocks are eight wide, 272 to 279 and 280 to 287, unlike the sixteen-wide
     * blocks elsewhere.
     */
    public static final int ATTEST_RESULT = 281;

    /* Pack, resource-pack hints and status */

    public static final int PACK_HINT = 288;
    public static final int PACK_STATUS = 289;

    /* Clips */

    public static final int CLIP_MARK = 304;
    public static final int CLIP_RESULT = 305;

    /* Broadcast */

    public static final int OBSERVER_HUD = 320;
    /**
     * The broadcast block spans 320 to 335; 336 to 367 belong to no block, so capabilityFor and
     * decode both give null there.
     */
    public static final int CAMERA_FOLLOW = 321;

    /* Statue */

    public static final int STATUE_SET = 368;
    /**
     * The statue block spans 368 to 383, after which branding takes 384 to 399 and showcase 400 to
     * 415.
     */
    public static final int STATUE_REMOVE = 369;

    /* Branding */

    public static final int BRANDING_SET = 384;

    /* Showcase */

    public static final int SHOWCASE_OPEN = 400;

    /** World object kinds; all kinds. */
    public static final int WORLD_ALL = 0;
    /** A beam. */
    public static final int WORLD_BEAM = 1;
    /** A hologram. */
    public static final int WORLD_HOLOGRAM = 2;
    /** A shape. */
    public static final int WORLD_SHAPE = 3;

    /** Server object shapes, for {@link Shape}. */
    public static final int SHAPE_CUBOID = 0;
    /**
     * Shape kinds are values inside a Shape message, not message types; the same small integers
     * recur in the other value groups below, so their meaning depends on the message and field
     * that carry them.
     */
    public static final int SHAPE_LINE = 1;
    public static final int SHAPE_SPHERE = 2;
    public static final int SHAPE_CYLINDER = 3;
    public static final int SHAPE_POLYGON = 4;

    /* Hud, scoreboard/bossbar/fx value types */

    /** bar render modes. */
    public static final int BAR_SOLID = 0;
    /**
     * For example, 0 is BAR_SOLID among bar modes but TITLE_FADE among title animations and
     * EASE_LINEAR among easings.
     */
    public static final int BAR_SEGMENTED = 1;
    public static final int BAR_NOTCHED = 2;

    /** title animations. */
    public static final int TITLE_FADE = 0;
    public static final int TITLE_TYPE = 1;
    public static final int TITLE_SLIDE = 2;
    public static final int TITLE_POP = 3;

    /** tween easings. */
    public static final int EASE_LINEAR = 0;
    public static final int EASE_IN_OUT = 1;
    public static final int EASE_IN = 2;
    public static final int EASE_OUT = 3;
    public static final int EASE_CATMULL = 4;

    /* Ui codec constants, kinds, node kinds and events */

    /** interface presentations. */
    public static final int UI_MODAL = 0;
    public static final int UI_PANEL = 1;
    public static final int UI_HUD = 2;

    /** layout containers. */
    public static final int NODE_STACK = 0;
    /**
     * Container kinds take 0 to 2 and leaf kinds 3 to 17, with 12 given to NODE_TAB further down
     * rather than to a leaf.
     */
    public static final int NODE_ROW = 1;
    public static final int NODE_GRID = 2;

    /** leaves. */
    public static final int NODE_TEXT = 3;
    public static final int NODE_IMAGE = 4;
    public static final int NODE_ITEM = 5;
    public static final int NODE_BUTTON = 6;
    public static final int NODE_TOGGLE = 7;
    public static final int NODE_SLIDER = 8;
    public static final int NODE_INPUT = 9;
    public static final int NODE_LIST = 10;
    public static final int NODE_TABS = 11;
    public static final int NODE_PROGRESS = 13;
    public static final int NODE_HEAD = 14;
    public static final int NODE_COUNTDOWN = 15;
    public static final int NODE_DIVIDER = 16;
    public static final int NODE_SELECT = 17;

    /** a tab page. */
    public static final int NODE_TAB = 12;

    /** ui events. */
    public static final int UI_CLICK = 0;
    /**
     * UI_CLOSED is an event value within its group, not the UI_CLOSE message type 226.
     */
    public static final int UI_CHANGE = 1;
    public static final int UI_SUBMIT = 2;
    public static final int UI_CLOSED = 3;

    /** panel anchors. */
    public static final int ANCHOR_CENTER = 0;
    public static final int ANCHOR_LEFT = 1;
    public static final int ANCHOR_RIGHT = 2;
    public static final int ANCHOR_TOP = 3;
    public static final int ANCHOR_BOTTOM = 4;

    /* Info, question keys */

    /** input facts. */
    public static final String INFO_INPUT = "input";
    /** performance facts. */
    public static final String INFO_PERFORMANCE = "performance";
    /** installed mods. */
    public static final String INFO_MODS = "mods";
    /** display facts. */
    public static final String INFO_DISPLAY = "display";
    /** system facts. */
    public static final String INFO_SYSTEM = "system";

    /* Pack, status values */

    public static final int PACK_CACHED = 0;
    public static final int PACK_DOWNLOADED = 1;
    public static final int PACK_FAILED = 2;
    public static final int PACK_DECLINED = 3;

    /* Broadcast, camera follow modes */

    /** camera follow modes. */
    public static final int FOLLOW_THIRD = 0;
    public static final int FOLLOW_FIRST = 1;
    public static final int FOLLOW_ORBIT = 2;

    /* Npc, poses and modes */

    /** poses. */
    public static final int POSE_STAND = 0;
    public static final int POSE_WAVE = 1;
    public static final int POSE_SALUTE = 2;
    public static final int POSE_SIT = 3;
    public static final int POSE_TROPHY = 4;

    /** npc look modes. */
    public static final int NPC_MODE_EXPLICIT = 0;
    public static final int NPC_MODE_MIRROR = 1;
    public static final int NPC_MODE_CLEAR = 2;

    /** npc emote actions. */
    public static final int NPC_EMOTE_START = 0;
    public static final int NPC_EMOTE_STOP = 1;
    public static final int NPC_EMOTE_RESET = 2;

    /* Staff, support and inspect values */

    /** inspect target kinds; {@link #TARGET_NONE} is a miss. */
    public static final int TARGET_NONE = 0;
    public static final int TARGET_PLAYER = 1;
    public static final int TARGET_BLOCK = 2;
    public static final int TARGET_ENTITY = 3;

    /** highlight target kinds. */
    public static final int HIGHLIGHT_ENTITY = 0;
    public static final int HIGHLIGHT_BLOCK = 1;
    public static final int HIGHLIGHT_AREA = 2;

    /** highlight drawing styles. */
    public static final int STYLE_OUTLINE = 0;
    public static final int STYLE_FILL = 1;
    public static final int STYLE_BOTH = 2;

    /** alert severities. */
    public static final int SEVERITY_INFO = 0;
    public static final int SEVERITY_WARN = 1;
    public static final int SEVERITY_HIGH = 2;

    /** asset kinds. */
    public static final int ASSET_PNG = 1;
    /**
     * Asset kinds start at 1, leaving 0 without a kind.
     */
    public static final int ASSET_OGG = 2;
    public static final int ASSET_OBJ = 3;

    /** {@link Timer} modes. */
    public static final int TIMER_COUNTDOWN = 0;
    public static final int TIMER_STOPWATCH = 1;

    /** client tool keys. */
    public static final String TOOL_XRAY = "xray";
    public static final String TOOL_PLAYER_ESP = "player_esp";
    public static final String TOOL_NAMETAGS = "nametags";
    public static final String TOOL_FREECAM = "freecam";
    public static final String TOOL_STORAGE_ESP = "storage_esp";
    public static final String TOOL_ENTITY_ESP = "entity_esp";
    public static final String TOOL_TRACERS = "tracers";
    public static final String TOOL_FULLBRIGHT = "fullbright";
    public static final String TOOL_HIGHLIGHTS = "highlights";
    public static final String TOOL_LAG_MAP = "lag_map";
    public static final String TOOL_TRAILS = "trails";
    public static final String TOOL_INSPECTOR = "inspector";
    public static final String TOOL_COMBAT_OVERLAY = "combat_overlay";
    public static final String TOOL_SPECTATE = "spectate";

    public static final String TOOL_ACTION_WHEEL = "action_wheel";
    public static final String TOOL_ALERTS = "alerts";
    public static final String TOOL_CLICK_TELEPORT = "click_teleport";

    /**
     * Holds the 24 capability ids in the order they are declared; the unmodifiable wrapper means
     * the list known() hands out cannot be changed by callers.
     */
    private static final List<String> KNOWN = Collections.unmodifiableList(Arrays.asList(
            NOTIFY, WAYPOINT, ASSET, MODULES, STAFF, HUD, SUSPECT, NPC, WORLD, PLAYERS,
            KEYBIND, CAMERA, AUDIO, SOCIAL, UI, INFO, ASSERT, ATTEST, PACK, CLIPS, BROADCAST, STATUE, BRANDING, SHOWCASE));

    /**
     * The capability a message type belongs to.
     *
     * @param type the message type.
     * @return the capability id, or null for an unknown type.
     */
    public static String capabilityFor(int type) {
        // Tests run in order and the first match wins; each block spans from its first declared
        // type to just before the next block's start, so unused numbers inside a block still map
        // to it. For example, type 70 fails the notify, waypoint, asset and modules tests, then
        // passes 64 to 79 and yields STAFF, while 20, though undeclared, yields NOTIFY.
        if (type >= NOTIFY_SHOW && type <= 31) return NOTIFY;
        if (type >= WAYPOINT_SET && type <= 47) return WAYPOINT;
        // Asset types are matched exactly rather than as a span, so 10 and 11 between them fall
        // through to later tests and end at null.
        if (type == ASSET_OFFER || type == ASSET_WANT || type == ASSET_DATA) return ASSET;
        if (type >= MODULE_RULES && type <= 63) return MODULES;
        if (type >= STAFF_GRANT && type <= 79) return STAFF;
        if (type >= COOLDOWN && type <= 95) return HUD;
        if (type >= FREEZE_SCREEN && type <= 111) return SUSPECT;
        if (type >= NPC_LOOK && type <= 127) return NPC;
        if (type >= BEAM && type <= 143) return WORLD;
        if (type >= NAMETAG && type <= 159) return PLAYERS;
        if (type >= KEYBINDS && type <= 175) return KEYBIND;
        if (type >= CAMERA_SHAKE && type <= 191) return CAMERA;
        if (type >= PLAY_SOUND && type <= 207) return AUDIO;
        if (type >= PRESENCE && type <= 223) return SOCIAL;
        if (type >= UI_OPEN && type <= 239) return UI;
        if (type >= INFO_REQUEST && type <= 255) return INFO;
        if (type >= ASSERT_REQUEST && type <= 279) return ASSERT;
        if (type >= ATTEST_REQUEST && type <= 287) return ATTEST;
        if (type >= PACK_HINT && type <= 303) return PACK;
        if (type >= CLIP_MARK && type <= 319) return CLIPS;
        if (type >= OBSERVER_HUD && type <= 335) return BROADCAST;
        if (type >= STATUE_SET && type <= 383) return STATUE;
        if (type >= BRANDING_SET && type <= 399) return BRANDING;
        if (type >= SHOWCASE_OPEN && type <= 415) return SHOWCASE;
        // Reached for negatives, 0 to 7, 10, 11, 13 to 15, 256 to 271, 336 to 367 and anything
        // above 415.
        return null;
    }

    /**
     * Every known capability.
     *
     * @return the id list.
     */
    public static List<String> known() {
        // Returns the same unmodifiable list on every call, so no copy is made.
        return KNOWN;
    }

    /**
     * Encodes a message into a bounded frame.
     *
     * @param message the message.
     * @return the frame bytes.
     * @throws ProtocolException if the frame exceeds {@link #MAX_FRAME}.
     */
    public static byte[] encode(Message message) {
        WireWriter out = new WireWriter();
        // The type goes first as a bare varint with no field tag, matching the rawVarint read at
        // the start of decodeUnbounded; the message's fields follow it.
        out.rawVarint(message.type());
        message.write(out);
        // The size is checked only after the whole message is written, so a too-large message is
        // built in full and then refused rather than truncated; a frame of exactly 32000 bytes
        // passes.
        if (out.size() > MAX_FRAME) {
            throw new ProtocolException("frame " + out.size() + " over " + MAX_FRAME);
        }
        return out.toByteArray();
    }

    /**
     * Decodes a bounded frame into its message, null if the type is unknown.
     *
     * @param frame the frame bytes.
     * @return the message, or null for an unknown type.
     * @throws ProtocolException if the frame is empty or too large.
     */
    public static Message decode(byte[] frame) {
        // Null and zero-length frames fail before any parsing, since a frame must hold at least
        // the type varint.
        if (frame == null || frame.length == 0) throw new ProtocolException("empty frame");
        // Length is checked before parsing, so a 32001-byte frame is refused without reading any
        // of it.
        if (frame.length > MAX_FRAME) {
            throw new ProtocolException("frame " + frame.length + " over " + MAX_FRAME);
        }
        return decodeUnbounded(frame);
    }

    /**
     * Decodes a frame with no size bound, null if the type is unknown.
     */
    static Message decodeUnbounded(byte[] frame) {
        // Repeats the empty check because code in this package can call this directly and skip
        // decode's checks.
        if (frame == null || frame.length == 0) throw new ProtocolException("empty frame");
        WireReader in = new WireReader(frame);
        // The leading varint is read as a long, so a value past int range is seen whole rather
        // than wrapped.
        long type = in.rawVarint();
        // Out-of-range types count as unknown: without this guard 4294967297 would cast to 1 and
        // be read as HELLO.
        if (type < 0 || type > Integer.MAX_VALUE) return null;
        switch ((int) type) {
            // Each read takes the remaining fields of the frame from the same reader and builds
            // its message.
            case HELLO: return Hello.read(in);
            case WELCOME: return Welcome.read(in);
            // Several types share Signal.read, so each case passes its own type constant; the type
            // varint has already been consumed by this point.
            case HELLO_REQUEST: return Signal.read(HELLO_REQUEST, in);
            case RESET: return Signal.read(RESET, in);
            case REPLY: return Reply.read(in);
            case EVENT: return Event.read(in);
            case CHUNK: return Chunk.read(in);
            case ASSET_OFFER: return AssetOffer.read(in);
            case ASSET_WANT: return AssetWant.read(in);
            case ASSET_DATA: return AssetData.read(in);
            case CONSENT_RESULT: return ConsentResult.read(in);
            case PRIVATE_STATUS: return PrivateStatus.read(in);
            case NOTIFY_SHOW: return Notify.read(in);
            case NOTIFY_DISMISS: return Dismiss.read(in);
            case WAYPOINT_SET: return WaypointSet.read(in);
            case WAYPOINT_REMOVE: return WaypointRemove.read(in);
            case WAYPOINT_CLEAR: return Signal.read(WAYPOINT_CLEAR, in);
            case MODULE_RULES: return ModuleRules.read(in);
            case SETTING_CAPS: return SettingCaps.read(in);
            case COMBAT_RULES: return CombatRules.read(in);
            case THIRD_PARTY_POLICY: return ThirdPartyPolicy.read(in);
            case POLICY_REPORT: return PolicyReport.read(in);
            case STAFF_GRANT: return StaffGrant.read(in);
            case STAFF_REVOKE: return StaffRevoke.read(in);
            case STAFF_STATE: return StaffState.read(in);
            case ESP_STYLE: return EspStyle.read(in);
            case STAFF_SUPPORT: return StaffSupport.read(in);
            case HIGHLIGHT: return Highlight.read(in);
            case HIGHLIGHT_REMOVE: return HighlightRemove.read(in);
            case TRAIL: return Trail.read(in);
            case INSPECT_REQUEST: return InspectRequest.read(in);
            case INSPECT_CARD: return InspectCard.read(in);
            case ACTION_WHEEL: return ActionWheel.read(in);
            case ALERT: return Alert.read(in);
            case TARGET_STATS: return TargetStats.read(in);
            case SPECTATE: return Spectate.read(in);
            case STAFF_ACTION: return StaffAction.read(in);
            case LAG_MAP: return LagMap.read(in);
            case COOLDOWN: return Cooldown.read(in);
            case COOLDOWN_CLEAR: return Signal.read(COOLDOWN_CLEAR, in);
            case TIMER: return Timer.read(in);
            case TIMER_REMOVE: return TimerRemove.read(in);
            case SIDEBAR_SET: return SidebarSet.read(in);
            case SIDEBAR_CLEAR: return Signal.read(SIDEBAR_CLEAR, in);
            case BAR: return Bar.read(in);
            case BAR_REMOVE: return BarRemove.read(in);
            case KILL_FEED: return KillFeed.read(in);
            case SCREEN_TINT: return ScreenTint.read(in);
            case TITLE: return Title.read(in);
            case TNT_FUSE: return TntFuse.read(in);
            case FREEZE_SCREEN: return FreezeScreen.read(in);
            case SCREENSHOT_REQUEST: return ScreenshotRequest.read(in);
            case SCREENSHOT_RESULT: return ScreenshotResult.read(in);
            case MOD_LIST_REQUEST: return ModListRequest.read(in);
            case MOD_LIST: return ModList.read(in);
            case NPC_LOOK: return NpcLook.read(in);
            case NPC_EMOTE: return NpcEmote.read(in);
            case NPC_CLEAR: return NpcClear.read(in);
            case BEAM: return Beam.read(in);
            case HOLOGRAM: return Hologram.read(in);
            case SHAPE: return Shape.read(in);
            case WORLD_REMOVE: return WorldRemove.read(in);
            case ENTITY_STYLE: return EntityStyle.read(in);
            case ENTITY_STYLE_CLEAR: return EntityStyleClear.read(in);
            case BORDER_STYLE: return BorderStyle.read(in);
            case FIRE_COLOR: return FireColor.read(in);
            case NAMETAG: return Nametag.read(in);
            case NAMETAG_CLEAR: return NametagClear.read(in);
            case TAB_LIST: return TabList.read(in);
            case TEAM: return Team.read(in);
            case TEAM_REMOVE: return TeamRemove.read(in);
            case NICK_HINT: return NickHint.read(in);
            case KEYBINDS: return Keybinds.read(in);
            case KEY_PRESS: return KeyPress.read(in);
            case CAMERA_SHAKE: return CameraShake.read(in);
            case FOV_PUNCH: return FovPunch.read(in);
            case LOOK_AT: return LookAt.read(in);
            case LETTERBOX: return Letterbox.read(in);
            case CUTSCENE: return Cutscene.read(in);
            case CUTSCENE_STOP: return CutsceneStop.read(in);
            case SCREEN_FADE: return ScreenFade.read(in);
            case CUTSCENE_ENDED: return CutsceneEnded.read(in);
            case PLAY_SOUND: return PlaySound.read(in);
            case STOP_SOUND: return StopSound.read(in);
            case PRESENCE: return Presence.read(in);
            case INVITE_SHEET: return InviteSheet.read(in);
            case TRANSFER: return Transfer.read(in);
            case SERVER_LINKS: return ServerLinks.read(in);
            case UI_OPEN: return UiOpen.read(in);
            case UI_PATCH: return UiPatch.read(in);
            case UI_CLOSE: return UiClose.read(in);
            case UI_EVENT: return UiEvent.read(in);
            case INFO_REQUEST: return InfoRequest.read(in);
            case INFO_REPLY: return InfoReply.read(in);
            case ASSERT_REQUEST: return AssertRequest.read(in);
            case ASSERT_RESULT: return AssertResult.read(in);
            case ATTEST_REQUEST: return AttestRequest.read(in);
            case ATTEST_RESULT: return AttestResult.read(in);
            case PACK_HINT: return PackHint.read(in);
            case PACK_STATUS: return PackStatus.read(in);
            case CLIP_MARK: return ClipMark.read(in);
            case CLIP_RESULT: return ClipResult.read(in);
            case OBSERVER_HUD: return ObserverHud.read(in);
            case CAMERA_FOLLOW: return CameraFollow.read(in);
            case STATUE_SET: return Statue.read(in);
            case STATUE_REMOVE: return StatueRemove.read(in);
            case BRANDING_SET: return Branding.read(in);
            case SHOWCASE_OPEN: return ShowcaseOpen.read(in);
            // Any type with no case, such as 10, 15 or 500, returns null instead of throwing, so
            // callers can tell an unknown type apart from an empty or oversized frame, which
            // throw.
            default: return null;
        }
    }
}
