// Stand-in for Minecraft's play connection of one player: the channels its client registered
// and the wire that takes payloads to it.
package net.minecraft.server.network;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final BiConsumer<Identifier, byte[]> wire;
    private final Set<Identifier> channels = new CopyOnWriteArraySet<>();

    public ServerGamePacketListenerImpl(ServerPlayer player, BiConsumer<Identifier, byte[]> wire) {
        this.player = player;
        this.wire = wire;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** The channels the client registered (minecraft:register); the host adds to it. */
    public Set<Identifier> channels() {
        return channels;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return channels.contains(type.id());
    }

    /** Puts an encoded payload on the wire to the client. */
    public void sendPayload(Identifier channel, byte[] data) {
        wire.accept(channel, data);
    }
}
