package dev.ixvavex.api;

/**
 * The capability strings the server understands. This class only shortens writing them out.
 *
 * <p>{@link TehoPlayer#supports} answers the question before you spend a request on a feature
 * the player's client cannot do.
 */
public final class Capabilities {
    /**
     * Only constants live here, so construction is blocked.
     */
    private Capabilities() {}

    /** {@link TehoPlayer#notify}. */
    public static final String NOTIFY = "notify:1";
    /** {@link TehoPlayer#waypoints()}. */
    public static final String WAYPOINT = "waypoint:1";
    /** {@link TehoApi#assets()}. */
    public static final String ASSET = "asset:1";
    /** {@link TehoPlayer#modules()}. */
    public static final String MODULES = "modules:1";
    /** {@link TehoPlayer#staff()}. */
    public static final String STAFF = "staff:1";
    /** {@link TehoPlayer#hud()}. */
    public static final String HUD = "hud:1";
    /** {@link TehoPlayer#suspect()}. */
    public static final String SUSPECT = "suspect:1";
    /** {@link TehoApi#npcs()}. */
    public static final String NPC = "npc:1";
}
