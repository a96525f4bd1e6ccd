// Stand-in for a Paper server's worlds: placed blocks and the entities standing in them.
package dev.ixvavex.stub.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.World;

/**
 * Placed blocks live in a map keyed by coordinates; unlike Paper there is no terrain, so every
 * unplaced position reads as a new air block.
 */
public final class StubWorld implements World {
    private final StubServer server;
    private final String name;
    private final Environment environment;
    private final Map<List<Integer>, StubBlock> blocks = new LinkedHashMap<>();

    StubWorld(StubServer server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
    }

    /** Places a block; a container when contents are given. */
    public StubBlock place(int x, int y, int z, Material type, StubInventory contents) {
        StubBlock block = new StubBlock(this, x, y, z, type, contents);
        blocks.put(List.of(x, y, z), block);
        return block;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        StubBlock block = blocks.get(List.of(x, y, z));
        return block != null ? block : new StubBlock(this, x, y, z, Material.AIR, null);
    }

    /** Every chunk with an entity or a placed block in it. */
    @Override
    public Chunk[] getLoadedChunks() {
        // Unlike Paper, this counts only chunks holding an entity or placed block, not every chunk
        // the server holds.
        Set<List<Integer>> keys = new LinkedHashSet<>();
        for (Entity entity : getEntities()) {
            keys.add(List.of(entity.getLocation().getBlockX() >> 4, entity.getLocation().getBlockZ() >> 4));
        }
        for (StubBlock block : blocks.values()) {
            keys.add(List.of(block.getX() >> 4, block.getZ() >> 4));
        }
        List<Chunk> chunks = new ArrayList<>();
        for (List<Integer> key : keys) {
            chunks.add(new StubChunk(key.get(0), key.get(1)));
        }
        return chunks.toArray(new Chunk[0]);
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> out = new ArrayList<>(getPlayers());
        for (Entity entity : server.entities()) {
            if (entity.getWorld() == this) {
                out.add(entity);
            }
        }
        return out;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Player player : server.players()) {
            if (player.getWorld() == this) {
                out.add(player);
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return name;
    }

    private final class StubChunk implements Chunk {
        private final int x;
        private final int z;

        StubChunk(int x, int z) {
            this.x = x;
            this.z = z;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public Entity[] getEntities() {
            List<Entity> out = new ArrayList<>();
            for (Entity entity : StubWorld.this.getEntities()) {
                if (entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z) {
                    out.add(entity);
                }
            }
            return out.toArray(new Entity[0]);
        }

        @Override
        public BlockState[] getTileEntities() {
            List<BlockState> out = new ArrayList<>();
            for (StubBlock block : blocks.values()) {
                // Only containers count, whereas Paper also returns other block entities such as
                // signs.
                if (block.container() && block.getX() >> 4 == x && block.getZ() >> 4 == z) {
                    out.add(block.getState());
                }
            }
            return out.toArray(new BlockState[0]);
        }
    }
}
