// Stand-in for the Paper server API: one per event class; the stand-in server files its
// registered handlers under it.
package org.bukkit.event;

public class HandlerList {
}
