// Stand-in for the Bukkit API: not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	/** Reads and closes the stream; a null stream or an empty document gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(InputStream in) throws IOException {
		YamlConfiguration config = new YamlConfiguration();
		try (InputStream input = in) {
			Object root = input == null ? null : new Yaml().load(input);
			if (root instanceof Map) {
				config.values = strings((Map<?, ?>) root);
			}
		}
		return config;
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Bukkit's save creates missing parent folders first; this does not.
		Files.write(file.toPath(), new Yaml(options).dump(saved()).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> strings(Map<?, ?> map) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			out.put(String.valueOf(entry.getKey()), value instanceof Map ? strings((Map<?, ?>) value) : value);
		}
		return out;
	}
}
