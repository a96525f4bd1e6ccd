package dev.ixvavex.api.keybind;

import dev.ixvavex.api.Units;

/**
 * A module toggle advertised as an entry in the <b>Controls</b> list: a tap or hold
 * action with an optional default keyboard key and an optional default controller
 * button. {@value #UNBOUND} means no default key.
 *
 * <p>A keyboard {@link Builder#key(int) key} is a GLFW key code; a
 * {@link Builder#controller(String) controller} button is a symbolic name
 * ({@code "RT"}, {@code "LT"}, {@code "A"}, {@code "DPAD_UP"}...).
 */
public final class Keybind {

    /** The {@code key} value meaning no keyboard toggle default. */
    public static final int UNBOUND = -1;

    private final String id;
    private final String label;
    private final int key;
    private final String button;
    private final boolean hold;
    private final String description;

    /**
     * Every field is a primitive or a String, so a built Keybind does not change when its builder
     * is edited afterwards.
     */
    private Keybind(Builder b) {
        this.id = b.id;
        this.label = b.label;
        this.key = b.key;
        this.button = b.button;
        this.hold = b.hold;
        this.description = b.description;
    }

    public static Builder builder(String id, String label) {
        return new Builder(id, label);
    }

    public String id() { return id; }

    /** Immutable wire entry for the protocol. */
    public dev.ixvavex.api.protocol.Keybind wire() {
        // A new wire entry is made on each call from the final fields, so it always matches this
        // Keybind.
        return new dev.ixvavex.api.protocol.Keybind(id, label, key, button, hold, description);
    }

    /** Builds an immutable {@link Keybind}. */
    public static final class Builder {
        private final String id;
        private final String label;
        /**
         * Defaults are no keyboard key, no controller button, tap-to-toggle and an empty
         * description.
         */
        private int key = UNBOUND;
        private String button = "";
        private boolean hold;
        private String description = "";

        private Builder(String id, String label) {
            // The id and label are set only here; no setter changes them later.
            this.id = Units.require(id, "keybind id");
            this.label = Units.require(label, "keybind label");
        }

        /** Keyboard toggle default as a GLFW key code ({@code GLFW.GLFW_KEY_*}). */
        public Builder key(int glfwKey) { this.key = glfwKey; return this; }

        /** Keyboard toggle default from a letter or digit ({@code 'K'} → GLFW_KEY_K); anything else is ignored. */
        public Builder key(char letter) {
            char c = Character.toUpperCase(letter);
            // Uppercase letters and digits have the same values as their GLFW key codes. For
            // example, 'k' becomes 'K', which is 75 (GLFW_KEY_K). Any other character leaves the
            // earlier key in place.
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) key = c;
            return this;
        }

        /** Controller default as a symbolic button name, {@code null}/{@code ""} for none. */
        public Builder controller(String button) {
            // Null becomes "", so the wire entry never carries a null button.
            this.button = button == null ? "" : button;
            return this;
        }

        /** Whether the action is held while pressed rather than toggled on tap. */
        public Builder hold(boolean hold) { this.hold = hold; return this; }

        public Builder description(String description) {
            this.description = description == null ? "" : description;
            return this;
        }

        public Keybind build() { return new Keybind(this); }
    }
}
