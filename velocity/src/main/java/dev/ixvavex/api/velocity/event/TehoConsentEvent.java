package dev.ixvavex.api.velocity.event;

import com.velocitypowered.api.proxy.Player;

import dev.ixvavex.api.TehoPlayer;

import java.util.List;

/**
 * A consent decision the player made.
 */
public final class TehoConsentEvent extends TehoPlayerEvent {

    private final String scope;
    private final List<String> items;
    private final boolean granted;

    /**
     * The list reference is stored without a copy, so later changes by the caller show through
     * getItems; nothing checks for null or empty.
     */
    public TehoConsentEvent(TehoPlayer player, Player velocityPlayer, String scope, List<String> items, boolean granted) {
        super(player, velocityPlayer);
        this.scope = scope;
        this.items = items;
        this.granted = granted;
    }

    /** Scope of the decision. */
    public String getScope() { return scope; }

    /** Items the decision applies to. */
    public List<String> getItems() { return items; }

    /** True for grant. */
    public boolean isGranted() { return granted; }
}
