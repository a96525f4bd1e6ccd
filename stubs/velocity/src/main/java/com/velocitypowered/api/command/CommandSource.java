// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.command;

import com.velocitypowered.api.permission.PermissionSubject;

import net.kyori.adventure.audience.Audience;

/** Whoever runs a command: the console or a player. */
public interface CommandSource extends Audience, PermissionSubject {
}
