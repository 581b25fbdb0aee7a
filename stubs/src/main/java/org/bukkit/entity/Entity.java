// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final Location location;
    private final EntityType type;

    public Entity(Location location, EntityType type) {
        this.location = location;
        this.type = type;
    }

    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location; }
    public EntityType getType() { return type; }
}
