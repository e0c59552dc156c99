// Stand-in for the Bukkit API: not the real one.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/** Values under dotted paths (a.b is key b in section a); every lookup falls back to the defaults. */
public abstract class FileConfiguration {
	private final FileConfigurationOptions options = new FileConfigurationOptions();
	protected Map<String, Object> values = new LinkedHashMap<>();
	private Map<String, Object> defaults = new LinkedHashMap<>();

	public FileConfigurationOptions options() {
		return options;
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults.values;
	}

	public Object get(String path) {
		Object node = merge(defaults, values);
		for (String key : path.split("\\.")) {
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		}
		return node;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	/**
	 * Returns a fixed copy of the keys present now, defaults included; a Bukkit section is live.
	 */
	public ConfigurationSection getConfigurationSection(String path) {
		Object node = get(path);
		if (!(node instanceof Map)) {
			return null;
		}
		final Set<String> keys = new LinkedHashSet<>(((Map<String, ?>) node).keySet());
		return deep -> keys;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection createSection(String path) {
		Map<String, Object> node = values;
		for (String key : path.split("\\.")) {
			if (!(node.get(key) instanceof Map)) {
				node.put(key, new LinkedHashMap<>());
			}
			node = (Map<String, Object>) node.get(key);
		}
		return getConfigurationSection(path);
	}

	protected Map<String, Object> saved() {
		return options.copyDefaults() ? merge(defaults, values) : values;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> defaults, Map<String, Object> values) {
		Map<String, Object> merged = new LinkedHashMap<>(defaults);
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object under = merged.get(entry.getKey());
			Object value = entry.getValue();
			merged.put(entry.getKey(), value instanceof Map && under instanceof Map
					? merge((Map<String, Object>) under, (Map<String, Object>) value) : value);
		}
		return merged;
	}
}
