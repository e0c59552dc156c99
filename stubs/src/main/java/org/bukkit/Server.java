// Stand-in for the Bukkit API: not the real one.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only five of the methods of Bukkit's Server.
 */
public interface Server {
	BukkitScheduler getScheduler();

	PluginManager getPluginManager();

	boolean dispatchCommand(CommandSender sender, String commandLine);

	Player getPlayer(String name);

	ConsoleCommandSender getConsoleSender();
}
