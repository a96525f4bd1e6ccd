// Stand-in for Minecraft's ServerLevel: a server world, known by its dimension.
package net.minecraft.server.level;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(Identifier dimension) {
        super(dimension);
    }
}
