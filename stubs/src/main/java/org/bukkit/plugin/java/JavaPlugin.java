// Stand-in for the Bukkit API: not the real one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private final PluginDescriptionFile description;
	private final File configFile;
	private final YamlConfiguration config;
	private final Logger logger;

	/** Set up, before the plug-in's own fields, from its jar or classes folder; the data folder lies beside it. */
	protected JavaPlugin() {
		// Bukkit's constructor throws unless its plug-in class loader loaded the class; any loader
		// works here.
		ClassLoader loader = getClass().getClassLoader();
		try {
			description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
			File source = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
			configFile = new File(new File(source.getParentFile(), description.getName()), "config.yml");
			InputStream saved = configFile.exists() ? Files.newInputStream(configFile.toPath()) : null;
			config = YamlConfiguration.loadConfiguration(saved);
			config.setDefaults(YamlConfiguration.loadConfiguration(loader.getResourceAsStream("config.yml")));
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException("Cannot set up the plug-in", e);
		}
		// Prints "[name] message" to standard output whatever the level; Bukkit's plug-in logger
		// passes records to the server log.
		logger = new Logger(description.getName(), null) {
			@Override
			public void log(LogRecord record) {
				System.out.println("[" + getName() + "] " + record.getMessage());
			}
		};
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public FileConfiguration getConfig() {
		return config;
	}

	public void saveConfig() {
		try {
			configFile.getParentFile().mkdirs();
			config.save(configFile);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save " + configFile + ": " + e);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	/** Returns false, so the sender is shown the usage, unless the plug-in overrides it. */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
