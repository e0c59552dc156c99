// Stand-in for a Bukkit server, to run and test AntiHack: not a Minecraft server. No network, clients,
// physics or real time; the server is also its world, scheduler, plug-in manager and console sender.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server, World, BukkitScheduler, PluginManager, ConsoleCommandSender {
	private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private final List<Body> entities = new ArrayList<>();
	private JavaPlugin plugin;
	private long tick;
	private int lastTaskId;
	private double nextJoinX;

	public StandInServer() {
		Bukkit.setServer(this);
	}

	/** Starts the server with the plug-in jar named first, then reads console lines until stop. */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				if (!line.trim().isEmpty()) {
					server.console(line.trim());
				}
			} catch (RuntimeException e) {
				System.out.println("Cannot run " + line + ": " + e);
			}
		}
		server.plugin.onDisable();
	}

	/** Loads the plug-in from its jar or classes folder, as plugin.yml names it, and enables it. */
	public JavaPlugin load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			plugin = (JavaPlugin) loader.loadClass(new PluginDescriptionFile(in).getMain()).newInstance();
		}
		plugin.onEnable();
		return plugin;
	}

	/** One console line, as the README lists them. */
	public void console(String line) {
		String[] words = line.split(" +", 3);
		StandInPlayer player = words.length > 1 ? player(words[1]) : null;
		switch (words[0]) {
			case "join":
				player = new StandInPlayer(words[1], new Location(this, nextJoinX, 64, 0));
				nextJoinX += 100;
				entities.add(player);
				callEvent(new PlayerJoinEvent(player));
				break;
			case "op":
				player.op = true;
				break;
			case "gamemode":
				player(words[2]).gameMode = GameMode.valueOf(words[1].toUpperCase());
				break;
			case "chat":
				System.out.println("<" + player.getName() + "> " + words[2]);
				if (words[2].startsWith("/")) {
					dispatchCommand(player, words[2].substring(1));
				} else {
					callEvent(new PlayerChatEvent(player));
				}
				break;
			case "hit":
				hit(player, Integer.parseInt(words[2]));
				break;
			case "quit":
				callEvent(new PlayerQuitEvent(player));
				entities.remove(player);
				break;
			case "wait":
				for (long end = tick + Long.parseLong(words[1]); tick < end;) {
					runTick();
				}
				break;
			default:
				dispatchCommand(this, line);
		}
	}

	/** The player attacks the bats nearest to it, once each; a bat whose damage is not cancelled dies. */
	private void hit(Player player, int count) {
		Location at = player.getLocation();
		List<Body> bats = entities.stream().filter(entity -> entity.getType() == EntityType.BAT)
				.sorted(Comparator.comparingDouble(bat -> bat.location.distanceSquared(at)))
				.limit(count).collect(Collectors.toList());
		for (Body bat : bats) {
			EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, bat);
			callEvent(event);
			if (!event.isCancelled()) {
				bat.remove();
			}
		}
		System.out.println(player.getName() + " hit " + bats.size() + " bats");
	}

	/** The clock moves one tick, and the tasks due run in the order they were scheduled. */
	private void runTick() {
		tick++;
		// The size is reread each pass, so a delay-0 task scheduled by a running task runs in this
		// same tick; Bukkit defers it to a later tick.
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.get(i);
			if (task.due <= tick) {
				if (task.period > 0) {
					task.due += task.period;
				} else {
					tasks.remove(i--);
				}
				try {
					task.runnable.run();
				} catch (RuntimeException e) {
					System.out.println("A task failed: " + e);
				}
			}
		}
	}

	public List<Entity> getEntities() {
		return new ArrayList<>(entities);
	}

	@Override
	public <T extends Entity> T spawn(Location location, Class<T> type) {
		// Always makes a bat, whatever type is asked, and type.cast throws for a type a bat is
		// not; Bukkit spawns the class asked for.
		StandInBat bat = new StandInBat(location);
		CreatureSpawnEvent event = new CreatureSpawnEvent(bat);
		callEvent(event);
		if (!event.isCancelled()) {
			entities.add(bat);
		}
		return type.cast(bat);
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin owner, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(owner, task, delay, 0);
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin owner, Runnable task, long delay, long period) {
		// A period of 0 or less runs the task once; Bukkit repeats a period-0 task every tick.
		tasks.add(new Task(tick + delay, period, task));
		return ++lastTaskId;
	}

	@Override
	public void registerEvents(Listener listener, Plugin owner) {
		// Only public handler methods are found; Bukkit also registers non-public ones.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.add(new AbstractMap.SimpleEntry<>(method, listener));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.getKey().getAnnotation(EventHandler.class).priority()));
	}

	@Override
	public void callEvent(Event event) {
		for (Map.Entry<Method, Listener> handler : new ArrayList<>(handlers)) {
			if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.getKey().invoke(handler.getValue(), event);
				} catch (ReflectiveOperationException e) {
					System.out.println("Could not pass " + event + " to " + handler.getKey() + ": " + e.getCause());
				}
			}
		}
	}

	/** Runs a command of the plug-in, by name or alias, or else shows the line as run by the sender. */
	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		String label = words[0].toLowerCase();
		for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
			Object aliases = entry.getValue().get("aliases");
			if (label.equals(entry.getKey()) || aliases instanceof List && ((List<?>) aliases).contains(label)) {
				Command command = new Command(entry.getKey()) {
				};
				if (!plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
					// The usage is sent as written, or as "null" when plugin.yml gives none;
					// Bukkit puts the label in place of <command> and splits it into lines.
					sender.sendMessage(String.valueOf(entry.getValue().get("usage")));
				}
				return true;
			}
		}
		// Unknown lines are only echoed as run and return false; Bukkit answers the sender with an
		// unknown-command message.
		System.out.println(sender.getName() + " ran: /" + commandLine);
		return false;
	}

	@Override
	public Player getPlayer(String name) {
		// Needs the whole name, in any case; Bukkit's getPlayer also accepts a name prefix.
		return player(name);
	}

	private StandInPlayer player(String name) {
		for (Body entity : entities) {
			if (entity instanceof StandInPlayer && ((StandInPlayer) entity).name.equalsIgnoreCase(name)) {
				return (StandInPlayer) entity;
			}
		}
		return null;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return this;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[to CONSOLE] " + message);
	}

	@Override
	public boolean hasPermission(String name) {
		return true;
	}

	@Override
	public String getName() {
		return "CONSOLE";
	}

	private static final class Task {
		long due;
		final long period;
		final Runnable runnable;

		Task(long due, long period, Runnable runnable) {
			this.due = due;
			this.period = period;
			this.runnable = runnable;
		}
	}

	/** An entity in this world, at a location of its own. */
	private abstract class Body implements Entity {
		Location location;

		Body(Location location) {
			this.location = copy(location);
		}

		@Override
		public Location getLocation() {
			return copy(location);
		}

		/** Does nothing once the entity has left the world. */
		@Override
		public boolean teleport(Location target) {
			if (entities.contains(this)) {
				location = copy(target);
			}
			return entities.contains(this);
		}

		@Override
		public void remove() {
			entities.remove(this);
		}

		private Location copy(Location from) {
			return new Location(StandInServer.this, from.getX(), from.getY(), from.getZ());
		}
	}

	private final class StandInBat extends Body implements Bat {
		StandInBat(Location location) {
			super(location);
		}

		@Override
		public EntityType getType() {
			return EntityType.BAT;
		}
	}

	private final class StandInPlayer extends Body implements Player {
		private final String name;
		boolean op;
		GameMode gameMode = GameMode.SURVIVAL;

		StandInPlayer(String name, Location location) {
			super(location);
			this.name = name;
		}

		@Override
		public EntityType getType() {
			return EntityType.PLAYER;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public GameMode getGameMode() {
			return gameMode;
		}

		@Override
		public void sendMessage(String message) {
			System.out.println("[to " + name + "] " + message);
		}

		/** Only an op has any permission. */
		@Override
		public boolean hasPermission(String permission) {
			// Permission defaults from plugin.yml are ignored; in Bukkit a permission with default
			// true belongs to every player.
			return op;
		}
	}
}
