package dev.ixvavex.api.hud;

import java.util.UUID;

/**
 * Each value type validates and clamps its input while it is built, so a missing id fails in the
 * builder before any call here. Bar and Title progress, scale and timings reach these methods
 * already clamped. Cooldown and Timer colors arrive without alpha. Sidebar rows arrive capped at
 * MAX_ROWS.
 */
public interface HudApi {

    // --- Cooldowns ---------------------------------------------------------------------------

    /** Starts (or re-synchronises, if the id already runs) a server cooldown pill. */
    boolean cooldown(Cooldown cooldown);

    /** Clears one running cooldown. */
    boolean clearCooldown(String id);

    /** Clears every server-controlled cooldown pill. */
    boolean clearCooldowns();

    // --- Timers, sidebar, bars, kills, feed ----------------------------------------------------

    /** Shows or updates a countdown or stopwatch. */
    boolean timer(Timer timer);

    /** Removes one timer. */
    boolean removeTimer(String id);

    /** Sends a sidebar. */
    boolean sidebar(Sidebar sidebar);

    /** Clears the rich sidebar. */
    boolean clearSidebar();

    /** Shows a progress bar. */
    boolean bar(Bar bar);

    /** Removes the given bars. */
    boolean removeBars(String... ids);

    /** Pushes a kill into the client's kills feed. */
    boolean kill(String killer, UUID killerId, String victim, UUID victimId,
            String weaponItem, int argb);

    /** Plays a feed row of text in an ARGB colour (0 for the default). */
    boolean feed(String text, int argb);

    // --- Ambient state --------------------------------------------------------------------------

    /** Applies a whole-screen color wash. */
    boolean tint(int argb, boolean vignette, double strength, long fadeMs, long ttlMs);

    /** Clears the ambient tint. */
    boolean clearTint();

    // --- Flourishes ---------------------------------------------------------------------------

    /** Plays a screen-center title flourish. */
    boolean title(Title title);

    /** Sets the TNT fuse from the server. */
    boolean tntFuse(int fuseTicks);
}
