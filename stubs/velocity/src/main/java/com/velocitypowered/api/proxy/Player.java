// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.messages.ChannelMessageSink;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;

import java.util.Optional;
import java.util.UUID;

/** A player connected to the proxy. */
public interface Player extends CommandSource, InboundConnection, ChannelMessageSource, ChannelMessageSink {

    String getUsername();

    UUID getUniqueId();

    /** Empty until the player has reached a backend server. */
    Optional<ServerConnection> getCurrentServer();
}
