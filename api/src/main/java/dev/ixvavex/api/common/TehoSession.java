/*
 * Keeps one connected player's server-side state for the client mod: the capability set negotiated
 * from the hello, plus the on-screen state the API has set, such as waypoints, module rules, the
 * staff grant and consent, ESP, highlights, the action wheel, the freeze screen, cooldowns and
 * timers. Each API call records its state under the session monitor and then pushes a wire message
 * through sendIf. sendIf sends only when handshake enabled the capability and the bridge reports
 * the player online. Incoming client messages reach the on* handlers or are offered to the
 * extension parts in a fixed order. After a handshake, reapply re-sends the remembered state;
 * reset clears it here and signals the client; close fails requests still waiting for an answer.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.asset.Asset;
import dev.ixvavex.api.hud.Cooldown;
import dev.ixvavex.api.hud.HudApi;
import dev.ixvavex.api.hud.Timer;
import dev.ixvavex.api.modules.CombatRules;
import dev.ixvavex.api.modules.ModuleRules;
import dev.ixvavex.api.modules.ModulesApi;
import dev.ixvavex.api.protocol.ActionWheel;
import dev.ixvavex.api.protocol.EspEntry;
import dev.ixvavex.api.protocol.EspStyle;
import dev.ixvavex.api.protocol.FreezeScreen;
import dev.ixvavex.api.protocol.Hello;
import dev.ixvavex.api.protocol.Highlight;
import dev.ixvavex.api.protocol.InspectAction;
import dev.ixvavex.api.protocol.InspectRow;
import dev.ixvavex.api.protocol.Message;
import dev.ixvavex.api.protocol.ModListRequest;
import dev.ixvavex.api.protocol.ScreenshotRequest;
import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.WaypointRemove;
import dev.ixvavex.api.protocol.WaypointSet;
import dev.ixvavex.api.staff.InspectCard;
import dev.ixvavex.api.staff.InspectResponder;
import dev.ixvavex.api.staff.LagCell;
import dev.ixvavex.api.staff.StaffAlert;
import dev.ixvavex.api.staff.StaffApi;
import dev.ixvavex.api.staff.StaffGrant;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.staff.StatRow;
import dev.ixvavex.api.staff.Target;
import dev.ixvavex.api.staff.WheelAction;
import dev.ixvavex.api.suspect.SuspectApi;
import dev.ixvavex.api.waypoint.Waypoint;
import dev.ixvavex.api.waypoint.WaypointsApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * The live {@link TehoPlayer} behind a connection. State set through the API
 * is remembered and sent over the wire as it changes; {@link #reapply}
 * re-sends what is remembered and {@link #reset} clears it on both sides.
 *
 * <p>Every send silently no-ops unless the matching capability was
 * negotiated for this session and the player is online.
 */
public final class TehoSession implements TehoPlayer {

    /**
     * Shared hub used for the online check, the actual send, the asset store and the NPC, statue
     * and brand directors.
     */
    private final TehoCore core;
    private final UUID id;
    private final String name;
    /**
     * Replaced on every handshake and read without the lock by the version getters and toString.
     */
    private volatile Hello hello;
    /**
     * Starts empty, so every capability-gated send returns false until handshake fills it in.
     */
    private volatile Set<String> enabled = Collections.emptySet();
    private volatile long session;
    /**
     * Passed to core.send with every outgoing message, so all messages use the protocol agreed at
     * the latest handshake.
     */
    private volatile int protocol;

    /**
     * Keyed by waypoint id in insertion order, so reapply re-sends in first-set order. Setting an
     * existing id replaces the value without moving its position.
     */
    private final Map<String, Waypoint> waypoints = new LinkedHashMap<>();
    /**
     * NONE stands for no rules; reapply skips sending when the rules are empty.
     */
    private ModuleRules rules = ModuleRules.NONE;
    /**
     * Null means no staff tools are granted. mayAct, onStaffState and revoke all bail out on null.
     */
    private StaffGrant grant;
    /**
     * Tools the client agreed to in the consent prompt; a refusal or a revoke removes them again.
     */
    private final Set<StaffTool> accepted = EnumSet.noneOf(StaffTool.class);
    /**
     * Tools the client reports as switched on. onStaffState adds a tool only if the current grant
     * names it.
     */
    private final Set<StaffTool> active = EnumSet.noneOf(StaffTool.class);
    private EspStyle esp;
    /**
     * Wall-clock end time per cooldown id. Every put and remove below touches this map and
     * cooldowns together, so both keep the same keys.
     */
    private final Map<String, Long> cooldownEnds = new LinkedHashMap<>();
    private final Map<String, Cooldown> cooldowns = new LinkedHashMap<>();
    private final Map<String, Timer> timers = new LinkedHashMap<>();
    /**
     * When each timer was last handed to the API. adjusted measures elapsed time from this stamp;
     * reapply does not update it.
     */
    private final Map<String, Long> timerSent = new LinkedHashMap<>();
    /**
     * Tools the client says it can handle, replaced wholesale by each StaffSupport message and
     * emptied on handshake.
     */
    private final Set<StaffTool> supported = EnumSet.noneOf(StaffTool.class);
    private volatile Set<String> privileges = Collections.emptySet();
    private volatile String privilegeError = "";
    /**
     * Holds only permanent highlights (ttl 0) as ready-made wire messages, for reapply.
     */
    private final Map<String, Highlight> highlights = new LinkedHashMap<>();
    private ActionWheel wheel;
    private FreezeScreen freeze;

    /**
     * One counter serves both screenshot and mod-list requests, so ids never repeat across the two
     * maps. It is atomic because those requests are made without the session lock.
     */
    private final java.util.concurrent.atomic.AtomicInteger requests =
            new java.util.concurrent.atomic.AtomicInteger(1);
    /**
     * Pending requests by id. These are concurrent maps because requests, answers and close all
     * touch them outside the session monitor.
     */
    private final Map<Integer, CompletableFuture<dev.ixvavex.api.suspect.Screenshot>> screenshots =
            new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<Integer, CompletableFuture<dev.ixvavex.api.suspect.ModListResult>> modLists =
            new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The API facades are inner classes that lock on the enclosing session, so they share one
     * monitor with the handlers and reapply.
     */
    private final WaypointsApi waypointsApi = new Waypoints();
    private final ModulesApi modulesApi = new Modules();
    private final StaffApi staffApi = new Staff();
    private final HudApi hudApi = new Hud();
    private final SuspectApi suspectApi = new Suspect();

    /** The extension parts; each shares this session's gate. */
    private final WorldPart world = new WorldPart(this);
    private final PlayersPart players = new PlayersPart(this);
    private final InputPart input = new InputPart(this);
    private final SocialPart social = new SocialPart(this);
    private final UiPart ui = new UiPart(this);
    private final InfoPart info = new InfoPart(this);
    private final HudPart hudExtras = new HudPart(this);
    private final PolicyPart policy = new PolicyPart(this);
    /**
     * The order matters: receive stops at the first part that accepts a message, and reapply,
     * reset and close walk the parts in this same order.
     */
    private final List<Part> parts =
            Arrays.asList(world, players, input, social, ui, info, hudExtras, policy);
    /**
     * Hex hashes of assets already announced on this connection. It is cleared on handshake, so a
     * new connection gets the offers again.
     */
    private final java.util.Set<String> offered = new java.util.HashSet<>();

    /**
     * Only the identity is set here. The version getters read hello, and every gated send depends
     * on enabled, so both only work once handshake has run.
     */
    TehoSession(TehoCore core, UUID id, String name) {
        this.core = core;
        this.id = id;
        this.name = name;
    }

    /** Fill in (or refresh) the wire info from the client's hello. */
    synchronized void handshake(Hello hello, Set<String> enabled, long session, int protocol) {
        // The remembered screen state is deliberately left alone, so reapply can re-send it on the
        // new connection. The capability set is copied and wrapped, so later changes to the
        // caller's set have no effect and its order is kept.
        this.hello = hello;
        this.enabled = Collections.unmodifiableSet(new LinkedHashSet<>(enabled));
        this.session = session;
        this.protocol = protocol;
        // What the client reported about itself starts over with the new connection.
        this.active.clear();
        this.supported.clear();
        this.privileges = Collections.emptySet();
        this.privilegeError = "";
        this.offered.clear();
    }

    TehoCore core() { return core; }

    /** Share the bytes so a client asking for the hash can have them. */
    synchronized void offer(Asset asset) {
        // The asset goes into the core store before it is announced, so a later AssetWant can find
        // its bytes. Offering the same asset twice registers it again but sends only one
        // AssetOffer per connection.
        if (asset == null || !enabled.contains("asset:1")) return;
        core.assets().register(asset);
        if (offered.add(asset.hex())) {
            sendIf("asset:1", new dev.ixvavex.api.protocol.AssetOffer(
                    asset.hash(), asset.kind().wire(), asset.size()));
        }
    }

    /** The client wants bytes we offered: send at most 16 of them. */
    void onAssetWant(dev.ixvavex.api.protocol.AssetWant want) {
        // Only assets that were actually looked up and sent count toward the cap. For example,
        // with 20 requested hashes of which the first 4 were never offered, those 4 are skipped
        // and the next 16 are sent. The lock is held only for the offered check, so the store
        // lookup and the send run outside the monitor.
        int sent = 0;
        for (byte[] hash : want.hashes) {
            if (sent >= 16) break;
            synchronized (this) {
                if (!offered.contains(AssetHub.hex(hash))) continue;
            }
            java.util.Optional<Asset> asset = core.assets().find(hash);
            if (asset.isPresent()) {
                sendIf("asset:1", new dev.ixvavex.api.protocol.AssetData(
                        asset.get().hash(), asset.get().kind().wire(), asset.get().data()));
                sent++;
            }
        }
    }

    /** Hands the message to each part until one takes it. */
    boolean receive(Message message) {
        // The first part that returns true claims the message, and later parts never see it. False
        // means no part took it.
        for (Part part : parts) if (part.receive(message)) return true;
        return false;
    }

    Hello hello() {
        return hello;
    }

    /** Re-send everything that is currently supposed to be on screen. */
    synchronized void reapply() {
        // Waypoints are re-sent without focus, unlike set, which passes the waypoint's own focus
        // flag.
        for (Waypoint waypoint : waypoints.values()) {
            sendIf("waypoint:1", toMessage(waypoint, false));
        }
        if (!rules.isEmpty()) sendRules();
        if (grant != null) sendIf("staff:1", toMessage(grant));
        if (esp != null) sendIf("staff:1", esp);
        for (Highlight highlight : highlights.values()) sendIf("staff:1", highlight);
        if (wheel != null) sendIf("staff:1", wheel);
        if (freeze != null) sendIf("suspect:1", freeze);
        // Cooldowns run down wall-clock time, so re-applying sends what is
        // still left instead of the full duration and drops expired ones.
        long now = System.currentTimeMillis();
        // The entries are copied first because expired cooldowns are removed while the loop runs.
        // For example, a 10000 ms cooldown set at t=0 and re-applied at t=4000 is sent with 6000
        // left; re-applied at t=12000, left is -2000 and it is dropped from both maps.
        for (Map.Entry<String, Cooldown> entry : new ArrayList<>(cooldowns.entrySet())) {
            long left = cooldownEnds.get(entry.getKey()) - now;
            if (left <= 0) {
                cooldowns.remove(entry.getKey());
                cooldownEnds.remove(entry.getKey());
            } else sendIf("hud:1", toMessage(entry.getValue(), left));
        }
        // A stopwatch keeps counting; a countdown sends what is actually left.
        for (Timer timer : timers.values()) sendIf("hud:1", toMessage(timer, adjusted(timer, now)));
        // Parts and then the core directors replay their own per-player state after the fields
        // above have been re-sent.
        for (Part part : parts) part.reapply();
        core.npcDirector().replay(this);
        core.statueDirector().replay(this);
        core.brandDirector().replay(this);
    }

    /** Update the accepted tools after the client answered our consent prompt. */
    synchronized void onConsent(dev.ixvavex.api.protocol.ConsentResult consent) {
        // Only the staff scope is handled, and unknown tool ids are skipped. A refusal also
        // switches the tool off, so a tool can only be active while it is accepted.
        if (!"staff".equals(consent.scope)) return;
        for (String item : consent.items) {
            StaffTool tool = StaffTool.byId(item);
            if (tool == null) continue;
            if (consent.granted) accepted.add(tool);
            else {
                accepted.remove(tool);
                active.remove(tool);
            }
        }
    }

    /** Mirror the client's enable state for a granted tool. */
    synchronized java.util.Optional<StaffTool> onStaffState(
            dev.ixvavex.api.protocol.StaffState state) {
        // Tools outside the current grant are ignored and leave active untouched. The returned
        // tool tells the caller which granted tool changed state.
        StaffTool tool = StaffTool.byId(state.tool);
        if (tool == null || grant == null || !grant.tools().contains(tool)) {
            return java.util.Optional.empty();
        }
        if (state.active) active.add(tool);
        else active.remove(tool);
        return java.util.Optional.of(tool);
    }

    synchronized void onSupport(dev.ixvavex.api.protocol.StaffSupport support) {
        // Each report replaces the previous one entirely. Ids that StaffTool does not know are
        // dropped.
        supported.clear();
        for (String id : support.tools) {
            StaffTool tool = StaffTool.byId(id);
            if (tool != null) supported.add(tool);
        }
    }

    /** True when a grant exists and the client accepted at least one of the acting tools. */
    synchronized boolean mayAct(String action) {
        if (grant == null) return false;
        return accepted.contains(StaffTool.ACTION_WHEEL)
                || accepted.contains(StaffTool.ALERTS)
                || accepted.contains(StaffTool.CLICK_TELEPORT)
                || accepted.contains(StaffTool.INSPECTOR);
    }

    /** A one-shot responder that turns a finished {@link InspectCard} into the card message. */
    InspectResponder responder(int requestId, String target) {
        // The volatile done flag makes the first reply the only one that sends; later replies
        // return at once. The request id and target are sent back with the card, and rows and
        // actions keep the card's iteration order.
        return new InspectResponder() {
            private volatile boolean done;

            @Override
            public boolean answered() {
                return done;
            }

            @Override
            public void reply(InspectCard card) {
                if (done) return;
                done = true;
                List<InspectRow> rows = new ArrayList<>();
                for (StatRow row : card.rows()) {
                    rows.add(new InspectRow(row.label(), row.value(), row.color()));
                }
                List<InspectAction> actions = new ArrayList<>();
                for (Map.Entry<String, String> action : card.actions().entrySet()) {
                    actions.add(new InspectAction(action.getKey(), action.getValue()));
                }
                sendIf("staff:1", new dev.ixvavex.api.protocol.InspectCard(
                        requestId, card.title(), card.subtitle(), rows, actions, card.ttlMs(), target));
            }
        };
    }

    /** A screenshot the client approved (or refused) has come back. */
    void onScreenshot(dev.ixvavex.api.protocol.ScreenshotResult result) {
        // Removing the entry means each request id completes at most once. Answers for unknown
        // ids, or for requests that close has already failed, are ignored.
        CompletableFuture<dev.ixvavex.api.suspect.Screenshot> future =
                screenshots.remove(result.requestId);
        if (future != null) {
            future.complete(new dev.ixvavex.api.suspect.Screenshot(
                    result.granted, result.png, result.width, result.height));
        }
    }

    void onModList(dev.ixvavex.api.protocol.ModList list) {
        CompletableFuture<dev.ixvavex.api.suspect.ModListResult> future =
                modLists.remove(list.requestId);
        // Each client mod entry becomes a result Mod with the same id, name and version, in list
        // order.
        if (future != null) {
            List<dev.ixvavex.api.suspect.ModListResult.Mod> mods = new ArrayList<>();
            for (dev.ixvavex.api.protocol.ModEntry entry : list.mods) {
                mods.add(new dev.ixvavex.api.suspect.ModListResult.Mod(entry.id, entry.name, entry.version));
            }
            future.complete(new dev.ixvavex.api.suspect.ModListResult(
                    list.granted, mods, list.tehoModules));
        }
    }

    /**
     * The connection is gone: close every part and fail the requests still
     * waiting for an answer.
     */
    void close() {
        // Parts close first. Then one shared exception fails every pending future, and the maps
        // are emptied so nothing can complete them later.
        for (Part part : parts) part.close();
        IllegalStateException gone =
                new IllegalStateException(name + " left before answering");
        for (CompletableFuture<dev.ixvavex.api.suspect.Screenshot> future : screenshots.values()) {
            future.completeExceptionally(gone);
        }
        for (CompletableFuture<dev.ixvavex.api.suspect.ModListResult> future : modLists.values()) {
            future.completeExceptionally(gone);
        }
        screenshots.clear();
        modLists.clear();
    }

    void onPrivileges(java.util.List<String> capabilities, String error) {
        // The list is copied into an ordered, unmodifiable set. A null error is stored as an empty
        // string, so privilegeError never returns null.
        this.privileges = Collections.unmodifiableSet(new LinkedHashSet<>(capabilities));
        this.privilegeError = error == null ? "" : error;
    }

    @Override
    public java.util.Set<String> privileges() {
        return privileges;
    }

    @Override
    public String privilegeError() {
        return privilegeError;
    }

    /**
     * Send if and only if the capability was negotiated here and the player is
     * still around. Used by the parts for their own messages.
     *
     * @return whether it actually went out
     */
    boolean deliver(String capability, Message message) {
        return sendIf(capability, message);
    }

    private boolean sendIf(String capability, Message message) {
        // The capability is checked before the online lookup, and either failure returns false
        // without sending. This method takes no lock itself; callers that touch remembered state
        // hold the monitor around it.
        if (!enabled.contains(capability) || !core.bridge().online(id)) return false;
        core.send(id, message, protocol);
        return true;
    }

    @Override
    public UUID uniqueId() {
        return id;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public int protocol() {
        return protocol;
    }

    @Override
    public String clientVersion() {
        // Read from the latest hello, so the value changes after a re-handshake.
        return hello.client;
    }

    @Override
    public String minecraftVersion() {
        return hello.minecraft;
    }

    @Override
    public String platform() {
        return hello.platform;
    }

    @Override
    public List<String> advertised() {
        // The raw list the client advertised in its hello. capabilities returns what handshake
        // enabled for this session.
        return hello.capabilities;
    }

    @Override
    public Set<String> capabilities() {
        return enabled;
    }

    @Override
    public boolean supports(String capability) {
        return enabled.contains(capability);
    }

    @Override
    public long session() {
        return session;
    }

    @Override
    public boolean notify(dev.ixvavex.api.notify.Notification notification) {
        // The notification's fields are copied one to one into a Notify message gated on notify:1.
        return sendIf("notify:1", new dev.ixvavex.api.protocol.Notify(notification.id(),
                notification.title(), notification.body(), notification.accent(),
                notification.durationMs(), notification.sound()));
    }

    @Override
    public boolean dismiss(String notificationId) {
        return sendIf("notify:1", new dev.ixvavex.api.protocol.Dismiss(notificationId));
    }

    @Override
    public WaypointsApi waypoints() {
        return waypointsApi;
    }

    @Override
    public ModulesApi modules() {
        return modulesApi;
    }

    @Override
    public StaffApi staff() {
        return staffApi;
    }

    @Override
    public HudApi hud() {
        return hudApi;
    }

    @Override
    public dev.ixvavex.api.suspect.SuspectApi suspect() {
        return suspectApi;
    }

    @Override
    public dev.ixvavex.api.world.WorldApi world() {
        return world;
    }

    @Override
    public dev.ixvavex.api.players.PlayersApi players() {
        return players;
    }

    @Override
    public dev.ixvavex.api.keybind.KeybindApi keybinds() {
        // One part object backs several API views: input serves keybinds, camera and audio; social
        // serves social, pack, clips, broadcast and showcase; info serves info and verify.
        return input;
    }

    @Override
    public dev.ixvavex.api.camera.CameraApi camera() {
        return input;
    }

    @Override
    public dev.ixvavex.api.audio.AudioApi audio() {
        return input;
    }

    @Override
    public dev.ixvavex.api.social.SocialApi social() {
        return social;
    }

    @Override
    public dev.ixvavex.api.ui.UiApi ui() {
        return ui;
    }

    @Override
    public dev.ixvavex.api.info.InfoApi info() {
        return info;
    }

    @Override
    public dev.ixvavex.api.verify.VerifyApi verify() {
        return info;
    }

    @Override
    public dev.ixvavex.api.pack.PackApi pack() {
        return social;
    }

    @Override
    public dev.ixvavex.api.clips.ClipsApi clips() {
        return social;
    }

    @Override
    public dev.ixvavex.api.broadcast.BroadcastApi broadcast() {
        return social;
    }

    @Override
    public dev.ixvavex.api.showcase.ShowcaseApi showcase() {
        return social;
    }

    @Override
    public boolean verifiedServer() {
        // True only when the core holds a certificate value that is both non-null and non-empty.
        return core.verifiedCertificate() != null && !core.verifiedCertificate().isEmpty();
    }

    @Override
    public synchronized void reset() {
        // Parts reset first, then this session's remembered state. Supported tools, privileges and
        // offered assets are client-reported or per-connection, so they stay.
        for (Part part : parts) part.reset();
        waypoints.clear();
        rules = ModuleRules.NONE;
        grant = null;
        accepted.clear();
        active.clear();
        esp = null;
        cooldowns.clear();
        cooldownEnds.clear();
        timers.clear();
        timerSent.clear();
        highlights.clear();
        wheel = null;
        freeze = null;
        // The RESET signal depends only on the player being online, not on any negotiated
        // capability.
        if (core.bridge().online(id)) core.send(id, Signal.RESET, protocol);
    }

    @Override
    public String toString() {
        // hello is read once into a local, so all three fields come from the same hello even if a
        // handshake runs concurrently.
        Hello current = hello;
        return name + " " + current.client + " (" + current.minecraft + ", "
                + current.platform + ") " + enabled;
    }

    /** A waypoint in wire shape. */
    private static WaypointSet toMessage(Waypoint waypoint, boolean focus) {
        // Copies the waypoint's id, name, coordinates, dimension and color into the wire message,
        // with focus taken from the caller.
        return new WaypointSet(waypoint.id(), waypoint.name(), waypoint.x(), waypoint.y(),
                waypoint.z(), waypoint.dimension(), waypoint.color(), focus);
    }

    private void sendRules() {
        // Rules go out as two messages, the rule lists first and then the setting caps, each gated
        // on modules:1. The rule sets are copied into lists for the wire.
        sendIf("modules:1", new dev.ixvavex.api.protocol.ModuleRules(
                new ArrayList<>(rules.disabled()),
                new ArrayList<>(rules.disabledCategories()),
                rules.reason(),
                rules.competitive(),
                new ArrayList<>(rules.allowed())));
        List<dev.ixvavex.api.protocol.SettingCap> caps = new ArrayList<>();
        for (dev.ixvavex.api.modules.SettingCap cap : rules.caps()) {
            caps.add(new dev.ixvavex.api.protocol.SettingCap(
                    cap.module(), cap.key(), cap.min(), cap.max(), cap.bounded(), cap.pinned()));
        }
        sendIf("modules:1", new dev.ixvavex.api.protocol.SettingCaps(caps));
    }

    private static dev.ixvavex.api.protocol.StaffGrant toMessage(StaffGrant grant) {
        // Tools travel as their string ids. Xray blocks, storage blocks and entity types all use
        // the XrayBlock wire shape, with the entity type name in the block field.
        List<String> tools = new ArrayList<>();
        for (StaffTool tool : grant.tools()) tools.add(tool.id());
        List<dev.ixvavex.api.protocol.XrayBlock> blocks = new ArrayList<>();
        for (dev.ixvavex.api.staff.XrayBlock block : grant.xrayBlocks()) {
            blocks.add(new dev.ixvavex.api.protocol.XrayBlock(block.block(), block.color()));
        }
        List<dev.ixvavex.api.protocol.XrayBlock> storage = new ArrayList<>();
        for (dev.ixvavex.api.staff.XrayBlock block : grant.storageBlocks()) {
            storage.add(new dev.ixvavex.api.protocol.XrayBlock(block.block(), block.color()));
        }
        List<dev.ixvavex.api.protocol.XrayBlock> entities = new ArrayList<>();
        for (dev.ixvavex.api.staff.XrayBlock type : grant.entityTypes()) {
            entities.add(new dev.ixvavex.api.protocol.XrayBlock(type.block(), type.color()));
        }
        return new dev.ixvavex.api.protocol.StaffGrant(tools, grant.reason(), blocks,
                grant.radius(), storage, entities);
    }

    private static dev.ixvavex.api.protocol.Cooldown toMessage(Cooldown cooldown,
                                                                   long remainingMs) {
        // The remaining time is clamped to an int, so 3,000,000,000 ms is sent as 2,147,483,647.
        // The icon bytes are always empty here.
        return new dev.ixvavex.api.protocol.Cooldown(cooldown.id(), cooldown.label(),
                (int) Math.min(Integer.MAX_VALUE, remainingMs), cooldown.item(), new byte[0],
                cooldown.color());
    }

    private static dev.ixvavex.api.protocol.Timer toMessage(Timer timer, long millis) {
        // Stopwatch is sent as 1 and any other mode as 0. millis is clamped into the int range on
        // both ends.
        int mode = timer.mode() == Timer.Mode.STOPWATCH ? 1 : 0;
        return new dev.ixvavex.api.protocol.Timer(timer.id(), timer.label(), mode,
                (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, millis)),
                timer.isPaused(), timer.color());
    }

    /** The value a held timer shows at {@code now}, counted from when it was last sent. */
    private long adjusted(Timer timer, long now) {
        // A paused timer shows its stored value. A timer with no send stamp counts as elapsed 0. A
        // countdown of 60000 stamped at t=0 shows 45000 at t=15000 and 0 at t=70000. A stopwatch
        // of 5000 shows 7000 at t=2000.
        if (timer.isPaused()) return timer.millis();
        long elapsed = now - timerSent.getOrDefault(timer.id(), now);
        return timer.mode() == Timer.Mode.STOPWATCH ? timer.millis() + elapsed
                : Math.max(0, timer.millis() - elapsed);
    }

    private final class Waypoints implements WaypointsApi {

        @Override
        public boolean set(Waypoint waypoint) {
            synchronized (TehoSession.this) {
                // The map is updated even if the send fails, so a waypoint set before the
                // capability or the player is ready still goes out on the next reapply.
                waypoints.put(waypoint.id(), waypoint);
                return sendIf("waypoint:1", toMessage(waypoint, waypoint.focus()));
            }
        }

        @Override
        public boolean remove(String waypointId) {
            synchronized (TehoSession.this) {
                waypoints.remove(waypointId);
                return sendIf("waypoint:1", new WaypointRemove(waypointId));
            }
        }

        @Override
        public boolean clear() {
            synchronized (TehoSession.this) {
                waypoints.clear();
                return sendIf("waypoint:1", dev.ixvavex.api.protocol.Signal.WAYPOINT_CLEAR);
            }
        }

        @Override
        public Collection<Waypoint> active() {
            synchronized (TehoSession.this) {
                // A snapshot copy, so callers never iterate the live map outside the lock.
                return Collections.unmodifiableList(new ArrayList<>(waypoints.values()));
            }
        }
    }

    private final class Modules implements ModulesApi {

        @Override
        public ModuleRules rules() {
            synchronized (TehoSession.this) {
                return rules;
            }
        }

        @Override
        public boolean combat(CombatRules combat) {
            // Combat rules and mod denial are handled by the policy part, not by the rules stored
            // here.
            return policy.combat(combat);
        }

        @Override
        public java.util.concurrent.CompletableFuture<dev.ixvavex.api.modules.PolicyReport>
                denyMods(String reason, String... modIds) {
            return policy.deny(reason, modIds);
        }

        @Override
        public boolean apply(ModuleRules next) {
            synchronized (TehoSession.this) {
                // Null is stored as NONE. The rules are stored even when modules:1 is off, in
                // which case this returns false without sending. With the capability on it returns
                // true, and sendIf alone decides whether anything goes out.
                rules = next == null ? ModuleRules.NONE : next;
                if (!enabled.contains("modules:1")) return false;
                sendRules();
                return true;
            }
        }
    }

    private final class Staff implements StaffApi {

        @Override
        public boolean grant(StaffGrant next) {
            synchronized (TehoSession.this) {
                // next must be non-null, since its tools are read straight away. Acceptance and
                // active state are trimmed to what it names.
                grant = next;
                // Anything the renewed grant no longer names loses its acceptance.
                accepted.retainAll(next.tools());
                active.retainAll(next.tools());
                return sendIf("staff:1", toMessage(next));
            }
        }

        @Override
        public boolean revoke(StaffTool... tools) {
            synchronized (TehoSession.this) {
                // Nothing granted means nothing to take away, so nothing goes out.
                if (grant == null) return false;
                // For example, with a grant of ACTION_WHEEL and ALERTS, revoke(ALERTS) leaves a
                // rebuilt grant of ACTION_WHEEL and sends a revoke listing ALERTS. Tools outside
                // the grant are still listed and removed from accepted and active.
                java.util.EnumSet<StaffTool> remaining = java.util.EnumSet.copyOf(grant.tools());
                List<String> ids = new ArrayList<>();
                for (StaffTool tool : tools) {
                    remaining.remove(tool);
                    accepted.remove(tool);
                    active.remove(tool);
                    ids.add(tool.id());
                }
                // Revoking the last granted tool clears the grant. Otherwise the rebuilt grant
                // keeps the old reason, xray blocks, storage blocks, entity types and radius.
                grant = remaining.isEmpty() ? null
                        : StaffGrant.of(remaining).reason(grant.reason())
                        .xray(grant.xrayBlocks()).storage(grant.storageBlocks())
                        .entities(grant.entityTypes()).radius(grant.radius()).build();
                return sendIf("staff:1", new dev.ixvavex.api.protocol.StaffRevoke(ids));
            }
        }

        @Override
        public boolean revokeAll() {
            synchronized (TehoSession.this) {
                // The ESP style goes with the grant. Highlights and the action wheel stay
                // remembered.
                grant = null;
                accepted.clear();
                active.clear();
                esp = null;
                // An empty list revokes everything.
                return sendIf("staff:1", new dev.ixvavex.api.protocol.StaffRevoke(
                        java.util.Collections.emptyList()));
            }
        }

        @Override
        public java.util.Set<StaffTool> granted() {
            synchronized (TehoSession.this) {
                // Returns the grant's own tool set as it is, not a copy.
                return grant == null ? java.util.Collections.emptySet() : grant.tools();
            }
        }

        @Override
        public java.util.Set<StaffTool> accepted() {
            synchronized (TehoSession.this) {
                // The copy means callers do not see later consent or revoke changes.
                return accepted.isEmpty() ? java.util.Collections.emptySet()
                        : java.util.Collections.unmodifiableSet(java.util.EnumSet.copyOf(accepted));
            }
        }

        @Override
        public java.util.Set<StaffTool> active() {
            synchronized (TehoSession.this) {
                return active.isEmpty() ? java.util.Collections.emptySet()
                        : java.util.Collections.unmodifiableSet(java.util.EnumSet.copyOf(active));
            }
        }

        @Override
        public boolean espColors(Map<java.util.UUID, Integer> colors,
                                 Map<java.util.UUID, String> labels) {
            synchronized (TehoSession.this) {
                // Players come from the union of both maps, colors' keys first. For example,
                // colors {p1: red} and labels {p2: "x"} give entries p1 (red, "") and p2 (0, "x").
                // The new style replaces the previous one completely.
                java.util.Set<java.util.UUID> ids = new LinkedHashSet<>(colors.keySet());
                ids.addAll(labels.keySet());
                List<EspEntry> entries = new ArrayList<>();
                for (java.util.UUID player : ids) {
                    Integer color = colors.get(player);
                    String label = labels.get(player);
                    entries.add(new EspEntry(player.toString(), color == null ? 0 : color,
                            label == null ? "" : label));
                }
                esp = new EspStyle(entries);
                return sendIf("staff:1", esp);
            }
        }

        @Override
        public java.util.Set<StaffTool> supported() {
            synchronized (TehoSession.this) {
                return supported.isEmpty() ? java.util.Collections.emptySet()
                        : java.util.Collections.unmodifiableSet(java.util.EnumSet.copyOf(supported));
            }
        }

        @Override
        public boolean highlight(dev.ixvavex.api.staff.Highlight highlight) {
            synchronized (TehoSession.this) {
                // Kind maps ENTITY to 0, BLOCK to 1 and anything else to 2. Style maps FILL to 1,
                // BOTH to 2 and anything else to 0. A null entity is sent as an empty string.
                int kind = highlight.kind() == Target.Kind.ENTITY ? 0
                        : highlight.kind() == Target.Kind.BLOCK ? 1
                        : 2;
                int style = highlight.style() == dev.ixvavex.api.staff.Highlight.Style.FILL
                        ? 1
                        : highlight.style() == dev.ixvavex.api.staff.Highlight.Style.BOTH
                        ? 2 : 0;
                Highlight message = new Highlight(highlight.id(), kind,
                        highlight.entity() == null ? "" : highlight.entity().toString(),
                        highlight.x(), highlight.y(), highlight.z(),
                        highlight.x2(), highlight.y2(), highlight.z2(),
                        highlight.argb(), highlight.label(), style, highlight.tracer(),
                        highlight.ttlMs(), highlight.dimension());
                // Only permanent highlights are kept for re-sending; timed ones expire on their own.
                if (highlight.ttlMs() == 0) highlights.put(highlight.id(), message);
                else highlights.remove(highlight.id());
                return sendIf("staff:1", message);
            }
        }

        @Override
        public boolean removeHighlights(String... ids) {
            synchronized (TehoSession.this) {
                if (ids.length == 0) return true; // nothing to clear, nothing to send
                for (String highlightId : ids) highlights.remove(highlightId);
                return sendIf("staff:1", new dev.ixvavex.api.protocol.HighlightRemove(
                        java.util.Arrays.asList(ids)));
            }
        }

        @Override
        public boolean clearHighlights() {
            synchronized (TehoSession.this) {
                highlights.clear();
                // The remembered highlights are dropped, and an empty id list goes out as the
                // removal message.
                return sendIf("staff:1", new dev.ixvavex.api.protocol.HighlightRemove(
                        java.util.Collections.emptyList()));
            }
        }

        @Override
        public boolean trail(java.util.UUID player, List<int[]> points, int rgb, String label,
                             String dimension, int ttlMs) {
            // Only the most recent 1024 points travel.
            List<Integer> flat = new ArrayList<>();
            // With 1500 points, start is 476, so points 476 to 1499 are flattened into 3072 ints.
            // Each point needs at least three elements. The alpha byte of rgb is masked off and a
            // negative ttl becomes 0. Trails are not remembered, so reapply does not resend them.
            int start = Math.max(0, points.size() - 1024);
            for (int i = start; i < points.size(); i++) {
                int[] point = points.get(i);
                flat.add(point[0]);
                flat.add(point[1]);
                flat.add(point[2]);
            }
            return sendIf("staff:1", new dev.ixvavex.api.protocol.Trail(
                    player.toString(), flat, rgb & 0xFFFFFF, label, Math.max(0, ttlMs),
                    dimension == null ? "" : dimension));
        }

        @Override
        public boolean actionWheel(String title, List<WheelAction> actions) {
            synchronized (TehoSession.this) {
                // Each action's target travels as its enum ordinal. The new wheel replaces any
                // earlier one and is remembered for reapply.
                List<dev.ixvavex.api.protocol.WheelAction> out = new ArrayList<>();
                for (WheelAction action : actions) {
                    out.add(new dev.ixvavex.api.protocol.WheelAction(action.id(),
                            action.label(), action.item(), action.color(), action.target().ordinal()));
                }
                wheel = new ActionWheel(out, title);
                return sendIf("staff:1", wheel);
            }
        }

        @Override
        public boolean alert(StaffAlert alert) {
            // Severity travels as its enum ordinal. A null player is sent as an empty string.
            // Alerts are not remembered.
            return sendIf("staff:1", new dev.ixvavex.api.protocol.Alert(alert.id(),
                    alert.severity().ordinal(), alert.title(), alert.body(),
                    alert.player() == null ? "" : alert.player().toString(),
                    alert.x(), alert.y(), alert.z(), alert.dimension(), alert.ttlMs()));
        }

        @Override
        public boolean targetStats(java.util.UUID player, List<StatRow> rows, int ttlMs) {
            List<dev.ixvavex.api.protocol.InspectRow> out = new ArrayList<>();
            // Rows are copied in order. A negative ttl is sent as 0, and nothing is remembered.
            for (StatRow row : rows) out.add(new dev.ixvavex.api.protocol.InspectRow(row.label(),
                    row.value(), row.color()));
            return sendIf("staff:1", new dev.ixvavex.api.protocol.TargetStats(
                    player.toString(), out, Math.max(0, ttlMs)));
        }

        @Override
        public boolean spectate(java.util.UUID player, int distance) {
            // The distance is clamped to 2 through 32, so 50 is sent as 32 and 0 as 2.
            // stopSpectating sends an empty id with distance 0 instead.
            return sendIf("staff:1", new dev.ixvavex.api.protocol.Spectate(
                    player.toString(), Math.max(2, Math.min(32, distance))));
        }

        @Override
        public boolean stopSpectating() {
            return sendIf("staff:1", new dev.ixvavex.api.protocol.Spectate("", 0));
        }

        @Override
        public boolean lagMap(String dimension, java.util.Collection<LagCell> cells, int ttlMs) {
            List<dev.ixvavex.api.protocol.LagCell> out = new ArrayList<>();
            // Cells are copied in iteration order. A null dimension becomes an empty string and a
            // negative ttl becomes 0.
            for (LagCell cell : cells) {
                out.add(new dev.ixvavex.api.protocol.LagCell(cell.chunkX(), cell.chunkZ(),
                        cell.score(), cell.label()));
            }
            return sendIf("staff:1", new dev.ixvavex.api.protocol.LagMap(
                    out, dimension == null ? "" : dimension, Math.max(0, ttlMs)));
        }
    }

    private final class Hud implements HudApi {

        @Override
        public boolean cooldown(Cooldown cooldown) {
            synchronized (TehoSession.this) {
                // A non-positive duration turns the call into a clear. Otherwise the end time is
                // fixed now, so reapply can send only what remains.
                if (cooldown.durationMs() <= 0) return clearCooldown(cooldown.id());
                cooldowns.put(cooldown.id(), cooldown);
                cooldownEnds.put(cooldown.id(), System.currentTimeMillis() + cooldown.durationMs());
                return sendIf("hud:1", toMessage(cooldown, cooldown.durationMs()));
            }
        }

        @Override
        public boolean clearCooldown(String cooldownId) {
            synchronized (TehoSession.this) {
                cooldowns.remove(cooldownId);
                cooldownEnds.remove(cooldownId);
                // The clear travels as a cooldown message with zero duration and empty label, item
                // and icon.
                return sendIf("hud:1",
                        new dev.ixvavex.api.protocol.Cooldown(cooldownId, "", 0, "",
                                new byte[0], 0));
            }
        }

        @Override
        public boolean clearCooldowns() {
            synchronized (TehoSession.this) {
                cooldowns.clear();
                cooldownEnds.clear();
                return sendIf("hud:1", dev.ixvavex.api.protocol.Signal.COOLDOWN_CLEAR);
            }
        }

        @Override
        public boolean timer(Timer timer) {
            synchronized (TehoSession.this) {
                timers.put(timer.id(), timer);
                // The stamp starts the clock that adjusted uses, so a later reapply shows the
                // advanced value rather than the one sent here.
                timerSent.put(timer.id(), System.currentTimeMillis());
                return sendIf("hud:1", toMessage(timer, timer.millis()));
            }
        }

        @Override
        public boolean removeTimer(String timerId) {
            synchronized (TehoSession.this) {
                timers.remove(timerId);
                timerSent.remove(timerId);
                return sendIf("hud:1", new dev.ixvavex.api.protocol.TimerRemove(timerId));
            }
        }

        @Override
        public boolean sidebar(dev.ixvavex.api.hud.Sidebar sidebar) {
            // Sidebar, bars, kill feed, tint, title and fuse calls are handled by the HUD part and
            // are not stored in this session.
            return hudExtras.sidebar(sidebar);
        }

        @Override
        public boolean clearSidebar() {
            return hudExtras.clearSidebar();
        }

        @Override
        public boolean bar(dev.ixvavex.api.hud.Bar bar) {
            return hudExtras.bar(bar);
        }

        @Override
        public boolean removeBars(String... ids) {
            return hudExtras.removeBars(ids);
        }

        @Override
        public boolean kill(String killer, java.util.UUID killerId, String victim,
                            java.util.UUID victimId, String weaponItem, int argb) {
            return hudExtras.kill(killer, killerId, victim, victimId, weaponItem, argb);
        }

        @Override
        public boolean feed(String text, int argb) {
            return hudExtras.feed(text, argb);
        }

        @Override
        public boolean tint(int argb, boolean vignette, double strength,
                            long fadeMs, long ttlMs) {
            return hudExtras.tint(argb, vignette, strength, fadeMs, ttlMs);
        }

        @Override
        public boolean clearTint() {
            return hudExtras.clearTint();
        }

        @Override
        public boolean title(dev.ixvavex.api.hud.Title title) {
            return hudExtras.title(title);
        }

        @Override
        public boolean tntFuse(int ticks) {
            return hudExtras.tntFuse(ticks);
        }
    }

    private final class Suspect implements dev.ixvavex.api.suspect.SuspectApi {

        @Override
        public boolean freeze(String title, String body) {
            synchronized (TehoSession.this) {
                // The freeze screen is remembered until unfreeze, so reapply puts it back after a
                // reconnect. unfreeze sends a FreezeScreen flagged false with empty text.
                freeze = new FreezeScreen(true, title, body);
                return sendIf("suspect:1", freeze);
            }
        }

        @Override
        public boolean unfreeze() {
            synchronized (TehoSession.this) {
                freeze = null;
                return sendIf("suspect:1", new FreezeScreen(false, "", ""));
            }
        }

        @Override
        public boolean frozen() {
            synchronized (TehoSession.this) {
                return freeze != null;
            }
        }

        @Override
        public CompletableFuture<dev.ixvavex.api.suspect.Screenshot> screenshot(String reason,
                                                                                   int maxWidth) {
            // The future is registered before sending, so an answer that arrives quickly finds it.
            // maxWidth is clamped to 320 through 1920, for example 4000 becomes 1920. If the send
            // does not go out, the entry is removed and the future fails at once.
            CompletableFuture<dev.ixvavex.api.suspect.Screenshot> future = new CompletableFuture<>();
            int request = requests.getAndIncrement();
            screenshots.put(request, future);
            if (!sendIf("suspect:1", new ScreenshotRequest(request, reason,
                    Math.max(320, Math.min(1920, maxWidth))))) {
                screenshots.remove(request);
                future.completeExceptionally(new IllegalStateException(
                        name + " does not support screenshot requests"));
            }
            return future;
        }

        @Override
        public CompletableFuture<dev.ixvavex.api.suspect.ModListResult> modList(String reason) {
            // Works the same as screenshot: register, send, and on a failed send remove the entry
            // and fail the future immediately.
            CompletableFuture<dev.ixvavex.api.suspect.ModListResult> future = new CompletableFuture<>();
            int request = requests.getAndIncrement();
            modLists.put(request, future);
            if (!sendIf("suspect:1", new ModListRequest(request, reason))) {
                modLists.remove(request);
                future.completeExceptionally(new IllegalStateException(
                        name + " does not support mod list requests"));
            }
            return future;
        }
    }
}
