// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.proxy.server;

/** A backend server the proxy knows. */
public interface RegisteredServer {
}
