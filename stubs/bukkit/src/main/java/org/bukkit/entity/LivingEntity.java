// Stand-in for the Paper server API: an entity with health.
package org.bukkit.entity;

import org.bukkit.Location;

public interface LivingEntity extends Entity {
    double getHealth();

    double getMaxHealth();

    /** The name shown above it, or null. */
    String getCustomName();

    Location getEyeLocation();
}
