package dev.ixvavex.api.velocity.event;

import com.velocitypowered.api.proxy.Player;

import dev.ixvavex.api.TehoPlayer;

/**
 * Client event with a kind, a target and a value.
 */
public final class IxvaVexEvent extends TehoPlayerEvent {

    private final String kind;
    private final String target;
    private final String value;

    /**
     * Kind, target and value are stored as given with no null or format check, so each getter may
     * return null.
     */
    public IxvaVexEvent(TehoPlayer player, Player velocityPlayer, String kind, String target, String value) {
        super(player, velocityPlayer);
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    /** Event kind. */
    public String getKind() { return kind; }

    /** Target of the event. */
    public String getTarget() { return target; }

    /** Value attached to the event. */
    public String getValue() { return value; }
}
