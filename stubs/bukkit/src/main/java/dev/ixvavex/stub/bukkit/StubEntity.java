// Stand-in for a Paper server's entities: a mob, an item, or (through StubPlayer) a player.
package dev.ixvavex.stub.bukkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public class StubEntity implements LivingEntity {
    final StubServer server;
    private final UUID id;
    private final EntityType type;
    private final Set<String> metadata = new HashSet<>();
    Location location;
    private String customName;
    private double health = 20;
    int ticksLived;

    StubEntity(StubServer server, UUID id, EntityType type, Location location) {
        this.server = server;
        this.id = id;
        this.type = type;
        this.location = location.clone();
    }

    /** Tags it, as plugins do with their metadata (e.g. "NPC"). */
    public StubEntity tag(String key) {
        metadata.add(key);
        return this;
    }

    public StubEntity name(String name) {
        customName = name;
        return this;
    }

    public StubEntity health(double health) {
        this.health = health;
        return this;
    }

    public StubEntity age(int ticks) {
        ticksLived = ticks;
        return this;
    }

    @Override
    public boolean hasMetadata(String key) {
        return metadata.contains(key);
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public int getTicksLived() {
        return ticksLived;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity other : getWorld().getEntities()) {
            Location at = other.getLocation();
            if (other != this && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z) {
                out.add(other);
            }
        }
        return out;
    }

    @Override
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public double getMaxHealth() {
        // Fixed at 20 in this stub, whatever the type; Bukkit reads the entity's max-health
        // attribute.
        return 20;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public Location getEyeLocation() {
        // Eye height is 1.62 for every entity type here; Bukkit uses each entity's own eye height.
        return new Location(getWorld(), location.getX(), location.getY() + 1.62, location.getZ(),
                location.getYaw(), location.getPitch());
    }

    @Override
    public String toString() {
        return type + "{" + id + " at " + location + "}";
    }
}
