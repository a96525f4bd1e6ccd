// Stand-in for a Paper server's blocks: type, biome, light, and a container's inventory.
package dev.ixvavex.stub.bukkit;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class StubBlock implements Block {
    private final StubWorld world;
    private final int x;
    private final int y;
    private final int z;
    private final Material type;
    private final StubInventory contents;

    /** A block; a container when it has contents. */
    StubBlock(StubWorld world, int x, int y, int z, Material type, StubInventory contents) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
        this.contents = contents;
    }

    boolean container() {
        return contents != null;
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Biome getBiome() {
        // Always plains in this stub; Bukkit gives the actual biome at the block.
        return Biome.PLAINS;
    }

    @Override
    public byte getLightLevel() {
        // Always 15 in this stub; Bukkit gives the block's actual light level.
        return 15;
    }

    @Override
    public BlockState getState() {
        if (contents == null) {
            return new BlockState() {
            };
        }
        return new Container();
    }

    /** A container's state, which holds its inventory. */
    private final class Container implements BlockState, InventoryHolder {
        @Override
        public Inventory getInventory() {
            return contents;
        }
    }
}
