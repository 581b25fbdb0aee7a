// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {
    private Player killer;

    public LivingEntity(Location location, EntityType type) { super(location, type); }

    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
}
