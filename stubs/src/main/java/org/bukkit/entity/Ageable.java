// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.entity;

import org.bukkit.Location;

/** An animal that is spawned grown up unless made a baby. */
public class Ageable extends LivingEntity {
    private boolean adult = true;

    public Ageable(Location location, EntityType type) { super(location, type); }

    public void setBaby() { adult = false; }
    public boolean isAdult() { return adult; }
}
