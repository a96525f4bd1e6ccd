// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.event.proxy;

/** The proxy is stopping. */
public final class ProxyShutdownEvent {

    @Override
    public String toString() { return "ProxyShutdownEvent"; }
}
