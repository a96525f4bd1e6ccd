// Stand-in for the Teho client mod a player runs: it speaks the teho:api protocol through the
// project's own protocol classes, answers the server as a client does, and sends on request what
// a player causes. Any host stand-in, test or example carries its frames.
package dev.ixvavex.stub.client;

import dev.ixvavex.api.protocol.AssertRequest;
import dev.ixvavex.api.protocol.AssertResult;
import dev.ixvavex.api.protocol.AssetOffer;
import dev.ixvavex.api.protocol.AssetWant;
import dev.ixvavex.api.protocol.AttestRequest;
import dev.ixvavex.api.protocol.AttestResult;
import dev.ixvavex.api.protocol.Chunk;
import dev.ixvavex.api.protocol.Chunking;
import dev.ixvavex.api.protocol.ClipMark;
import dev.ixvavex.api.protocol.ClipResult;
import dev.ixvavex.api.protocol.ConsentResult;
import dev.ixvavex.api.protocol.Cutscene;
import dev.ixvavex.api.protocol.CutsceneEnded;
import dev.ixvavex.api.protocol.Event;
import dev.ixvavex.api.protocol.Hello;
import dev.ixvavex.api.protocol.InfoReply;
import dev.ixvavex.api.protocol.InfoRequest;
import dev.ixvavex.api.protocol.InspectRequest;
import dev.ixvavex.api.protocol.KeyPress;
import dev.ixvavex.api.protocol.Message;
import dev.ixvavex.api.protocol.ModEntry;
import dev.ixvavex.api.protocol.ModList;
import dev.ixvavex.api.protocol.ModListRequest;
import dev.ixvavex.api.protocol.PackHint;
import dev.ixvavex.api.protocol.PackStatus;
import dev.ixvavex.api.protocol.PolicyReport;
import dev.ixvavex.api.protocol.PrivateStatus;
import dev.ixvavex.api.protocol.ScreenshotRequest;
import dev.ixvavex.api.protocol.ScreenshotResult;
import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.StaffAction;
import dev.ixvavex.api.protocol.StaffGrant;
import dev.ixvavex.api.protocol.StaffState;
import dev.ixvavex.api.protocol.TehoProtocol;
import dev.ixvavex.api.protocol.ThirdPartyPolicy;
import dev.ixvavex.api.protocol.UiEvent;
import dev.ixvavex.api.protocol.Welcome;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * One player's client. Frames from the server go into {@link #fromServer}; frames it sends go to
 * the {@code toServer} callback. Says protocol 2 with every capability the protocol knows.
 */
public final class TehoClient {
    /** The mods this client runs, reported in mod lists, info replies and policy reports. */
    public static final List<ModEntry> MODS = List.of(new ModEntry("teho", "Teho", "2.0.0"),
            new ModEntry("sodium", "Sodium", "0.6.0"), new ModEntry("minimap", "Minimap", "1.4.2"));
    private static final List<String> MODULES = List.of("hud", "waypoints", "staff");

    private final String name;
    private final UUID id;
    private final Consumer<byte[]> toServer;
    private final List<Message> received = Collections.synchronizedList(new ArrayList<>());
    private final Chunking chunks = new Chunking();
    private final AtomicInteger requests = new AtomicInteger(1);
    private Function<Map<String, Object>, String> issuer = claims -> "";
    private Consumer<String> log = line -> { };
    private Welcome welcome;

    public TehoClient(String name, UUID id, Consumer<byte[]> toServer) {
        this.name = name;
        this.id = id;
        this.toServer = toServer;
    }

    /** Where identity and integrity tokens come from: the hosted service signs the claims. */
    public TehoClient tokens(Function<Map<String, Object>, String> issuer) {
        this.issuer = issuer;
        return this;
    }

    /** Prints each message received as {@code [Name] <- Type{...}}. */
    public TehoClient log(Consumer<String> out) {
        this.log = out;
        return this;
    }

    public String name() { return name; }

    public UUID id() { return id; }

    /** The last welcome, or null before one. */
    public Welcome welcome() { return welcome; }

    public List<Message> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public <T extends Message> List<T> received(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Message message : received()) {
            if (type.isInstance(message)) out.add(type.cast(message));
        }
        return out;
    }

    /** The newest message of that type, or null. */
    public <T extends Message> T last(Class<T> type) {
        List<T> all = received(type);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public void hello() {
        send(new Hello(TehoProtocol.VERSION, "teho-client 2.0.0", "1.21.4", "fabric", TehoProtocol.known()));
    }

    /** A frame the server sent on teho:api. */
    public void fromServer(byte[] frame) {
        Message message = TehoProtocol.decode(frame);
        if (message instanceof Chunk chunk) {
            byte[] whole = chunks.accept(chunk, System.currentTimeMillis());
            if (whole == null) return;
            message = Chunking.decodeWhole(whole);
        }
        if (message == null) return;
        received.add(message);
        log.accept("[" + name + "] <- " + message);
        answer(message);
    }

    private void answer(Message message) {
        if (message == Signal.HELLO_REQUEST) {
            hello();
        } else if (message instanceof Welcome w) {
            welcome = w;
            // A private grant is checked with the maker's service, which no stand-in replaces:
            // it is always refused.
            if (!w.grant.isEmpty()) send(new PrivateStatus(List.of(), "the private grant could not be checked", w.serverName));
        } else if (message instanceof StaffGrant grant) {
            send(new ConsentResult("staff", true, grant.tools));
            for (String tool : grant.tools) send(new StaffState(tool, true));
        } else if (message instanceof InfoRequest request) {
            Runtime runtime = Runtime.getRuntime();
            send(new InfoReply(request.requestId, request.fields, "keyboard", 120, 8, 16, 12, MODS, MODULES,
                    "en_us", 2, 1920, 1080, System.getProperty("os.name"), (int) (runtime.maxMemory() >> 20)));
        } else if (message instanceof ScreenshotRequest request) {
            int width = Math.min(Math.max(request.maxWidth, 16), 320);
            send(new ScreenshotResult(request.requestId, true, screenshot(width, width * 9 / 16), width, width * 9 / 16));
        } else if (message instanceof ModListRequest request) {
            send(new ModList(request.requestId, true, MODS, MODULES));
        } else if (message instanceof AssertRequest request) {
            send(new AssertResult(request.requestId, token("teho-assert", request.nonce), ""));
        } else if (message instanceof AttestRequest request) {
            send(new AttestResult(request.requestId, token("teho-attest", request.nonce), ""));
        } else if (message instanceof ClipMark mark) {
            send(new ClipResult(mark.id, true, "clips/" + mark.id + ".mp4", ""));
        } else if (message instanceof PackHint hint) {
            send(new PackStatus(hint.sha1, TehoProtocol.PACK_DOWNLOADED, ""));
        } else if (message instanceof ThirdPartyPolicy policy && policy.report) {
            List<ModEntry> violations = new ArrayList<>();
            for (ModEntry mod : MODS) {
                if (policy.deny.contains(mod.id)) violations.add(mod);
            }
            send(new PolicyReport(true, violations));
        } else if (message instanceof Cutscene cutscene) {
            send(new CutsceneEnded(cutscene.id, false));
        } else if (message instanceof AssetOffer offer) {
            send(new AssetWant(List.of(offer.hash)));
        }
    }

    /**
     * A player action, in words: {@code key <id> press|release [heldMs]}, {@code click <hologram>},
     * {@code event <kind> <target> [value]}, {@code ui <screen> <node> click|change|submit|closed
     * [value]}, {@code inspect player|entity <uuid>} or {@code inspect block <x> <y> <z>},
     * {@code action <id> [player|entity <uuid> | block <x> <y> <z>]}, {@code tool <id> on|off}.
     * Returns what was sent, or why nothing was.
     */
    public String act(String words) {
        String[] w = words.trim().split("\\s+");
        Message message;
        try {
            switch (w[0]) {
                case "key":
                    message = new KeyPress(w[1], "press".equals(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
                    break;
                case "click":
                    message = new Event("hologram.click", w[1], "", 0);
                    break;
                case "event":
                    message = new Event(w[1], w[2], w.length > 3 ? rest(w, 3) : "", 0);
                    break;
                case "ui":
                    message = new UiEvent(w[1], w[2], List.of("click", "change", "submit", "closed").indexOf(w[3]),
                            w.length > 4 ? rest(w, 4) : "");
                    break;
                case "inspect":
                    int[] at = target(w, 1);
                    message = new InspectRequest(requests.getAndIncrement(), at[0], at[0] == TehoProtocol.TARGET_BLOCK ? "" : w[2],
                            at[1], at[2], at[3]);
                    break;
                case "action":
                    int[] on = w.length > 2 ? target(w, 2) : new int[4];
                    message = new StaffAction(w[1], on[0], on[0] == TehoProtocol.TARGET_PLAYER || on[0] == TehoProtocol.TARGET_ENTITY
                            ? w[3] : "", on[1], on[2], on[3]);
                    break;
                case "tool":
                    message = new StaffState(w[1], "on".equals(w[2]));
                    break;
                default:
                    return "unknown action '" + w[0] + "'";
            }
        } catch (RuntimeException bad) {
            return "cannot read '" + words + "': " + bad;
        }
        send(message);
        return "sent " + message;
    }

    /** Reads {@code player|entity <uuid>} or {@code block <x> <y> <z>} as kind, x, y, z. */
    private static int[] target(String[] w, int from) {
        switch (w[from]) {
            case "player": UUID.fromString(w[from + 1]); return new int[] {TehoProtocol.TARGET_PLAYER, 0, 0, 0};
            case "entity": UUID.fromString(w[from + 1]); return new int[] {TehoProtocol.TARGET_ENTITY, 0, 0, 0};
            case "block": return new int[] {TehoProtocol.TARGET_BLOCK, Integer.parseInt(w[from + 1]),
                    Integer.parseInt(w[from + 2]), Integer.parseInt(w[from + 3])};
            default: throw new IllegalArgumentException("a target is player, entity or block");
        }
    }

    private static String rest(String[] w, int from) {
        return String.join(" ", java.util.Arrays.copyOfRange(w, from, w.length));
    }

    private String token(String purpose, String nonce) {
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("purpose", purpose);
        claims.put("uuid", id.toString());
        claims.put("nonce", nonce);
        claims.put("integrity", "attested");
        claims.put("name", "teho-client");
        claims.put("build", "2.0.0");
        return issuer.apply(claims);
    }

    /** Renders what the player sees: the sky above green ground. */
    private byte[] screenshot(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x78A7FF));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x5DA130));
        g.fillRect(0, height * 2 / 3, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException failed) {
            throw new IllegalStateException(failed);
        }
        return png.toByteArray();
    }

    private void send(Message message) {
        for (byte[] frame : Chunking.frames(message, requests.getAndIncrement())) {
            toServer.accept(frame);
        }
    }
}
