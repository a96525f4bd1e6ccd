package dev.ixvavex.api.common;

import java.util.UUID;

/** Turns proxy handoffs and relays into the local {@link TehoCore}. */
public final class ProxyReceiver {
    private static final long WARN_EVERY_MS = 10_000;

    private final TehoCore core;
    /**
     * Volatile so a reload can swap the key. Each message reads it once, so one key verifies the
     * whole message.
     */
    private volatile ProxyKey key;
    private volatile long lastWarning;

    public ProxyReceiver(final TehoCore core, final ProxyKey key) {
        this.core = core;
        this.key = key;
    }

    public void key(final ProxyKey key) {
        this.key = key;
    }

    public boolean enabled() {
        return key != null;
    }

    /** Accepts one {@code teho:proxy} message. Returns true only when it was applied. */
    public boolean onProxyFrame(final UUID player, final byte[] sealed) {
        final ProxyKey current = key;
        if (current == null) {
            // With no key configured, proxy traffic is ignored.
            return false;
        }
        // The wall clock is compared with the proxy's issuedAt, so both clocks must agree within
        // MAX_SKEW_MS.
        final long now = System.currentTimeMillis();
        final ProxyMessage message;
        try {
            message = current.open(sealed, player, now);
        } catch (final ProxyKey.ProxyRejected rejected) {
            // A wrong secret looks like tampering, so the operator has to be able to
            // see it in the log; the warning is rate limited unless debugging.
            if (core.debug() || now - lastWarning > WARN_EVERY_MS) {
                lastWarning = now;
                core.bridge().info("Rejected a teho:proxy message for "
                        + core.bridge().name(player) + ": " + rejected.getMessage()
                        + ". Check that the proxy and this server share the same secret.");
            }
            return false;
        }
        if (core.debug()) {
            core.bridge().info("<= proxy " + message);
        }
        // A handoff attaches the player's session, and anything else is a relayed frame for that
        // session.
        if (message.kind == ProxyMessage.HANDOFF) {
            core.attach(player, message.hello(), message.enabled, message.session,
                    message.protocol);
        } else {
            core.onRelayed(player, message.frame);
        }
        return true;
    }
}
