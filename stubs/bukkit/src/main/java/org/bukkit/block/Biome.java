// Stand-in for the Paper server API: the few biomes the stand-in server has.
package org.bukkit.block;

public enum Biome { PLAINS, DESERT }
