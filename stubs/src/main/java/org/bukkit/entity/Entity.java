// Stand-in for the Bukkit API: not the real one.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
	EntityType getType();

	/** A copy: changing it does not move the entity. */
	Location getLocation();

	boolean teleport(Location location);

	void remove();
}
