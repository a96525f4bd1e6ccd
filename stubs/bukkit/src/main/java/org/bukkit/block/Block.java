// Stand-in for the Paper server API: one block of a world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Biome getBiome();

    byte getLightLevel();

    /** A snapshot of the block; a container's is also an InventoryHolder. */
    BlockState getState();
}
