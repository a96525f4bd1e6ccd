// Stand-in for Minecraft's Permission: here only "has this command level".
package net.minecraft.server.permissions;

public interface Permission {
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
