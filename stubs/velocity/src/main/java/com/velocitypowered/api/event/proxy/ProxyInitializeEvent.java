// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.event.proxy;

/** The proxy has loaded its plugins and is starting. */
public final class ProxyInitializeEvent {

    @Override
    public String toString() { return "ProxyInitializeEvent"; }
}
