/*
 * Holds one player's lasting client state, namely registered keybinds under one category, looping
 * sounds, the last letterbox and last press times per key, and sends camera and audio effects.
 * Methods that change lasting state are synchronized and record the change before sending, so
 * reapply can resend keybinds, an active letterbox and every tracked loop. One-shot camera effects
 * are clamped, sent and not kept. Inbound key presses reach listeners only for registered ids,
 * with repeat presses throttled, while cutscene ends are always passed on. reset drops all stored
 * state.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.audio.AudioApi;
import dev.ixvavex.api.audio.Sound;
import dev.ixvavex.api.camera.CameraApi;
import dev.ixvavex.api.camera.Cutscene;
import dev.ixvavex.api.keybind.Keybind;
import dev.ixvavex.api.keybind.KeybindApi;
import dev.ixvavex.api.protocol.CameraShake;
import dev.ixvavex.api.protocol.CutsceneEnded;
import dev.ixvavex.api.protocol.CutsceneStop;
import dev.ixvavex.api.protocol.FovPunch;
import dev.ixvavex.api.protocol.KeyPress;
import dev.ixvavex.api.protocol.Keybinds;
import dev.ixvavex.api.protocol.Letterbox;
import dev.ixvavex.api.protocol.LookAt;
import dev.ixvavex.api.protocol.Message;
import dev.ixvavex.api.protocol.ScreenFade;
import dev.ixvavex.api.protocol.StopSound;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The client's keyboard and its screen: custom binds, shake, FOV punch, look-at, letterbox,
 * cutscenes, fades, and sound.
 */
final class InputPart extends Part implements KeybindApi, CameraApi, AudioApi {
    /**
     * Most keybinds one register call accepts.
     */
    static final int MAX_KEYBINDS = 32;
    /**
     * Most distinct looping sound ids tracked at once.
     */
    static final int MAX_LOOPS = 16;
    /**
     * Presses of one key closer together than this many milliseconds are dropped.
     */
    static final long MIN_PRESS_GAP_MS = 50;

    private final List<Keybind> keybinds = new ArrayList<>();
    private String category = "";
    /** Time of the last press, per key id. */
    private final Map<String, Long> lastPress = new LinkedHashMap<>();
    /**
     * Keyed by sound id, so replaying a loop under the same id replaces its entry instead of
     * adding one.
     */
    private final Map<String, Sound> loops = new LinkedHashMap<>();
    /**
     * The last letterbox sent, whether on or off; null until one is set or after reset.
     */
    private Letterbox letterbox;

    InputPart(TehoSession session) {
        super(session);
    }

    // --- keybinds ------------------------------------------------------------------------------

    @Override
    public synchronized boolean register(String category, List<Keybind> binds) {
        // The size check runs before clear, so an oversized list throws and leaves the previous
        // binds in place.
        if (binds.size() > MAX_KEYBINDS) {
            throw new IllegalArgumentException("At most " + MAX_KEYBINDS + " keybinds per server");
        }
        // Each call replaces the whole set; a null category is stored as the empty string.
        keybinds.clear();
        keybinds.addAll(binds);
        this.category = category == null ? "" : category;
        // Local state has already changed even if this send reports failure.
        return send("keybind:1", wire());
    }

    @Override
    public synchronized boolean clear() {
        // Only the binds are dropped; the category stays and goes out with the now empty list.
        keybinds.clear();
        return send("keybind:1", wire());
    }

    @Override
    public synchronized List<Keybind> registered() {
        // A copy taken under the lock, so later registers do not show through the returned list.
        return Collections.unmodifiableList(new ArrayList<>(keybinds));
    }

    /**
     * Reads keybinds and category without locking itself; every caller shown holds the instance
     * lock.
     */
    private Keybinds wire() {
        List<dev.ixvavex.api.protocol.Keybind> out = new ArrayList<>();
        for (Keybind bind : keybinds) {
            out.add(bind.wire());
        }
        return new Keybinds(out, category);
    }

    // --- camera --------------------------------------------------------------------------------

    @Override
    public boolean shake(double intensity, long durationMs, double frequency) {
        // Each value is bounded after unit conversion: intensity 0 to 1000, duration at most
        // 30000, frequency 1 to 6000.
        return send("camera:1", new CameraShake(
                Math.max(0, Math.min(1000, Units.percent(intensity))),
                Math.min(30_000, Units.millis(durationMs)),
                Math.max(1, Math.min(6000, Units.percent(frequency)))));
    }

    @Override
    public boolean fovPunch(int degrees, long durationMs) {
        // Degrees are clamped to plus or minus 60, so 90 becomes 60 and -75 becomes -60.
        return send("camera:1", new FovPunch(Math.max(-60, Math.min(60, degrees)),
                Math.min(10_000, Units.millis(durationMs))));
    }

    @Override
    public boolean lookAt(double x, double y, double z, long turnMs, long holdMs) {
        // The coordinate form sends an empty entity id, while the entity form sends zero
        // coordinates.
        return send("camera:1", new LookAt(Units.centi(x), Units.centi(y), Units.centi(z), "",
                Math.min(10_000, Units.millis(turnMs)), Math.min(30_000, Units.millis(holdMs))));
    }

    @Override
    public boolean lookAt(UUID entity, long turnMs, long holdMs) {
        return send("camera:1", new LookAt(0, 0, 0, Units.id(entity),
                Math.min(10_000, Units.millis(turnMs)), Math.min(30_000, Units.millis(holdMs))));
    }

    @Override
    public synchronized boolean letterbox(boolean on, double size, long fadeMs) {
        // Stored even when turned off, but reapply only resends it while on.
        letterbox = new Letterbox(on, Math.max(0, Math.min(40, Units.percent(size))),
                Math.min(5000, Units.millis(fadeMs)));
        return send("camera:1", letterbox);
    }

    @Override
    public boolean cutscene(Cutscene cutscene) {
        // Cutscenes and their stops are not stored, so reapply does not resend them.
        return send("camera:1", cutscene.wire());
    }

    @Override
    public boolean stopCutscene(String id) {
        return send("camera:1", new CutsceneStop(id));
    }

    @Override
    public boolean fade(int argb, long inMs, long holdMs, long outMs) {
        return send("camera:1", new ScreenFade(Units.argb(argb),
                Math.min(10_000, Units.millis(inMs)), Math.min(60_000, Units.millis(holdMs)),
                Math.min(10_000, Units.millis(outMs))));
    }

    // --- audio ---------------------------------------------------------------------------------

    @Override
    public synchronized boolean play(Sound sound) {
        // Only looping sounds are tracked; the cap counts distinct ids, so replaying an existing
        // id is allowed even at 16, and the exception comes before anything is sent.
        if (sound.wire().loop) {
            if (!loops.containsKey(sound.id()) && loops.size() >= MAX_LOOPS) {
                throw new IllegalStateException("At most " + MAX_LOOPS + " looping sounds per player");
            }
            loops.put(sound.id(), sound);
        }
        return send("audio:1", sound.wire(), sound.sourceAsset());
    }

    @Override
    public synchronized boolean stop(long fadeOutMs, String... ids) {
        // Each listed id is dropped from the loops whether or not it was looping.
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            list.add(id);
            loops.remove(id);
        }
        return send("audio:1", new StopSound(list, Math.min(10_000, Units.millis(fadeOutMs))));
    }

    @Override
    public synchronized boolean stopAll(long fadeOutMs) {
        loops.clear();
        // stopAll sends an empty id list after forgetting every loop.
        return send("audio:1", new StopSound(Collections.emptyList(),
                Math.min(10_000, Units.millis(fadeOutMs))));
    }

    @Override
    synchronized void reapply() {
        // Send results are ignored here; nothing is retried.
        if (!keybinds.isEmpty()) {
            send("keybind:1", wire());
        }
        if (letterbox != null && letterbox.on) {
            send("camera:1", letterbox);
        }
        for (Sound sound : loops.values()) {
            send("audio:1", sound.wire(), sound.sourceAsset());
        }
    }

    // --- inbound -------------------------------------------------------------------------------

    @Override
    boolean receive(Message message) {
        // Key presses are always reported as handled, whether or not listeners are told.
        if (message instanceof KeyPress) {
            KeyPress press = (KeyPress) message;
            // Only report a key this server registered.
            boolean known = false;
            // The lock covers both the bind scan and the press-time map; the scan checks every
            // bind without stopping early.
            synchronized (this) {
                for (Keybind bind : keybinds) {
                    known |= bind.id().equals(press.id);
                }
                long now = System.currentTimeMillis();
                Long last = lastPress.get(press.id);
                // With a press kept at 1000 ms, a press at 1030 is dropped without refreshing the
                // time, so one at 1060 is 60 ms after 1000 and passes. An unregistered key has no
                // kept time, so it fails only through known.
                if (press.pressed && last != null && now - last < MIN_PRESS_GAP_MS) {
                    // Presses closer together than the minimum gap are dropped; releases always pass.
                    known = false;
                } else if (press.pressed && known) {
                    // Only a registered key's press time is kept.
                    lastPress.put(press.id, now);
                }
            }
            if (known) {
                // Listeners are fired after the lock is released.
                core().fire(listener -> listener.onKey(session, press.id, press.pressed, press.heldMs));
            }
            return true;
        }
        if (message instanceof CutsceneEnded) {
            CutsceneEnded ended = (CutsceneEnded) message;
            // Cutscene ends go to listeners without checking the id against anything sent.
            core().fire(listener -> listener.onCutsceneEnded(session, ended.id, ended.skipped));
            return true;
        }
        return false;
    }

    @Override
    synchronized void reset() {
        keybinds.clear();
        loops.clear();
        letterbox = null;
        lastPress.clear();
    }
}
