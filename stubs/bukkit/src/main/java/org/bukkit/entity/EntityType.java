// Stand-in for the Paper server API: the few entity types the stand-in server spawns.
package org.bukkit.entity;

public enum EntityType { PLAYER, ZOMBIE, ITEM }
