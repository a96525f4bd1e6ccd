// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.proxy.messages;

/** Something a plugin message can come from. */
public interface ChannelMessageSource {
}
