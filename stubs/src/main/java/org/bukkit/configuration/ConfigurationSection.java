// Stand-in for the Bukkit API: not the real one.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
	/** Only the keys right under this section: deep is not used here. */
	Set<String> getKeys(boolean deep);
}
