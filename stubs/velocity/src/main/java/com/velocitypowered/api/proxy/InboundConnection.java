// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.proxy;

/** A connection from a client to the proxy. */
public interface InboundConnection {

    boolean isActive();
}
