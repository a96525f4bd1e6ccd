/*
 * Immutable snapshot of a client info reply. The constructor takes every value at once, copies the
 * granted-field set into an unmodifiable EnumSet and wraps the two lists read-only. The getters
 * return these values and convert the frame-time percentiles from microseconds to milliseconds
 * when read. The Field and Input enums map wire strings to constants.
 */
package dev.ixvavex.api.info;

import dev.ixvavex.api.suspect.ModListResult;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * A typed view of a client info reply, with the set of grants the player honored.
 */
public final class ClientInfo {

    /** The five info grants, in wire order. */
    public enum Field {
        /**
         * Constant order matches the wire order, and each constant carries the lowercase string
         * used on the wire.
         */
        INPUT("input"), PERFORMANCE("performance"), MODS("mods"), DISPLAY("display"), SYSTEM("system");

        private final String wire;

        Field(String wire) {
            this.wire = wire;
        }

        public String wire() {
            return wire;
        }

        /**
         * Scans the five constants in order; an unknown or null string returns null rather than
         * throwing.
         */
        public static Field byWire(String wire) {
            for (Field field : values()) {
                if (field.wire.equals(wire)) return field;
            }
            return null;
        }
    }

    /** The player's input method. */
    public enum Input {
        KEYBOARD_MOUSE, CONTROLLER, HANDHELD, TOUCH, UNKNOWN;

        public static Input byWire(String wire) {
            // Null is mapped to an empty string so the switch doesn't throw; it and any unlisted
            // value, such as "mouse", fall to UNKNOWN.
            switch (wire == null ? "" : wire) {
                case "keyboard":
                    return KEYBOARD_MOUSE;
                case "controller":
                    return CONTROLLER;
                case "handheld":
                    return HANDHELD;
                case "touch":
                    return TOUCH;
                default:
                    return UNKNOWN;
            }
        }
    }

    private final Set<Field> granted;
    private final Input input;
    private final int fps;
    private final int frameP50Micros;
    private final int frameP99Micros;
    private final int renderDistance;
    private final List<ModListResult.Mod> mods;
    private final List<String> tehoModules;
    private final String locale;
    private final int guiScale;
    private final int width;
    private final int height;
    private final String os;
    private final int memoryMb;

    public ClientInfo(
            Set<Field> granted,
            Input input,
            int fps,
            int frameP50Micros,
            int frameP99Micros,
            int renderDistance,
            List<ModListResult.Mod> mods,
            List<String> tehoModules,
            String locale,
            int guiScale,
            int width,
            int height,
            String os,
            int memoryMb) {
        // EnumSet.copyOf throws on an empty plain collection, hence the empty branch. The copy
        // also keeps later changes to the caller's set out of this object. A null set throws here.
        this.granted = granted.isEmpty()
                ? Collections.<Field>emptySet()
                : Collections.unmodifiableSet(EnumSet.copyOf(granted));
        this.input = input;
        this.fps = fps;
        this.frameP50Micros = frameP50Micros;
        this.frameP99Micros = frameP99Micros;
        this.renderDistance = renderDistance;
        // These are read-only views that wrap the caller's lists without copying them, so later
        // changes the caller makes still show through.
        this.mods = Collections.unmodifiableList(mods);
        this.tehoModules = Collections.unmodifiableList(tehoModules);
        this.locale = locale;
        this.guiScale = guiScale;
        this.width = width;
        this.height = height;
        this.os = os;
        this.memoryMb = memoryMb;
    }

    /** Which grants the player honored. */
    public Set<Field> granted() {
        return granted;
    }

    /** Whether a given grant was honored. */
    public boolean has(Field field) {
        return granted.contains(field);
    }

    public Input input() {
        return input;
    }

    public int fps() {
        return fps;
    }

    public double frameP50Ms() {
        // Divides by 1000.0 to get fractional milliseconds, so 16667 microseconds reads as 16.667.
        return frameP50Micros / 1000.0;
    }

    public double frameP99Ms() {
        return frameP99Micros / 1000.0;
    }

    public int renderDistance() {
        return renderDistance;
    }

    public List<ModListResult.Mod> mods() {
        return mods;
    }

    public List<String> tehoModules() {
        return tehoModules;
    }

    public String locale() {
        return locale;
    }

    public int guiScale() {
        return guiScale;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public String os() {
        return os;
    }

    public int memoryMb() {
        return memoryMb;
    }

    @Override
    public String toString() {
        // Prints only the mod count, not the mods themselves, and leaves out the frame times and
        // the display, system and module fields.
        return "ClientInfo{granted=" + granted + ", input=" + input + ", fps=" + fps + ", renderDistance="
                + renderDistance + ", mods=" + mods.size() + ", locale=" + locale + "}";
    }
}
