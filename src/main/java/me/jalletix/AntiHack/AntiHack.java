/*
 * Tests whether a player attacks bats that are made to appear and hover around them, and runs
 * console commands from the config when enough of those bats are hit. A check starts on join, on a
 * repeating sweep over the tracked player list, or by command. Each check puts its four bats into
 * the shared test list and maps, and scheduled tasks then move the unhit bats each tick. The
 * damage listener records hits by the tested player, and a final task counts them, dispatches the
 * commands for that count, and removes the bats. The spawning flag and the test list let the spawn
 * listener un-cancel these bats. The hit map must hold an entry for each bat until the final task
 * drops it. All scheduled work is synchronous, so it runs on the main server thread alongside the
 * event handlers.
 */
package me.jalletix.AntiHack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Bat;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Plugin main class and also its own listener; onEnable registers it with the plugin manager.
 */
public class AntiHack extends JavaPlugin implements Listener{
	
    public static AntiHack plugin;

    /**
     * Chat prefix with gold brackets around an aqua name, then white for the message that follows.
     */
    private static final String Prefix = ChatColor.GOLD + "[" + ChatColor.AQUA + "AntiHack" + ChatColor.GOLD +"] " + ChatColor.WHITE;
    
    
    
    private final Logger log = getLogger();

    public void LogMessage(Level level, String message){
        this.log.log(level, message);
    }    


    public static String getPrefix(){
        return Prefix; 
    }
    
    public void onDisable() {
        LogMessage(Level.INFO, "Disabled v" + this.getDescription().getVersion());
    }
    /**
     * Per player, the bat most recently spawned in each of the four positions; a later check on
     * the same player overwrites the entry.
     */
    HashMap<Player, Bat> batmap1 = new HashMap<Player, Bat>();
    HashMap<Player, Bat> batmap2 = new HashMap<Player, Bat>();
    HashMap<Player, Bat> batmap3 = new HashMap<Player, Bat>();
    HashMap<Player, Bat> batmap4 = new HashMap<Player, Bat>();
    
    /**
     * Reverse maps from each test bat to the player it tests; each bat of a check goes into
     * exactly one of these four, and onEntityDamage compares the damager against that entry.
     */
    HashMap<Bat, Player> bat1 = new HashMap<Bat, Player>();
    HashMap<Bat, Player> bat2 = new HashMap<Bat, Player>();
    HashMap<Bat, Player> bat3 = new HashMap<Bat, Player>();
    HashMap<Bat, Player> bat4 = new HashMap<Bat, Player>();
	
    /**
     * Hit flag per test bat: false at spawn, set true by onEntityDamage, read by the follow and
     * result tasks, and removed by dropBats.
     */
    HashMap<Bat, Boolean> hit = new HashMap<Bat, Boolean>();
	/**
	 * Every bat of a running check; membership makes the damage handlers cancel damage and lets
	 * onSpawn keep the bat.
	 */
	ArrayList<Bat> bats = new ArrayList<Bat>();
	// True while a check spawns its bats, before they are listed.
	boolean spawning;
	int checkduration = getConfig().getInt("CheckDurationInTicks");
    
    public void onEnable() {
        LogMessage(Level.INFO, "Enabled v" + this.getDescription().getVersion());
        
        

        Bukkit.getPluginManager().registerEvents(this, this);

        
	    getConfig().options().copyDefaults(true);
	    saveConfig();
	    
	    
	    // Seconds are converted to ticks at 20 per second, so 300 seconds gives a period of 6000
	    // ticks; the first sweep runs 100 ticks after enable.
	    int countdown = getConfig().getInt("TimeBetweenChecksInSeconds");
	    int period = countdown * 20;
	    BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
	    scheduler.scheduleSyncRepeatingTask(this, new Runnable() {
	        @Override
	        public void run() {
	            checkall();
	        }
	    }, 100L, period);
    }
    /**
     * Players that checkall sweeps; added on join and, if missing, on chat, and removed on quit.
     */
    private ArrayList<Player> onlineplayers = new ArrayList<Player>();
    @EventHandler
    public void onPlayerChat(PlayerChatEvent event){
    	Player p = event.getPlayer();
    	// The contains guard keeps a player who already joined from being listed twice.
    	if (!onlineplayers.contains(p)) onlineplayers.add(p);
    }
    
    /**
     * Runs at HIGHEST so it overrides a cancel set by lower priority listeners, but only for bats
     * that a check is spawning or that are already in the test list.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onSpawn(CreatureSpawnEvent e){
    	if (spawning || bats.contains(e.getEntity()))
    		if (e.isCancelled())
    			e.setCancelled(false);
    }
    
    /**
     * Cancels damage of any cause to a test bat, not only hits by players, so nothing else kills
     * it during a check.
     */
    @EventHandler
    public void onDamage(EntityDamageEvent e){
    	if (e.getEntity().getType() == EntityType.BAT){
    		Bat b = (Bat)e.getEntity();
    		if (bats.contains(b)){
    			e.setCancelled(true);
    			return;
    		}
    	}
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event){
    	onlineplayers.add(event.getPlayer());

	    BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
	    // The first check runs 15 ticks after the join; the task reads the player from the
	    // captured event.
	    scheduler.scheduleSyncDelayedTask(this, new Runnable() {
	        public void run() {
	            check(event.getPlayer());
	        }
	    }, 15L);
    }
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event){
    	// EntityDamageByEntityEvent also reaches onDamage, which cancels it as well. Here a hit
    	// counts only when the damager is a player and is the same player the bat tests, so other
    	// players striking the bat change nothing.
    	if (event.getEntity().getType() == EntityType.BAT){
    		Bat b = (Bat)event.getEntity();
    		if (bats.contains(b)){
    			event.setCancelled(true);
    			if (event.getDamager().getType() == EntityType.PLAYER){
    				Player p = (Player)event.getDamager();
    				// a bat hit by its own tested player is marked and moved out of reach
    				if (bat1.containsKey(b))
    					if (bat1.get(b) == p){
        					hit.put(b, true);
        					// Moving the bat 100 blocks up takes it out of reach, and the follow
        					// tasks skip it once hit is true, so each bat counts at most once.
        					b.teleport(b.getLocation().add(0, 100, 0));
    					}
    				if (bat2.containsKey(b))
    					if (bat2.get(b) == p){
    						hit.put(b, true);
        					b.teleport(b.getLocation().add(0, 100, 0));
    					}
    				if (bat3.containsKey(b))
    					if (bat3.get(b) == p){
    						hit.put(b, true);
        					b.teleport(b.getLocation().add(0, 100, 0));
    					}
    				if (bat4.containsKey(b))
    					if (bat4.get(b) == p){
    						hit.put(b, true);
        					b.teleport(b.getLocation().add(0, 100, 0));
    					}
    			}
    		}
    	}
    }
    /**
     * Schedules one check per listed player, 10 ticks apart in list order: the first runs at tick
     * 10, the second at 20, the third at 30.
     */
    private void checkall(){

		int a = 1;
    	for(Player o : onlineplayers){
			int q = a * 10; 
	        BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
	        
	        scheduler.scheduleSyncDelayedTask(this, new Runnable() {
	            public void run() {
	            	// Game mode is read when the task runs, not when it is scheduled; a player in
	            	// any other mode is skipped for this sweep.
	            	if (o.getGameMode() == GameMode.SURVIVAL || o.getGameMode() == GameMode.ADVENTURE || o.getGameMode() == GameMode.CREATIVE)
	            		check(o);
	            }
	        }, q);
			a++;
    	}
    }
    
    /**
     * Longer check: bats spawn high above the player and hover 5 blocks overhead for 200 ticks.
     * They are then placed beside the player and follow until tick 218, when three or four hits
     * dispatch commands.
     */
    private void advancedcheck(Player t){
    	
    	final Player p = t;
		
		Location loc = t.getLocation();
		loc.add(0, 2, 0);
		spawning = true;
		// Location.add changes loc in place and returns it, so loc2 to loc5 are the same object
		// and each spawn uses the running total. From the player's feet the spawns land at
		// (+1,+7,0), (+1,+12,+1), (0,+17,+1) and (0,+22,0).
		Location loc2 = loc.add(1, 5, 0);
		final Bat a = loc.getWorld().spawn(loc2, Bat.class);
		batmap1.put(p, a);
		Location loc3 = loc.add(0, 5, 1);
		final Bat b = loc.getWorld().spawn(loc3, Bat.class);
		batmap2.put(p, b);
		Location loc4 = loc.add(-1, 5, 0);
		final Bat c = loc.getWorld().spawn(loc4, Bat.class);
		batmap3.put(p, c);
		Location loc5 = loc.add(0, 5, -1);
		final Bat d = loc.getWorld().spawn(loc5, Bat.class);
		batmap4.put(p, d);
		spawning = false;
	    
	    BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
	    
 	    // At tick 200 each bat is put one block to one side of the player and two blocks up, using
 	    // four fresh locations.
 	    scheduler.scheduleSyncDelayedTask(this, new Runnable() {
	        public void run() {
				a.teleport(p.getLocation().add(1, 2, 0));
				b.teleport(p.getLocation().add(0, 2, 1));
				c.teleport(p.getLocation().add(-1, 2, 0));
				d.teleport(p.getLocation().add(0, 2, -1));
	        }
     	}, 200);
 	   
 	   
 	   ArrayList<Bat> batlist = new ArrayList<Bat>();
 	   batlist.add(a);
 	   batlist.add(b);
 	   batlist.add(c);
 	   batlist.add(d);
 	   
 	   for (Bat q : batlist){
 		   bats.add(q);
 		   // Every bat starts unhit; hit.get is unboxed later, so each bat must have an entry
 		   // before any task reads it.
 		   hit.put(q, false);
 	   }
 	   bat1.put(a, p);
 	   bat2.put(b, p);
 	   bat3.put(c, p);
 	   bat4.put(d, p);
 	   // bats stay above the player for 200 ticks, then follow the player until the result
 	   for (int i = 0; i <= 218; i++){
	        final int q = i;
		    scheduler.scheduleSyncDelayedTask(this, new Runnable() {
		        public void run() {
		        	// Ticks 0 to 199 keep all four bats 5 blocks above the player; from tick 200
		        	// only bats not yet hit are moved.
		        	if (q < 200){
						a.teleport(t.getLocation().add(0, 5, 0));
						b.teleport(t.getLocation().add(0, 5, 0));
						c.teleport(t.getLocation().add(0, 5, 0));
						d.teleport(t.getLocation().add(0, 5, 0));
		        	}else{
		        		if (!hit.get(a)){
							Location loc = t.getLocation();
							loc.add(0, 2, 0);
							Location loc2 = loc.add(1, 0, 0);
							loc.add(0, 0, 1);
							loc.add(-1, 0, 0);
							loc.add(0, 0, -1);
							a.teleport(loc2);
		        		}
		        		if (!hit.get(b)){
							Location loc = t.getLocation();
							loc.add(0, 2, 0);
							loc.add(1, 0, 0);
							Location loc3 = loc.add(0, 0, 1);
							loc.add(-1, 0, 0);
							loc.add(0, 0, -1);
							b.teleport(loc3);
		        		}
		        		if (!hit.get(c)){
							Location loc = t.getLocation();
							loc.add(0, 2, 0);
							loc.add(1, 0, 0);
							loc.add(0, 0, 1);
							Location loc4 = loc.add(-1, 0, 0);
							loc.add(0, 0, -1);
							c.teleport(loc4);
		        		}
		        		if (!hit.get(d)){
							Location loc = t.getLocation();
							loc.add(0, 2, 0);
							loc.add(1, 0, 0);
							loc.add(0, 0, 1);
							loc.add(-1, 0, 0);
							Location loc5 = loc.add(0, 0, -1);
							d.teleport(loc5);
		        		}
		        	}
		        }
		    }, i);
 	   }
 	   // The result task runs at tick 218 and counts the true hit flags. Zero to two hits dispatch
 	   // nothing; three or four run every command in the matching section, with %player% replaced
 	   // by the tested player's name.
 	   scheduler.scheduleSyncDelayedTask(this, new Runnable() {
		        public void run() {
		        	int i = 0;
		        	if (hit.get(a)) i++;
		        	if (hit.get(b)) i++;
		        	if (hit.get(c)) i++;
		        	if (hit.get(d)) i++;
		        	if (i == 3){
		        		Set<String> myWords = getConfig().getConfigurationSection("hit3bats").getKeys(false);
						ArrayList<String> blu = new ArrayList<String>();
						blu.addAll(myWords);
						for(String s : blu){
							String q = getConfig().getString("hit3bats." + s);
			                String q2 = q.replace("%player%", p.getName());
						    // Commands are dispatched as the console sender, not as the tested
						    // player.
						    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), q2);
						}
		        	}
		        	if (i == 4){
		        		Set<String> myWords = getConfig().getConfigurationSection("hit4bats").getKeys(false);
						ArrayList<String> blu = new ArrayList<String>();
						blu.addAll(myWords);
						for(String s : blu){
							String q = getConfig().getString("hit4bats." + s);
			                String q2 = q.replace("%player%", p.getName());
						    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), q2);
						}
		        	}
		        	
		        	// The bat entities are removed from the world, then dropBats clears them from
		        	// the list and maps.
		        	a.remove();
		        	b.remove();
		        	c.remove();
		        	d.remove();
		        	dropBats(batlist);
		        }
		    }, 218L);
    }
    
    /**
     * Standard check over 21 ticks with the result at tick 18.
     */
    private void check(Player t){

		final Player p = t;
		
		Location loc = t.getLocation();
		loc.add(0, 2, 0);
		// The shared loc shifts in place before each spawn, so the bats appear at (+1,+2,0),
		// (+1,+2,+1), (0,+2,+1) and (0,+2,0) from the player's feet, a square two blocks up.
		spawning = true;
		Location loc2 = loc.add(1, 0, 0);
		final Bat a = loc.getWorld().spawn(loc2, Bat.class);
		batmap1.put(p, a);
		Location loc3 = loc.add(0, 0, 1);
		final Bat b = loc.getWorld().spawn(loc3, Bat.class);
		batmap2.put(p, b);
		Location loc4 = loc.add(-1, 0, 0);
		final Bat c = loc.getWorld().spawn(loc4, Bat.class);
		batmap3.put(p, c);
		Location loc5 = loc.add(0, 0, -1);
		final Bat d = loc.getWorld().spawn(loc5, Bat.class);
		batmap4.put(p, d);
		spawning = false;
	    
 	   ArrayList<Bat> batlist = new ArrayList<Bat>();
 	   batlist.add(a);
 	   batlist.add(b);
 	   batlist.add(c);
 	   batlist.add(d);
 	   
 	   for (Bat q : batlist){
 		   bats.add(q);
 		   hit.put(q, false);
 	   }
 	   bat1.put(a, p);
 	   bat2.put(b, p);
 	   bat3.put(c, p);
 	   bat4.put(d, p);
 	   // bats not yet hit follow the player every tick
 	   for (int i = 0; i <= 20; i++){
	        BukkitScheduler scheduler2 = Bukkit.getServer().getScheduler();
		    scheduler2.scheduleSyncDelayedTask(this, new Runnable() {
		        public void run() {
	        		// getOrDefault treats a missing entry as hit. The follow tasks at ticks 19 and
	        		// 20 run after the tick-18 result task has called dropBats, so they find no
	        		// entry and leave the removed bats alone.
	        		if (!hit.getOrDefault(a, true)){
						Location loc = t.getLocation();
						loc.add(0, 2, 0);
						Location loc2 = loc.add(1, 0, 0);
						loc.add(0, 0, 1);
						loc.add(-1, 0, 0);
						loc.add(0, 0, -1);
						a.teleport(loc2);
	        		}
	        		if (!hit.getOrDefault(b, true)){
						Location loc = t.getLocation();
						loc.add(0, 2, 0);
						loc.add(1, 0, 0);
						Location loc3 = loc.add(0, 0, 1);
						loc.add(-1, 0, 0);
						loc.add(0, 0, -1);
						b.teleport(loc3);
	        		}
	        		if (!hit.getOrDefault(c, true)){
						Location loc = t.getLocation();
						loc.add(0, 2, 0);
						loc.add(1, 0, 0);
						loc.add(0, 0, 1);
						Location loc4 = loc.add(-1, 0, 0);
						loc.add(0, 0, -1);
						c.teleport(loc4);
		        	}
	        		if (!hit.getOrDefault(d, true)){
						Location loc = t.getLocation();
						loc.add(0, 2, 0);
						loc.add(1, 0, 0);
						loc.add(0, 0, 1);
						loc.add(-1, 0, 0);
						Location loc5 = loc.add(0, 0, -1);
						d.teleport(loc5);
		        	}
		        }
		    }, i);
 	   }
 	   
 	   BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
 	   // Example: hits on a and c give i = 2, which runs the hit2bats commands; zero or one hit
 	   // dispatches nothing.
 	   scheduler.scheduleSyncDelayedTask(this, new Runnable() {
		        public void run() {
		        	int i = 0;
		        	if (hit.get(a)) i++;
		        	if (hit.get(b)) i++;
		        	if (hit.get(c)) i++;
		        	if (hit.get(d)) i++;
		        	if (i == 2){
		        		try{
		        			// hit2bats is created empty when absent, so getConfigurationSection
		        			// finds a section and the loop runs no commands. For a missing
		        			// hit3bats or hit4bats section, getConfigurationSection returns null,
		        			// and the catch logs the exception as a warning.
		        			if (!getConfig().contains("hit2bats")){
		        				getConfig().createSection("hit2bats");
		        			}
		        		Set<String> myWords = getConfig().getConfigurationSection("hit2bats").getKeys(false);
						ArrayList<String> blu = new ArrayList<String>();
						blu.addAll(myWords);
						for(String s : blu){
							String q = getConfig().getString("hit2bats." + s);
			                String q2 = q.replace("%player%", p.getName());
						    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), q2);
					    }
		        		}catch(Exception e){ LogMessage(Level.WARNING, "Could not run hit2bats: " + e); }
		        	}
		        	if (i == 3){
		        		try{
			        		Set<String> myWords = getConfig().getConfigurationSection("hit3bats").getKeys(false);
							ArrayList<String> blu = new ArrayList<String>();
							blu.addAll(myWords);
							for(String s : blu){
								String q = getConfig().getString("hit3bats." + s);
				                String q2 = q.replace("%player%", p.getName());
							    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), q2);
							}
		        		}catch(Exception e){ LogMessage(Level.WARNING, "Could not run hit3bats: " + e); }
		        	}
		        	if (i == 4){
		        		try{
		        			Set<String> myWords = getConfig().getConfigurationSection("hit4bats").getKeys(false);
						ArrayList<String> blu = new ArrayList<String>();
						blu.addAll(myWords);
						for(String s : blu){
							String q = getConfig().getString("hit4bats." + s);
			                String q2 = q.replace("%player%", p.getName());
						    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), q2);
						}
		        		}catch(Exception e){ LogMessage(Level.WARNING, "Could not run hit4bats: " + e); }
		        	}
		        	
		        	// Runs after the count whatever the number of hits, so every check ends with
		        	// its bats removed.
		        	a.remove();
		        	b.remove();
		        	c.remove();
		        	d.remove();
		        	dropBats(batlist);
		        }
		    }, 18);
    }
    // Drops the bats of a finished check from the test list and maps.
    private void dropBats(ArrayList<Bat> batlist){
    	bats.removeAll(batlist);
    	hit.keySet().removeAll(batlist);
    	bat1.keySet().removeAll(batlist);
    	bat2.keySet().removeAll(batlist);
    	bat3.keySet().removeAll(batlist);
    	bat4.keySet().removeAll(batlist);
    }
    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent event){
    	Player p = event.getPlayer();
        if (onlineplayers.contains(p)){
        	onlineplayers.remove(p);
        }
    }
    
    
    /**
     * Only players can run this; a console sender gets false. Without AntiAura.check nothing is
     * sent and true is returned.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command , String commandLabel, String[] args) {
        Player p = null;
        if (!(sender instanceof Player)) return false;
        p = (Player) sender;
        String commandname = command.getName().toLowerCase();
        int size = args.length;
        
        
        if(commandname.equalsIgnoreCase("ac") || commandname.equalsIgnoreCase("auracheck"))
        		if(p.hasPermission("AntiAura.check")){
        			// The ifs have no braces, so each else pairs with the nearest if. The else
        			// after the "all" test handles any other single word, and the outer else block
        			// handles every other argument count.
        			if(size==1) // /ac all
        				if(args[0].equalsIgnoreCase("all")){
        					p.sendMessage(ChatColor.AQUA + "Checking " + onlineplayers.size() + " players!");
        					checkall();
        			    }else{
        			    	p.sendMessage(ChatColor.GREEN + "/ac all || /ac check <name>");
        			    }
        			else{
        			// Bukkit.getPlayer finds an online player by name and returns null when none
        			// matches. A count other than 1 or 2 falls to the trailing else and gets the
        			// usage line.
        			if(size == 2) // /ac check <name> or /ac advancedcheck <name>
        				if(args[0].equalsIgnoreCase("check")){
        					Player t = null;
        					if (Bukkit.getPlayer(args[1]) == null){
        						p.sendMessage(Prefix + "Unknown player!");
        					}else{
        						t = Bukkit.getPlayer(args[1]);
        						check(t);
        					}
        			    }else if(args[0].equalsIgnoreCase("advancedcheck")){
        					Player t = null;
        					if (Bukkit.getPlayer(args[1]) == null){
        						p.sendMessage(Prefix + "Unknown player!");
        					}else{
        						t = Bukkit.getPlayer(args[1]);
        						advancedcheck(t);
        					}
        			    }else{
        			    	p.sendMessage(ChatColor.GREEN + "/ac all || /ac check <name>");
        			    }else p.sendMessage(ChatColor.GREEN + "/ac all || /ac check <name>");
        			
        		}
        				
       
        }
        return true;
	}
}
