package dev.ixvavex.api.bukkit.event;

import dev.ixvavex.api.TehoPlayer;

import org.bukkit.event.HandlerList;

/** A key was pressed, or released. */
public final class TehoKeyEvent extends TehoPlayerEvent {

    /**
     * Listeners registered for key events alone.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String keybind;
    private final boolean pressed;
    private final long heldMs;

    public TehoKeyEvent(TehoPlayer tehoPlayer, String keybind, boolean pressed, long heldMs) {
        super(tehoPlayer);
        this.keybind = keybind;
        this.pressed = pressed;
        this.heldMs = heldMs;
    }

    /** The name of the keybind. */
    public String getKeybind() {
        return keybind;
    }

    public boolean isPressed() {
        return pressed;
    }

    /** How long the key was held, in milliseconds. */
    public long getHeldMs() {
        return heldMs;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Needed by Bukkit to register listeners for this event.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
