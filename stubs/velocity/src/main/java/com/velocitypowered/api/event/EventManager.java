// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.event;

/** Posts events to the subscribed listeners. */
public interface EventManager {

    /** Posts an event without the caller waiting on its listeners. */
    void fireAndForget(Object event);
}
