package dev.ixvavex.api.npc;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The look one NPC wears (see {@link NpcApi}): an explicit slot-to-cosmetic map,
 * a mirror of the viewer, or cleared.
 */
public final class NpcLook {

    /** How an {@link NpcLook} describes the model. */
    public enum Mode { EXPLICIT, MIRROR_VIEWER, CLEAR }

    /**
     * These are shared instances with empty slots; mirrorViewer() and none() always return the
     * same object.
     */
    private static final NpcLook MIRROR = new NpcLook(Mode.MIRROR_VIEWER, Collections.emptyMap());
    private static final NpcLook NONE = new NpcLook(Mode.CLEAR, Collections.emptyMap());

    private final Mode mode;
    private final Map<String, String> slots;

    private NpcLook(Mode mode, Map<String, String> slots) {
        this.mode = mode;
        // The slots are copied, so editing a builder after build() does not change a look already
        // built.
        this.slots = Collections.unmodifiableMap(new LinkedHashMap<>(slots));
    }

    /** Mirrors the local viewer. */
    public static NpcLook mirrorViewer() { return MIRROR; }

    /** Clears the look. */
    public static NpcLook none() { return NONE; }

    /** Begins building an explicit look. */
    public static Builder wearing() { return new Builder(); }

    public Mode mode() { return mode; }

    /** Slot to cosmetic-id map (explicit mode only). */
    public Map<String, String> slots() { return slots; }

    /** Builds an explicit look. */
    public static final class Builder {
        private final Map<String, String> slots = new LinkedHashMap<>();

        /** Dresses a slot with a cosmetic id; both are trimmed and lowercased, badges are refused. */
        public Builder cosmetic(String slot, String id) {
            // The slot is normalised before the badge check, so " Badge " is refused too.
            String key = slot.trim().toLowerCase(Locale.ROOT);
            if ("badge".equals(key)) {
                throw new IllegalArgumentException("badges are identity and can never be put on an NPC");
            }
            // The same slot given again replaces its earlier id.
            slots.put(key, id.trim().toLowerCase(Locale.ROOT));
            return this;
        }

        /** Dresses a slot from a {@code slot:id} key. */
        public Builder cosmetic(String key) {
            int colon = key.indexOf(':');
            // No colon (-1) or a leading colon (0) is refused. "cape:red" gives slot "cape" and id
            // "red"; with "a:b:c" the id is "b:c".
            if (colon <= 0) throw new IllegalArgumentException("expected slot:id, got " + key);
            return cosmetic(key.substring(0, colon), key.substring(colon + 1));
        }

        public Builder cape(String id) { return cosmetic("cape", id); }

        public Builder headwear(String id) { return cosmetic("headwear", id); }

        public Builder wings(String id) { return cosmetic("wings", id); }

        public Builder bodywear(String id) { return cosmetic("bodywear", id); }

        public Builder pet(String id) { return cosmetic("pet", id); }

        public Builder companion(String id) { return cosmetic("companion", id); }

        public Builder trail(String id) { return cosmetic("trail", id); }

        public NpcLook build() { return new NpcLook(Mode.EXPLICIT, slots); }
    }
}
