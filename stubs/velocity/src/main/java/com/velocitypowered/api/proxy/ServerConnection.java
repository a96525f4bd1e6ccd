// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.messages.ChannelMessageSink;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;

/** A player's connection from the proxy to a backend server. */
public interface ServerConnection extends ChannelMessageSource, ChannelMessageSink {

    Player getPlayer();
}
