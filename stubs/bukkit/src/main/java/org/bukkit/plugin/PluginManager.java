// Stand-in for the Paper server API: event registration and delivery.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers every @EventHandler method of the listener, for the plugin. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Delivers the event to its handlers now, in priority order. */
    void callEvent(Event event);
}
