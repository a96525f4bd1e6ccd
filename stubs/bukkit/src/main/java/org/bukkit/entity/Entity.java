// Stand-in for the Paper server API: an entity in a world.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;

public interface Entity extends Metadatable {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    EntityType getType();

    int getTicksLived();

    /** Entities inside the box of these half-extents around this one, itself left out. */
    List<Entity> getNearbyEntities(double x, double y, double z);

    boolean teleport(Location location);
}
