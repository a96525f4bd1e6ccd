// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.permission;

/** Something that holds permissions. */
public interface PermissionSubject {

    boolean hasPermission(String permission);
}
