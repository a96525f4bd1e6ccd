// Stand-in for a player on a Fabric server, where Fabric API gives every ServerPlayer its
// permission check.
package dev.ixvavex.stub.fabric;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.permission.v1.PermissionContextOwner;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FabricPlayer extends ServerPlayer implements PermissionContextOwner {
    public FabricPlayer(String name, UUID id, ServerLevel level, BlockPos position, int permissionLevel,
            BiConsumer<Identifier, byte[]> wire) {
        super(name, id, level, position, permissionLevel, wire);
    }
}
