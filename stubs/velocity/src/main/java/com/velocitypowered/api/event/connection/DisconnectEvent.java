// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.Player;

/** A player has left the proxy. */
public final class DisconnectEvent {

    private final Player player;

    public DisconnectEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }

    @Override
    public String toString() { return "DisconnectEvent{" + player + "}"; }
}
