/*
 * Starts AntiHack from target/classes on a StandInServer, drives it with console lines such as
 * join, chat, hit and wait, and checks captured output, the saved config and the bats in the
 * world. Each test gets a new server at tick 0 and no saved config, so the plug-in starts from its
 * packaged defaults. Output goes to a buffer from before each test until after it, and run()
 * clears that buffer so each call returns only what its own lines printed.
 */
package me.jalletix.AntiHack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

public class AntiHackTest implements Listener {
	/**
	 * The stub JavaPlugin keeps the data folder beside the classes folder, named after the
	 * plug-in, so loading target/classes reads and saves this file.
	 */
	private static final Path CONFIG = new File("target/AntiHack/config.yml").toPath();
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final StandInServer server = new StandInServer();
	private JavaPlugin plugin;

	@Before
	public void captureOutput() throws Exception {
		System.setOut(new PrintStream(out, true, "UTF-8"));
		Files.deleteIfExists(CONFIG);
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
	}

	private void enable() throws Exception {
		plugin = server.load(new File("target/classes"));
	}

	/** Runs console lines and returns what they printed. */
	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		return out.toString("UTF-8");
	}

	private List<Entity> bats() {
		List<Entity> bats = server.getEntities();
		bats.removeIf(entity -> entity.getType() != EntityType.BAT);
		return bats;
	}

	/**
	 * Requires exactly four bats, each exactly up blocks above the player and within squared
	 * distance up*up+2 of it; for up 2 the height alone gives 4, leaving at most 2 for x and z,
	 * about 1.41 blocks sideways.
	 */
	private void assertBatsAround(String name, double up) {
		Location at = server.getPlayer(name).getLocation();
		assertEquals(4, bats().size());
		for (Entity bat : bats()) {
			Location l = bat.getLocation();
			assertEquals(at.getY() + up, l.getY(), 0);
			assertTrue(l.distanceSquared(at) <= up * up + 2);
		}
	}

	/**
	 * Cancels every creature spawn, so the last test can see which spawns the plug-in turns back
	 * on.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void cancelSpawn(CreatureSpawnEvent event) {
		event.setCancelled(true);
	}

	@Test
	public void enableSavesTheDefaultConfigAndDisableIsLogged() throws Exception {
		enable();
		assertTrue(out.toString("UTF-8").contains("[AntiHack] Enabled v1.0"));
		String saved = new String(Files.readAllBytes(CONFIG), "UTF-8");
		assertTrue(saved.contains("TimeBetweenChecksInSeconds: 30") && saved.contains("kick %player%"));
		out.reset();
		plugin.onDisable();
		assertEquals("[AntiHack] Disabled v1.0", out.toString("UTF-8").trim());
	}

	@Test
	public void joiningPlayerWhoHitsAllFourBatsIsCaught() throws Exception {
		enable();
		// No bats 14 ticks after the join; the join check's bats appear on tick 15, two blocks
		// above Steve.
		run("join Steve", "wait 14");
		assertTrue(bats().isEmpty());
		run("wait 1");
		assertBatsAround("Steve", 2);
		String result = run("hit Steve 4", "wait 18");
		assertTrue(result.contains("CONSOLE ran: /say Steve hit all 4 test bats\nCONSOLE ran: /kick Steve"));
		assertTrue(bats().isEmpty());
		AntiHack antiHack = (AntiHack) plugin;
		assertTrue(antiHack.bats.isEmpty() && antiHack.hit.isEmpty() && antiHack.bat4.isEmpty());
	}

	/** Alex checks Steve, after the join checks and the first sweep; returns what ran after these hits. */
	private String check(String... hits) throws Exception {
		run("chat Alex /ac check Steve", "wait 1");
		run(hits);
		String result = run("wait 17");
		assertTrue(bats().isEmpty());
		return result;
	}

	@Test
	public void shortCheckRunsTheCommandsForTwoOrThreeHitsOfItsOwnPlayer() throws Exception {
		Files.createDirectories(CONFIG.getParent());
		// Only hit2bats.warn is written, so the three-hit command below comes from the packaged
		// defaults behind it.
		Files.write(CONFIG, "hit2bats:\n  warn: say %player% hit 2\n".getBytes("UTF-8"));
		enable();
		run("join Steve", "join Alex", "op Alex", "wait 140");
		// Alex's two hits also land on Steve's bats, the only ones in the world, yet only Steve's
		// own two count, so the written two-hit command runs.
		assertEquals("CONSOLE ran: /say Steve hit 2\n", check("hit Steve 2", "hit Alex 2"));
		assertEquals("CONSOLE ran: /say Steve hit 3 of 4 test bats\n", check("hit Steve 1", "wait 1", "hit Steve 2"));
		assertEquals("", check("hit Steve 1"));
	}

	@Test
	public void advancedCheckHoversThenCirclesAndCountsAtTick218() throws Exception {
		enable();
		// The command comes at tick 40; 199 ticks later the bats hover 5 above Steve, and on the
		// 200th they drop to 2.
		run("join Steve", "op Steve", "wait 40", "chat Steve /ac advancedcheck Steve", "wait 199");
		assertBatsAround("Steve", 5);
		run("wait 1");
		assertBatsAround("Steve", 2);
		assertFalse(run("hit Steve 3", "wait 17").contains("ran:"));
		// The hits are counted 18 ticks after the drop, 218 ticks after the command.
		assertTrue(run("wait 1").contains("CONSOLE ran: /say Steve hit 3 of 4"));
		assertTrue(bats().isEmpty());
		assertFalse(run("chat Steve /ac advancedcheck Steve", "wait 200", "hit Steve 2", "wait 18").contains("ran:"));
		assertTrue(run("chat Steve /ac advancedcheck Steve", "wait 200", "hit Steve 4", "wait 18").contains("/kick Steve"));
	}

	@Test
	public void sweepChecksListedPlayersTenTicksApartButNotSpectators() throws Exception {
		enable();
		// Counting from the join at tick 0: Steve's sweep bats appear at 110, Alex's join them at
		// 120, and Steve's next ones come at 710, 600 ticks after his first.
		run("join Steve", "join Alex", "op Steve", "wait 99");
		assertTrue(bats().isEmpty());
		run("wait 11");
		assertBatsAround("Steve", 2);
		run("wait 10");
		assertEquals(8, bats().size());
		run("wait 290");
		assertTrue(bats().isEmpty());
		run("wait 299");
		assertTrue(bats().isEmpty());
		run("wait 1");
		assertBatsAround("Steve", 2);
		// As a spectator Alex is still counted in the message but gets no bats ten ticks after
		// Steve.
		assertTrue(run("gamemode spectator Alex", "wait 40", "chat Steve /ac all", "wait 10").contains("[to Steve] §bChecking 2 players!"));
		assertBatsAround("Steve", 2);
		run("wait 10");
		assertBatsAround("Steve", 2);
	}

	@Test
	public void checkCommandAndItsAliasCheckTheNamedPlayer() throws Exception {
		enable();
		run("join Steve", "join Alex", "op Steve", "wait 40", "chat Steve /auracheck check alex", "wait 1");
		assertBatsAround("Alex", 2);
	}

	@Test
	public void commandErrorsAnswerAndRunNothing() throws Exception {
		enable();
		run("join Steve", "join Alex", "op Steve", "wait 40");
		assertTrue(run("chat Steve /ac check Nobody").contains("[to Steve] " + AntiHack.getPrefix() + "Unknown player!"));
		assertTrue(run("chat Steve /ac advancedcheck Nobody").contains("Unknown player!"));
		for (String wrong : new String[] {"/ac foo", "/ac foo Alex", "/ac"}) {
			assertTrue(run("chat Steve " + wrong).contains("[to Steve] §a/ac all || /ac check <name>"));
		}
		assertFalse(run("chat Alex /ac all", "wait 20").contains("[to"));
		assertTrue(bats().isEmpty());
		assertTrue(run("ac all").contains("[to CONSOLE] /ac all, /ac check <name>, /ac advancedcheck <name>"));
	}

	@Test
	public void chatListsEarlierPlayersOnceAndQuitUnlists() throws Exception {
		// Alex joins before enable, so the plug-in never saw his join; his first chat lists him
		// and a second one does not list him twice.
		run("join Alex");
		enable();
		run("join Steve", "op Steve");
		assertTrue(run("chat Steve /ac all").contains("Checking 1 players!"));
		assertTrue(run("chat Alex hi", "chat Alex hi", "chat Steve /ac all").contains("Checking 2 players!"));
		assertTrue(run("quit Alex", "chat Steve /ac all").contains("Checking 1 players!"));
	}

	@Test
	public void testBatsTakeNoDamageAndListedSpawnsAreUncancelled() throws Exception {
		enable();
		server.registerEvents(this, plugin);
		// Four hits at tick 15 leave all four bats, so the plug-in cancels the damage to its test
		// bats.
		run("join Steve", "wait 15", "hit Steve 4");
		assertEquals(4, bats().size());
		EntityDamageEvent fall = new EntityDamageEvent(bats().get(0));
		server.callEvent(fall);
		assertTrue(fall.isCancelled());
		CreatureSpawnEvent listed = new CreatureSpawnEvent((LivingEntity) bats().get(0));
		server.callEvent(listed);
		assertFalse(listed.isCancelled());
		// A new bat the plug-in does not list stays cancelled, so spawn never adds it to the
		// world.
		assertFalse(server.getEntities().contains(server.spawn(bats().get(0).getLocation(), Bat.class)));
	}
}
