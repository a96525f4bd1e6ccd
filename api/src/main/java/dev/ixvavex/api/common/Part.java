package dev.ixvavex.api.common;

import dev.ixvavex.api.asset.Asset;
import dev.ixvavex.api.protocol.Message;

import java.util.Collection;
import java.util.Collections;

/**
 * One capability part of a session ({@link TehoSession}).
 */
abstract class Part {
    final TehoSession session;

    Part(TehoSession session) {
        this.session = session;
    }

    final boolean send(String capability, Message message) {
        return session.deliver(capability, message);
    }

    /**
     * Offers the attachments, then sends -- one call so the offer can never
     * be forgotten at a call site.
     */
    final boolean send(String capability, Message message, Collection<Asset> assets) {
        // Support is checked before offering, so assets are never offered for a message that will
        // not be delivered. Returns false in that case.
        if (!session.supports(capability)) return false;
        // Assets are offered before delivery, so they are available when the message arrives.
        for (Asset asset : assets) session.offer(asset);
        return session.deliver(capability, message);
    }

    /** Single/optional-attachment convenience over {@link #send(String, Message, Collection)}. */
    final boolean send(String capability, Message message, Asset asset) {
        // A null asset goes through plain send, which has no supports() pre-check.
        return asset == null ? send(capability, message)
                : send(capability, message, Collections.singletonList(asset));
    }

    final TehoCore core() {
        return session.core();
    }

    /** Re-sends this part's standing state. */
    void reapply() {
    }

    /** Handles one inbound message; returns whether it belonged to this part. */
    boolean receive(Message message) {
        // By default, no message belongs to a part.
        return false;
    }

    /** Drops this part's state. */
    void reset() {
    }

    /** Releases this part's resources. */
    void close() {
    }
}
