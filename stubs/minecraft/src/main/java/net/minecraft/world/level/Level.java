// Stand-in for Minecraft's Level: here only its dimension key.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Level {
    private final ResourceKey<Level> dimension;

    public Level(Identifier dimension) {
        this.dimension = new ResourceKey<>(dimension);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }
}
