// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.proxy.messages;

/** Something a plugin message can be sent to. */
public interface ChannelMessageSink {

    boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data);
}
