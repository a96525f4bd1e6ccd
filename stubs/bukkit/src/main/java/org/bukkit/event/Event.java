// Stand-in for the Paper server API: something listeners can hear, delivered by the plugin manager.
package org.bukkit.event;

public abstract class Event {
    /** The list this event's class is registered under; each event class also has a static getHandlerList(). */
    public abstract HandlerList getHandlers();
}
