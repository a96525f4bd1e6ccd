// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.scheduler;

/** A task handed to the scheduler. */
public interface ScheduledTask {
}
