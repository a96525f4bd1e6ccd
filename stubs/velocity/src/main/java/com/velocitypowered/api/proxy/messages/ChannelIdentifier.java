// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.proxy.messages;

/** The name of a plugin-message channel. */
public interface ChannelIdentifier {

    String getId();
}
