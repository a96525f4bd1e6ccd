// Stand-in for Minecraft's Player: a named player with a UUID.
package net.minecraft.world.entity.player;

import java.util.UUID;

public abstract class Player {
    private final String name;
    private final UUID id;

    protected Player(String name, UUID id) {
        this.name = name;
        this.id = id;
    }

    public UUID getUUID() {
        return id;
    }

    public String getScoreboardName() {
        return name;
    }
}
