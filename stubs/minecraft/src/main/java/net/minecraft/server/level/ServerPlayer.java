// Stand-in for Minecraft's ServerPlayer: a connected player with a position, a world, an operator
// level and the connection that carries its custom payloads.
package net.minecraft.server.level;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private final ServerLevel level;
    private final BlockPos position;
    private final int permissionLevel;

    /** {@code wire} receives each payload sent to this player's client, by channel. */
    public ServerPlayer(String name, UUID id, ServerLevel level, BlockPos position, int permissionLevel,
            BiConsumer<Identifier, byte[]> wire) {
        super(name, id);
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.connection = new ServerGamePacketListenerImpl(this, wire);
    }

    public ServerLevel level() {
        return level;
    }

    public BlockPos blockPosition() {
        return position;
    }

    /** What the player's operator level allows. */
    public PermissionSet permissions() {
        return permission -> permission instanceof Permission.HasCommandLevel needed
                && needed.level().id() <= permissionLevel;
    }
}
