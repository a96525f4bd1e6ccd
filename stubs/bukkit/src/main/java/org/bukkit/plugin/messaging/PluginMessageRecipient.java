// Stand-in for the Paper server API: something plugin messages can be sent to (a player).
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface PluginMessageRecipient {
    /** Sends on a channel the plugin registered as outgoing; dropped unless the client registered it too. */
    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
