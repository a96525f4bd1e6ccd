// Stand-in for Fabric API's PermissionContextOwner (on players): with no permission provider
// installed, the player's operator level decides.
package net.fabricmc.fabric.api.permission.v1;

import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;

public interface PermissionContextOwner {
    PermissionSet permissions();

    default boolean checkPermission(Identifier permission, PermissionLevel defaultLevel) {
        return permissions().hasPermission(new Permission.HasCommandLevel(defaultLevel));
    }
}
