// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;

/** A player is now on a backend server; the previous server is null on the first one. */
public class ServerPostConnectEvent {

    private final Player player;
    private final RegisteredServer previousServer;

    public ServerPostConnectEvent(Player player, RegisteredServer previousServer) {
        this.player = player;
        this.previousServer = previousServer;
    }

    public Player getPlayer() { return player; }

    public RegisteredServer getPreviousServer() { return previousServer; }

    @Override
    public String toString() { return "ServerPostConnectEvent{" + player + ", from " + previousServer + "}"; }
}
