// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.proxy.messages;

/** The channels the proxy listens on; messages on them are posted as PluginMessageEvents. */
public interface ChannelRegistrar {

    void register(ChannelIdentifier... identifiers);
}
