/*
 * Bukkit event reporting one player's answer to a consent prompt: the scope, the items it names
 * and whether consent was granted, all fixed at construction and read through getters.
 */
package dev.ixvavex.api.bukkit.event;

import dev.ixvavex.api.TehoPlayer;

import java.util.List;

import org.bukkit.event.HandlerList;

/** The player's answer to a consent prompt. */
public final class TehoConsentEvent extends TehoPlayerEvent {

    /**
     * Static so that getHandlers and getHandlerList hand Bukkit one list for every instance.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String scope;
    private final List<String> items;
    private final boolean granted;

    public TehoConsentEvent(TehoPlayer tehoPlayer, String scope, List<String> items, boolean granted) {
        super(tehoPlayer);
        this.scope = scope;
        // Keeps the caller's list reference without copying, so getItems returns that same list
        // object.
        this.items = items;
        this.granted = granted;
    }

    /** The scope the answer covers. */
    public String getScope() {
        return scope;
    }

    public List<String> getItems() {
        return items;
    }

    public boolean isGranted() {
        return granted;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
