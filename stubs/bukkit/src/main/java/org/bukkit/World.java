// Stand-in for the Paper server API: a loaded world.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface World {
    enum Environment { NORMAL, NETHER, THE_END, CUSTOM }

    String getName();

    Environment getEnvironment();

    Block getBlockAt(int x, int y, int z);

    Chunk[] getLoadedChunks();

    /** Every entity in the world, players included. */
    List<Entity> getEntities();

    List<Player> getPlayers();
}
