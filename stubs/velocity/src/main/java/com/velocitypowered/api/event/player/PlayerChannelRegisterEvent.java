// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;

import java.util.List;

/** A player's client registered plugin channels. */
public final class PlayerChannelRegisterEvent {

    private final Player player;
    private final List<ChannelIdentifier> channels;

    public PlayerChannelRegisterEvent(Player player, List<ChannelIdentifier> channels) {
        this.player = player;
        this.channels = channels;
    }

    public Player getPlayer() { return player; }

    public List<ChannelIdentifier> getChannels() { return channels; }

    @Override
    public String toString() { return "PlayerChannelRegisterEvent{" + player + ", " + channels + "}"; }
}
