// Stand-in for the Paper server API: marks a class whose @EventHandler methods get registered.
package org.bukkit.event;

public interface Listener {
}
