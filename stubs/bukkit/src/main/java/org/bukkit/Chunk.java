// Stand-in for the Paper server API: a loaded 16x16 column of a world.
package org.bukkit;

import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();

    int getZ();

    Entity[] getEntities();

    /** The block states with extra data (containers) in this chunk. */
    BlockState[] getTileEntities();
}
