/*
 * Turns registered villagers into clickable command mobs, with each villager's settings stored in
 * the plugin config under villagers.uuids.<uuid>. A player runs /cmdmobs register and right-clicks
 * a villager to create its entry. Right-clicking a registered villager later runs its stored
 * command, either from the console (prefix c:) or as the player, and each route is gated by its
 * own per-villager permission node. Selection state moves from queuingSelection to hasSelected and
 * selected, and it lets the other subcommands act on one villager. All of this state lives in
 * lists keyed by player display name. The event handlers and the command tree share the config and
 * the villagerAmount counter, which onEnable seeds from the saved entries.
 */
package me.cylaza.commandmobs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Main extends JavaPlugin implements Listener {
    //Plugin values
    private String prefix = "§c[§6CommandMobs§c] §r";

    //Custom config values
    private boolean maxVillagersEnabled;
    /**
     * Read once in onEnable from villagers.max.max and compared with villagerAmount only when
     * maxVillagersEnabled is true; the later reloadConfig calls do not refresh it, so a changed
     * limit needs a restart.
     */
    private int maxVillagers;

    //Variables
    private int villagerAmount;

    //Cancels villager damage
    @EventHandler
    public void onVillagerDamage(EntityDamageByEntityEvent e) {
        Entity entity = e.getEntity();
        Entity damager = e.getDamager();
        EntityType entityType = entity.getType();
        UUID entityID = entity.getUniqueId();
        String eventName = e.getEventName();


        // Only villagers that have an entry under villagers.uuids are protected; every other
        // entity takes damage normally.
        if (!(entityType.equals(EntityType.VILLAGER))) return;
        if (!(getConfig().contains("villagers.uuids." + entityID))) return;
        // getBoolean returns false for a missing key, so a registered villager without a killable
        // flag is still protected. Both inner branches cancel, so damage from players, mobs or
        // projectiles is blocked alike.
        if (!(getConfig().getBoolean("villagers.uuids." + entityID + ".killable"))){
            if (damager instanceof Player) {
                e.setCancelled(true);
            } else if (!(damager instanceof Player)) {
                e.setCancelled(true);
            }
        } else if (getConfig().getBoolean("villagers.uuids." + entityID + ".killable")){
            // Explicitly un-cancels, which overrides a cancellation made by any earlier handler
            // for this same damage event.
            e.setCancelled(false);
        } else {
            System.out.println("An error occured at the event " + eventName + " for the entity " + entityID);
        }

    }

    //Command handling
    @EventHandler
    public void onMobClick(PlayerInteractEntityEvent e) {
        Player player = e.getPlayer();
        String playerName = player.getDisplayName();
        Entity entity = e.getRightClicked();
        EntityType entityType = entity.getType();
        UUID entityID = entity.getUniqueId();
        // Read before the villager check, so for an unregistered entity this is null; it is used
        // only after the contains check, which returns first for such entities.
        String command = getConfig().getString("villagers.uuids." + entityID + ".commands.cmd");

        if (!(entityType.equals(EntityType.VILLAGER))) return;
        // While the player is picking a villager for /cmdmobs select, the click is swallowed so no
        // command fires; onVillagerSelect does the actual selection.
        if (queuingSelection.contains(playerName)) {
            e.setCancelled(true);
            return;
        }
        // In registration mode this handler returns without cancelling and leaves the click to
        // onVillagerRegister, which cancels it itself.
        if (registering.contains(playerName)) return;
        // A player holding a selection cannot trigger any villager's command until they run
        // deselect.
        if (hasSelected.contains(playerName)) {
            e.setCancelled(true);
            return;
        }
        if (!(getConfig().contains("villagers.uuids." + entityID))) return;

        // A c: prefix means console execution. %p becomes the clicker's real name and the first c:
        // is stripped, so "c:say hi %p" clicked by player Alex runs "say hi Alex" as the console.
        if (command.startsWith("c:")) {
            // The node checked is whatever string the villager's commands.console-perms holds, by
            // default cmdmobs.console.<uuid>.
            if (player.hasPermission(getConfig().getString("villagers.uuids." + entityID + ".commands.console-perms"))) {
                e.setCancelled(true);
                getServer().dispatchCommand(getServer().getConsoleSender(), command.replaceAll("%p", player.getName()).replaceFirst("c:", ""));
            } else if (getConfig().getString("villagers.uuids." + entityID + ".no-perm-msg") == null){
                e.setCancelled(true);
            } else {
                e.setCancelled(true);
                // Replacing & with § turns config text such as &c into Minecraft colour codes
                // before sending.
                player.sendMessage(prefix + getConfig().getString("villagers.uuids." + entityID + ".no-perm-msg").replaceAll("&", "§"));
            }
        } else if (!(command.startsWith("c:"))) {
            // Player-run commands are gated by the commands.self-perms node instead, by default
            // cmdmobs.self.<uuid>.
            if (player.hasPermission(getConfig().getString("villagers.uuids." + entityID + ".commands.self-perms"))) {
                e.setCancelled(true);
                // Unlike the console branch, %p becomes the display name and & codes are
                // converted. performCommand runs the text as if the player had typed it, without a
                // leading slash.
                player.performCommand(command.replace("%p", player.getDisplayName()).replaceAll("&", "§"));
            } else if (getConfig().getString("villagers.uuids." + entityID + ".no-perm-msg") == null){
                e.setCancelled(true);
            } else {
                e.setCancelled(true);
                player.sendMessage(prefix + getConfig().getString("villagers.uuids." + entityID + ".no-perm-msg").replaceAll("&", "§"));
            }
        }
    }

    //Removes villager from config if it dies
    @EventHandler
    public void onVillagerDeath(EntityDeathEvent e){
        Entity entity = e.getEntity();
        EntityType entityType = entity.getType();
        UUID entityID = entity.getUniqueId();

        if (!(entityType.equals(EntityType.VILLAGER))) return;
        // Deaths of unregistered villagers leave the config and counter untouched.
        if (!(getConfig().contains("villagers.uuids." + entityID))) return;

        // Setting the path to null deletes the villager's whole subtree, including its command,
        // flags and registrar.
        getConfig().set("villagers.uuids." + entityID, null);
        // Frees one slot under the max-villagers cap, keeping the counter in step with the number
        // of config entries.
        villagerAmount--;
        // Writes the change to disk; reloadConfig then rereads the file so getConfig matches what
        // was saved.
        saveConfig();
        reloadConfig();
    }

    //Mob selector
    public List<String> bind = new ArrayList<>();
    /**
     * Maps a player's display name to the UUID of the villager they selected. It is filled
     * together with hasSelected in onVillagerSelect and cleared by unregister and remove.
     */
    public HashMap<String, UUID> selected = new HashMap<>();
    /**
     * Display names of players in registration mode. register adds them; a successful registration
     * or cancel removes them.
     */
    public List<String> registering = new ArrayList<>();
    /**
     * Players holding a selection. Commands such as info and setcmd check this list, while
     * unregister, remove and rename check the selected map.
     */
    public List<String> hasSelected = new ArrayList<>();
    /**
     * Players who ran select and have not yet clicked a registered villager; success or cancel
     * removes them.
     */
    public List<String> queuingSelection = new ArrayList<>();
    /**
     * Mirrors the killable toggle in memory only; damage protection itself is decided from the
     * config flag in onVillagerDamage.
     */
    public List<UUID> invincible = new ArrayList<>();
    /**
     * Gives remove and rename the live entity for a UUID. It is filled on registration and
     * selection, and an entry is dropped when that entity dies. It is not persisted, so after a
     * restart it holds only villagers registered or selected since then.
     */
    public HashMap<UUID, Entity> entityIDtoEntity = new HashMap<>();
    public List<String> settingCommand = new ArrayList<>();
    /**
     * Completes /cmdmobs select: the next right-click from a queued player picks a registered
     * villager, if the player has permission for it.
     */
    @EventHandler
    public void onVillagerSelect(PlayerInteractEntityEvent e) {
        Player player = e.getPlayer();
        Entity entity = e.getRightClicked();
        EntityType entityType = entity.getType();
        UUID entityID = entity.getUniqueId();
        String playerName = player.getDisplayName();


        // A player who already holds a selection gets a refusal on any click. The wording depends
        // on whether they could select this particular entity.
        if (hasSelected.contains(playerName)){
            if (!(player.hasPermission("cmdmobs.select." + entityID)) && !(player.hasPermission("cmdmobs.admin.select"))){
                e.setCancelled(true);
                player.sendMessage(prefix + ChatColor.RED + "You do not have permission to select this villager!");
            } else {
                e.setCancelled(true);
                player.sendMessage(prefix + ChatColor.RED + "You have already selected a villager!");
            }
            return;
        }
        if (hasSelected.contains(playerName)) return;
        // Only players who ran /cmdmobs select continue; all other clicks fall through to the
        // other handlers.
        if (!(queuingSelection.contains(playerName))) return;
        // Wrong targets are cancelled but the player stays queued, so they can click again or run
        // cancel.
        if (!(entityType.equals(EntityType.VILLAGER))) {
            e.setCancelled(true);
            player.sendMessage(prefix + ChatColor.RED + "This mob is not a villager!");
            return;
        } 
        if (!(getConfig().contains("villagers.uuids." + entityID))) {
            e.setCancelled(true);
            player.sendMessage(prefix + ChatColor.RED + "This villager has not been registered!");
            return;
        }
        // Either the per-villager node cmdmobs.select.<uuid> or the admin node
        // cmdmobs.admin.select allows selection.
        if (!(player.hasPermission("cmdmobs.select." + entityID)) && !(player.hasPermission("cmdmobs.admin.select"))) {
            e.setCancelled(true);
            player.sendMessage(prefix + ChatColor.RED + "You do not have permission to select this villager!");
        } else {
            e.setCancelled(true);
            player.sendMessage(prefix + ChatColor.GREEN + "You selected a villager with the UUID of " + ChatColor.DARK_GREEN + entityID);
            // Moves the player from queued to selected and caches the entity, so remove and rename
            // can reach it by UUID.
            selected.put(playerName, entityID);
            entityIDtoEntity.put(entityID, entity);
            saveConfig();
            reloadConfig();
            queuingSelection.remove(playerName);
            hasSelected.add(playerName);
        }


    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent e){
        Entity entity = e.getEntity();
        UUID entityID = entity.getUniqueId();
        Location entityLoc = entity.getLocation();

        if (!(entityIDtoEntity.containsKey(entityID))) return;

        // Drops the cache entry so later lookups by this UUID no longer return the dead entity.
        entityIDtoEntity.remove(entityID);
        System.out.println(entityID + " has died at " + entityLoc + ". It's registrar was " + getConfig().getString("villagers.uuids." + entityID + ".registrar"));
    }

    //Blocks trading with registered villagers
    @EventHandler
    public void onVillagerTrade(PlayerInteractEntityEvent e) {
        Entity entity = e.getRightClicked();
        UUID entityID = entity.getUniqueId();
        EntityType entityType = entity.getType();

        if (!(entityType.equals(EntityType.VILLAGER))) return;
        if (!(getConfig().contains("villagers.uuids." + entityID))) return;
        // Cancelling the interaction keeps the trade window shut for every registered villager,
        // regardless of the clicker's permissions or selection state.
        e.setCancelled(true);
    }

    //Registers a villager if you are in registration mode
    @EventHandler
    public void onVillagerRegister(PlayerInteractEntityEvent e){
        Player player = e.getPlayer();
        String playerName = player.getDisplayName();
        Entity entity = e.getRightClicked();
        EntityType entityType = entity.getType();

        // A registering player who clicks a non-villager only gets a warning. The event is not
        // cancelled and the player stays in registration mode.
        if (!(entityType.equals(EntityType.VILLAGER))){
            if (registering.contains(playerName)) {
                player.sendMessage(prefix + ChatColor.RED + "You can only register villagers!");
            } else {
                return;
            }
        } else if (entityType.equals(EntityType.VILLAGER)){
            UUID entityID = entity.getUniqueId();
            // Villager clicks from players not in registration mode are ignored here.
            if (!(registering.contains(playerName))) return;
            // Cancelling stops the trade window from opening on the click that registers the
            // villager.
            e.setCancelled(true);
            ((LivingEntity) entity).addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, 20), true);
            // Creates the villager's key so the contains checks in the other handlers treat it as
            // registered; the nested sets below fill in its fields.
            getConfig().set("villagers.uuids." + entityID, "");
            player.sendMessage(prefix + ChatColor.GREEN + "You successfully registered a villager!");
            ((LivingEntity) entity).setCustomName("§bCommandMobs");
            ((LivingEntity) entity).setCustomNameVisible(true);
            // Registration is one-shot; the player must run register again for another villager.
            registering.remove(playerName);
            // Placeholder command; the missing c: prefix makes it run as the clicking player.
            getConfig().set("villagers.uuids." + entityID + ".commands.cmd", "me created a commandmob!");
            // New villagers start protected from damage until toggled with /cmdmobs killable.
            getConfig().set("villagers.uuids." + entityID + ".killable", false);
            getConfig().set("villagers.uuids." + entityID + ".registrar", playerName);
            // Stored for display by info; onMobClick checks the console-perms and self-perms nodes
            // instead.
            getConfig().set("villagers.uuids." + entityID + ".permission", "cmdmobs." + entityID);
            // The id is the count before incrementing. With A and B registered as 0 and 1,
            // removing A drops the count to 1, so the next villager also gets id 1.
            getConfig().set("villagers.uuids." + entityID + ".id", villagerAmount);
            getConfig().set("villagers.uuids." + entityID + ".commands.console-perms", "cmdmobs." + entityID + ".command.console");
            getConfig().set("villagers.uuids." + entityID + ".commands.self-perms", "cmdmobs." + entityID + ".command.self");
            getConfig().set("villagers.uuids." + entityID + ".no-perm-msg", "&cYou do not have permission to use this villager!");
            // These writes replace the two just above, so the stored nodes are
            // cmdmobs.console.<uuid> and cmdmobs.self.<uuid>.
            getConfig().set("villagers.uuids." + entityID + ".commands.console-perms", "cmdmobs.console." + entityID);
            getConfig().set("villagers.uuids." + entityID + ".commands.self-perms", "cmdmobs.self." + entityID);
            entityIDtoEntity.put(entityID, entity);
            // Incremented only after all fields are set, and it must stay in step with the
            // decrements on death, unregister and remove.
            villagerAmount++;
            // Persists the new entry immediately, so the registration survives a restart.
            saveConfig();
            reloadConfig();
        }
    }

    //Command tree
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        /*
        + /cmdmobs
            - /cmdmobs spawn
            - /cmdmobs register
            - /cmdmobs select
            - /cmdmobs deselect
            - /cmdmobs remove | Only remove the selected villager
            - /cmdmobs unregister | (unregister the mob but don't remove from the server)
            - /cmdmobs setcmd <command>
            - /cmdmobs rename <name>
        */
        if (!(sender instanceof Player)) {
            sender.sendMessage(prefix + ChatColor.RED + "Only players can use this command!");
            // Returns true so the server does not print the command's usage text to the console.
            return true;
        }
        Player player = (Player)sender;
        // The display name is the key for every state collection, matching the key the event
        // handlers use.
        String playerName = player.getDisplayName();

        // label is the alias the player typed; any other alias falls through to the final return
        // without doing anything.
        if (label.equalsIgnoreCase("cmdmobs")) {
            if (args.length == 0) {
                // The help menu is gated by cmdmobs.help and lists only some of the subcommands
                // handled below.
                if (sender.hasPermission("cmdmobs.help")) {
                    sender.sendMessage(prefix + ChatColor.YELLOW + "Commands:");
                    sender.sendMessage(ChatColor.YELLOW + "    /cmdmobs " + ChatColor.WHITE + ChatColor.BOLD + "| " + ChatColor.DARK_AQUA + "Shows the help menu");
                    sender.sendMessage(ChatColor.YELLOW + "    /cmdmobs spawn " + ChatColor.WHITE + ChatColor.BOLD + "| " + ChatColor.DARK_AQUA + "Spawns a villager at the player's location");
                    sender.sendMessage(ChatColor.YELLOW + "    /cmdmobs register " + ChatColor.WHITE + ChatColor.BOLD + "| " + ChatColor.DARK_AQUA + "Registers the next villager you click on");
                    sender.sendMessage(ChatColor.YELLOW + "    /cmdmobs select " + ChatColor.WHITE + ChatColor.BOLD + "| " + ChatColor.DARK_AQUA + "Selects the next villager you click on");
                    sender.sendMessage(ChatColor.YELLOW + "    /cmdmobs cancel " + ChatColor.WHITE + ChatColor.BOLD + "| " + ChatColor.DARK_AQUA + "Cancels active villager selection");
                    sender.sendMessage(ChatColor.YELLOW + "    /cmdmobs deselect " + ChatColor.WHITE + ChatColor.BOLD + "| " + ChatColor.DARK_AQUA + "Deselects the villager you have selected");
                    sender.sendMessage(ChatColor.YELLOW + "    /cmdmobs rename [name] " + ChatColor.WHITE + ChatColor.BOLD + "| " + ChatColor.DARK_AQUA + "Renames the villager to what you specified");
                } else {
                    sender.sendMessage(prefix + ChatColor.RED + "You do not have permission!");
                }
            } else if (args.length == 1) {
                if (args[0].equalsIgnoreCase("register")) {
                    if (player.hasPermission("cmdmobs.register")) {
                        // The cap is checked when entering registration mode, not at the click.
                        // For example, with max 5 and 5 registered the request is refused, but
                        // with 4 registered two players can each register one.
                        if (maxVillagersEnabled == true) {
                            if (villagerAmount < maxVillagers) {
                                player.sendMessage(prefix + ChatColor.GREEN + "Right-click a villager to register it!");
                                registering.add(playerName);
                            } else {
                                player.sendMessage(prefix + ChatColor.RED + "Too many villagers have been registered! You can only register " + ChatColor.GOLD + maxVillagers + ChatColor.RED + " villagers at a time!");
                            }
                        } else {
                            player.sendMessage(prefix + ChatColor.GREEN + "Right-click a villager to register it!");
                            registering.add(playerName);
                        }
                    } else {
                        player.sendMessage(prefix + ChatColor.RED + "You do not have permission!");
                    }
                } else if (args[0].equalsIgnoreCase("unregister")) {
                    // Unregister requires an existing selection and only accepts the admin node or
                    // cmdmobs.unregister.<selected uuid>.
                    if (selected.containsKey(playerName)) {
                        if (!(player.hasPermission("cmdmobs.admin.unregister")) && !(player.hasPermission("cmdmobs.unregister." + selected.get(playerName)))) {
                            player.sendMessage(prefix + ChatColor.RED + "You do not have permission!");
                        } else {
                            UUID entityID = selected.get(playerName);
                            // Removes only the config entry; the villager stays in the world with
                            // its name and slowness, but clicks and damage no longer treat it as
                            // registered.
                            getConfig().set("villagers.uuids." + selected.get(playerName), null);
                            villagerAmount--;
                            selected.remove(playerName);
                            hasSelected.remove(playerName);
                            saveConfig();
                            reloadConfig();
                            player.sendMessage(prefix + ChatColor.GREEN + "You unregistered the villager with the UUID of " + ChatColor.DARK_GREEN + entityID);
                        }
                    } else {
                        player.sendMessage(prefix + ChatColor.RED + "You must select a villager to unregister it!");
                    }
                } else if (args[0].equalsIgnoreCase("select")) {
                    if (player.hasPermission("cmdmobs.select")) {
                        // A player must deselect before queuing a new selection.
                        if (hasSelected.contains(playerName)) {
                            player.sendMessage(prefix + ChatColor.RED + "You have already selected a villager!");
                        } else if (!(hasSelected.contains(playerName))) {
                            player.sendMessage(prefix + ChatColor.GREEN + "Right-click a villager to select it!");
                            queuingSelection.add(playerName);
                        }
                    } else {
                        player.sendMessage(prefix + ChatColor.RED + "You do not have permission!");
                    }
                } else if (args[0].equalsIgnoreCase("cancel")) {
                    if (player.hasPermission("cmdmobs.cancel")) {
                        // Clears both pending modes but leaves any existing selection, which
                        // deselect handles.
                        queuingSelection.remove(playerName);
                        registering.remove(playerName);
                        player.sendMessage(prefix + ChatColor.GREEN + "Cancelled selection.");
                    } else {
                        player.sendMessage(prefix + ChatColor.RED + "You do not have permission!");
                    }
                } else if (args[0].equalsIgnoreCase("deselect")) {
                    if (player.hasPermission("cmdmobs.deselect")) {
                        // Deselect uses hasSelected as the test and clears both the map entry and
                        // the list entry.
                        if (hasSelected.contains(playerName)) {
                            selected.remove(playerName);
                            player.sendMessage(prefix + ChatColor.GREEN + "You deselected the villager!");
                            getConfig().set("villagers.uuids." + selected.get(playerName) + ".selector", null);
                            hasSelected.remove(playerName);
                        } else if (!(hasSelected.contains(playerName))) {
                            player.sendMessage(prefix + ChatColor.RED + "You have to select a villager in order to be able to deselect it!");
                        }
                    } else {
                        player.sendMessage(prefix + ChatColor.RED + "You do not have permission!");
                    }
                } else if (args[0].equalsIgnoreCase("killable")) {
                    if (!(player.hasPermission("cmdmobs.admin.killable")) && !(player.hasPermission("cmdmobs.killable." + selected.get(playerName)))) {
                        player.sendMessage(prefix + ChatColor.RED + "You do not have permission!");
                    } else if (selected.containsKey(playerName)) {
                        UUID entityID = selected.get(playerName);

                        // Flips the persisted killable flag, which onVillagerDamage reads on each
                        // hit. The invincible list is updated alongside it.
                        if (getConfig().getBoolean("villagers.uuids." + entityID + ".killable") == true) {
                            player.sendMessage(prefix + ChatColor.GREEN + "This villager is now invincible!");
                            invincible.add(entityID);
                            getConfig().set("villagers.uuids." + entityID + ".killable", false);
                            saveConfig();
                            reloadConfig();
                        } else if (getConfig().getBoolean("villagers.uuids." + entityID + ".killable") == false) {
                            player.sendMessage(prefix + ChatColor.GREEN + "This villager may now be killed!");
                            invincible.remove(entityID);
                            getConfig().set("villagers.uuids." + entityID + ".killable", true);
                            saveConfig();
                            reloadConfig();
                        }
                    } else {
                        player.sendMessage(prefix + ChatColor.RED + "You must select a villager first!");
                    }
                } else if (args[0].equalsIgnoreCase("spawn")) {
                    if (player.hasPermission("cmdmobs.spawn")) {
                        Location location = player.getLocation();
                        // The new villager is not registered; the player still has to run register
                        // and click it.
                        player.getWorld().spawnCreature(location, EntityType.VILLAGER);
                        player.sendMessage(prefix + ChatColor.GREEN + "Spawning a villager at your location!");
                    } else {
                        player.sendMessage(prefix + ChatColor.RED + "You do not have permission!");
                    }
                } else if (args[0].equalsIgnoreCase("remove")) {
                    // Both lookups happen before the permission and selection checks.
                    UUID entityID = selected.get(playerName);
                    Entity selectedEntity = entityIDtoEntity.get(entityID);

                    if (!(player.hasPermission("cmdmobs.admin.remove")) && !(player.hasPermission("cmdmobs.remove." + selected.get(playerName)))) {
                        player.sendMessage(prefix + ChatColor.RED + "You do not have permission!");
                    } else if (selected.containsKey(playerName)) {
                        // Unlike unregister, remove deletes the config entry and also despawns the
                        // cached entity from the world.
                        getConfig().set("villagers.uuids." + entityID, null);
                        player.sendMessage(prefix + ChatColor.GREEN + "Successfully removed the villager!");
                        selectedEntity.remove();
                        villagerAmount--;
                        selected.remove(playerName);
                        hasSelected.remove(playerName);
                        saveConfig();
                        reloadConfig();
                    } else {
                        player.sendMessage(prefix + ChatColor.RED + "You must select a villager first!");
                    }
                } else if (args[0].equalsIgnoreCase("info")) {
                    if (!(player.hasPermission("cmdmobs.admin.info")) && !(player.hasPermission("cmdmobs.info." + selected.get(playerName)))) {
                        player.sendMessage(prefix + ChatColor.RED + "You do not have permission!");
                    } else if (hasSelected.contains(playerName)) {
                        player.sendMessage(prefix + ChatColor.GREEN + "Getting data for the villager " + ChatColor.DARK_GREEN + selected.get(playerName));
                        player.sendMessage(ChatColor.GOLD + "    Registrar: " + ChatColor.YELLOW + getConfig().getString("villagers.uuids." + selected.get(playerName) + ".registrar"));
                        player.sendMessage(ChatColor.GOLD + "    Command: " + ChatColor.YELLOW + getConfig().getString("villagers.uuids." + selected.get(playerName) + ".commands.cmd"));
                        // getString returns the string form of non-string values, so the boolean
                        // killable and the integer id print as text.
                        player.sendMessage(ChatColor.GOLD + "    Killable: " + ChatColor.YELLOW + getConfig().getString("villagers.uuids." + selected.get(playerName) + ".killable"));
                        player.sendMessage(ChatColor.GOLD + "    Permission: " + ChatColor.YELLOW + getConfig().getString("villagers.uuids." + selected.get(playerName) + ".permission"));
                        player.sendMessage(ChatColor.GOLD + "    ID: " + ChatColor.YELLOW + getConfig().getString("villagers.uuids." + selected.get(playerName) + ".id"));
                    } else {
                        player.sendMessage(prefix + ChatColor.RED + "You must select a villager first!");
                    }
                } else {
                    // Unknown single-word subcommands end here.
                    sender.sendMessage(prefix + ChatColor.RED + "Invalid arguments!");
                }
            /*
            - /cmdmobs rename <name>
            - /cmdmobs setcmd <command>
            */
            } else if (args.length == 2) {
                // Subcommands take exactly one extra argument, so underscores stand for spaces.
                // For example, rename My_&aShop names the villager "My §aShop".
                if (args[0].equalsIgnoreCase("rename")) {
                    if (!(player.hasPermission("cmdmobs.admin.rename")) && !(player.hasPermission("cmdmobs.rename." + selected.get(playerName)))) {
                        player.sendMessage(prefix + ChatColor.RED + "You do not have permission!");
                    } else {
                        UUID entityID = selected.get(playerName);
                        // The entity comes from the cache, so rename only affects villagers
                        // registered or selected in this session.
                        Entity entity = entityIDtoEntity.get(entityID);

                        if (selected.containsKey(playerName)) {
                            player.sendMessage(prefix + ChatColor.GREEN + "The villager's name has been set to " + ChatColor.WHITE + args[1].replaceAll("_", " ").replaceAll("&", "§"));
                            ((LivingEntity) entity).setCustomName(args[1].replaceAll("&", "§").replaceAll("_", " "));
                        } else if (!(selected.containsKey(playerName))) {
                            player.sendMessage(prefix + ChatColor.RED + "You must select a villager first!");
                        }
                    }
                } else if (args[0].equalsIgnoreCase("setcmd")) {
                    if (!(player.hasPermission("cmdmobs.admin.setcmd")) && !(player.hasPermission("cmdmobs.setcmd." + selected.get(playerName)))) {
                        player.sendMessage(prefix + ChatColor.RED + "You do not have permission!");
                    } else {
                        if (hasSelected.contains(playerName)) {
                            UUID entityID = selected.get(playerName);
                            // Only underscores are replaced; & codes are stored as typed. For
                            // example, setcmd c:say_hi_%p stores "c:say hi %p", which onMobClick
                            // later runs from the console.
                            getConfig().set("villagers.uuids." + entityID + ".commands.cmd", args[1].replaceAll("_", " "));
                            // & codes are converted for this confirmation message only, not in the
                            // stored command.
                            player.sendMessage(prefix + ChatColor.GREEN + "Command set to " + ChatColor.DARK_GREEN + args[1].replaceAll("_", " ").replaceAll("&", "§"));
                            saveConfig();
                            reloadConfig();
                        } else {
                            player.sendMessage(prefix + ChatColor.RED + "You must select a villager!");
                        }
                    }
                } else {
                    player.sendMessage(prefix + ChatColor.RED + "Invalid arguments!");
                }

            }
            // Every /cmdmobs branch returns true, so the server never falls back to printing usage
            // text.
            return true;
        }
        return true;
    }

    /**
     * Must complete before any handler runs, because it loads the cap settings, seeds
     * villagerAmount and registers this listener.
     */
    public void onEnable() {
        // Copies the bundled config file into the data folder only when none exists yet, so the
        // reads below see the shipped defaults on first start.
        saveDefaultConfig();
        maxVillagersEnabled = getConfig().getBoolean("villagers.max.enabled");
        maxVillagers = getConfig().getInt("villagers.max.max");
        // Counts only the direct children of villagers.uuids. For example, three registered UUIDs
        // give 3, and with no section the counter stays at 0.
        if (getConfig().contains("villagers.uuids")) {
            villagerAmount = getConfig().getConfigurationSection("villagers.uuids").getKeys(false).size();
        }

        PluginManager pm = Bukkit.getServer().getPluginManager();
        // Without this registration none of the @EventHandler methods would receive events.
        pm.registerEvents(this, this);

        Metrics metrics = null;
        // An IOException from creating or starting Metrics is caught and ignored, so plugin
        // startup continues either way.
        try {
            metrics = new Metrics(this);
            metrics.start();
        } catch (IOException e) {
        }
    }


    Plugin plugin;

}
