/*
 * Bukkit event carrying a client-reported kind, target and value for one TehoAPI player; the three
 * strings are stored as given, with no checks, and only read back through the getters.
 */
package dev.ixvavex.api.bukkit.event;

import dev.ixvavex.api.TehoPlayer;

import org.bukkit.event.HandlerList;

/** A generic event reported by the client. */
public final class IxvaVexEvent extends TehoPlayerEvent {

    /**
     * Shared by every instance, because Bukkit finds listeners through the static getHandlerList,
     * which must return this same list as getHandlers.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String kind;
    private final String target;
    private final String value;

    public IxvaVexEvent(TehoPlayer tehoPlayer, String kind, String target, String value) {
        super(tehoPlayer);
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    /** The event kind. */
    public String getKind() {
        return kind;
    }

    public String getTarget() {
        return target;
    }

    public String getValue() {
        return value;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
