// Stand-in for the Bukkit API: not the real one.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface World {
	<T extends Entity> T spawn(Location location, Class<T> type);
}
