/*
 * Drives the CommandMobs plugin end to end through a StandInServer, with each test starting from a
 * fresh server, an empty plugins folder and the operator alice. Players issue cmdmobs commands and
 * click or hit numbered world entities, and the tests then check chat messages, world entities and
 * the config.yml the plugin saved. register and select each wait for the player's next click on an
 * entity, which is why each helper clicks right after the command. register() and select() chain
 * in that order, because a villager must be registered before it can be selected.
 */
package me.cylaza.commandmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInEntity;
import standin.StandInPlayer;
import standin.StandInServer;

//Each job through the server stand-in, with the plugin loaded from target/classes as from a jar
class MainTest {
    @TempDir
    File plugins;
    StandInServer server;
    StandInPlayer alice;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(plugins);
        // target/classes holds plugin.yml and the compiled plugin; load reads them as it would a
        // jar, maps the declared commands to the plugin and calls onEnable.
        server.load(new File("target/classes"));
        // The "*" permission makes hasPermission true for every node, so alice passes each
        // permission check.
        alice = server.join("alice", "*");
    }

    /**
     * Reads the file afresh on each call, so a check sees only what the plugin last wrote with
     * saveConfig, not what it holds in memory.
     */
    FileConfiguration config() throws IOException {
        FileConfiguration config = new FileConfiguration();
        config.load(new File(plugins, "CommandMobs/config.yml"));
        return config;
    }

    /**
     * The newest message sent to the player; with no messages at all, get(-1) throws
     * IndexOutOfBoundsException.
     */
    static String told(StandInPlayer player) {
        return player.messages.get(player.messages.size() - 1);
    }

    //Alice spawns and registers villager 2; gives its config path
    String register() throws Exception {
        alice.performCommand("cmdmobs spawn");
        alice.performCommand("cmdmobs register");
        alice.click(2);
        // StandInEntity draws each UUID at random, so the path differs every run and has to be
        // built rather than written out.
        return "villagers.uuids." + server.world.get(2).getUniqueId();
    }

    //Alice registers villager 2 and selects it; gives its config path
    String select() throws Exception {
        String path = register();
        alice.performCommand("cmdmobs select");
        alice.click(2);
        return path;
    }

    @Test
    void helpMenuAndItsRefusals() {
        StandInPlayer bob = server.join("bob");
        alice.performCommand("cmdmobs");
        // The header is message 0 and the deselect line message 6, so adding or reordering help
        // lines moves these indexes.
        assertTrue(alice.messages.get(0).endsWith("Commands:"));
        assertTrue(alice.messages.get(6).contains("/cmdmobs deselect "));
        alice.performCommand("cmdmobs deselect");
        assertTrue(told(alice).endsWith("You have to select a villager in order to be able to deselect it!"));
        // bob joined with no permissions, so even the bare help command is refused.
        bob.performCommand("cmdmobs");
        assertTrue(told(bob).endsWith("You do not have permission!"));
        // An unknown subcommand gets the invalid-arguments reply rather than the help menu.
        alice.performCommand("cmdmobs fly");
        assertTrue(told(alice).endsWith("Invalid arguments!"));
        // The console sender passes every permission check; only onCommand's true result is
        // checked here.
        assertTrue(server.dispatchCommand(server.getConsoleSender(), "cmdmobs"));
    }

    @Test
    void spawnsAVillagerAtThePlayer() {
        alice.performCommand("cmdmobs spawn");
        StandInEntity villager = server.world.get(2);
        assertEquals("VILLAGER", villager.getType().name());
        // Locations are compared by toString because Location defines no equals.
        assertEquals(alice.getLocation().toString(), villager.getLocation().toString());
    }

    @Test
    void registersTheClickedVillagerOnly() throws Exception {
        String path = register();
        String uuid = server.world.get(2).getUniqueId().toString();
        StandInEntity villager = server.world.get(2);
        assertEquals("§bCommandMobs", villager.customName);
        assertTrue(villager.customNameVisible);
        // effects is checked through its toString, which names each effect type, so this asserts
        // that some SLOW effect was added but not its duration or amplifier.
        assertTrue(villager.effects.toString().contains("SLOW"));
        FileConfiguration config = config();
        assertEquals("alice", config.getString(path + ".registrar"));
        assertEquals("me created a commandmob!", config.getString(path + ".commands.cmd"));
        // contains and getBoolean together tell a stored false from a missing key, since
        // getBoolean gives false for both.
        assertTrue(config.contains(path + ".killable"));
        assertFalse(config.getBoolean(path + ".killable"));
        assertEquals("cmdmobs." + uuid, config.getString(path + ".permission"));
        // getString turns a stored number into text, so this passes whether the id was saved as 0
        // or "0".
        assertEquals("0", config.getString(path + ".id"));
        assertEquals("cmdmobs.console." + uuid, config.getString(path + ".commands.console-perms"));
        assertEquals("cmdmobs.self." + uuid, config.getString(path + ".commands.self-perms"));
        assertEquals("&cYou do not have permission to use this villager!", config.getString(path + ".no-perm-msg"));

        server.join("bob");
        alice.performCommand("cmdmobs register");
        // Entity 3 is no villager, so the pending register is refused.
        alice.click(3);
        assertTrue(told(alice).endsWith("You can only register villagers!"));
    }

    @Test
    void registerRefusedOnceTheMaximumIsReached() throws Exception {
        // Replaces the plugin's config.yml with a limit of one villager; the reload then loads the
        // plugin again from this file.
        Files.write(new File(plugins, "CommandMobs/config.yml").toPath(), "villagers: {max: {enabled: true, max: 1}}".getBytes());
        server.reload();
        register();
        alice.performCommand("cmdmobs register");
        assertTrue(told(alice).contains("Too many villagers have been registered!"));
        // Checked again after a reload, which builds a new plugin instance, so the refusal cannot
        // rest on the old instance's fields.
        server.reload();
        alice.performCommand("cmdmobs register");
        assertTrue(told(alice).contains("Too many villagers have been registered!"));
    }

    @Test
    void cancelDropsAPendingRegisterOrSelect() throws Exception {
        register();
        alice.performCommand("cmdmobs spawn");
        alice.performCommand("cmdmobs register");
        // cancel must drop the pending register, so the later click on villager 3 leaves it out of
        // the config.
        alice.performCommand("cmdmobs cancel");
        alice.click(3);
        assertFalse(config().contains("villagers.uuids." + server.world.get(3).getUniqueId()));
        alice.performCommand("cmdmobs select");
        // Likewise, after select is cancelled, the click on villager 2 selects nothing and info
        // still asks for a selection.
        alice.performCommand("cmdmobs cancel");
        alice.click(2);
        alice.performCommand("cmdmobs info");
        assertTrue(told(alice).endsWith("You must select a villager first!"));
    }

    @Test
    void selectsOnlyARegisteredVillagerWithPermission() throws Exception {
        register();
        alice.performCommand("cmdmobs spawn");
        // bob holds cmdmobs.select but not villager 2's own cmdmobs.<uuid> node, so he may start a
        // select but not pick that villager.
        StandInPlayer bob = server.join("bob", "cmdmobs.select");
        bob.performCommand("cmdmobs select");
        bob.click(2);
        assertTrue(told(bob).endsWith("You do not have permission to select this villager!"));
        // Villager 3 was spawned but never registered, and entity 1 is expected to be no villager
        // at all.
        bob.click(3);
        assertTrue(told(bob).endsWith("This villager has not been registered!"));
        bob.click(1);
        assertTrue(told(bob).endsWith("This mob is not a villager!"));
        alice.performCommand("cmdmobs select");
        alice.click(2);
        assertTrue(told(alice).endsWith("You selected a villager with the UUID of §2" + server.world.get(2).getUniqueId()));
    }

    @Test
    void deselectDropsTheSelection() throws Exception {
        select();
        alice.performCommand("cmdmobs deselect");
        assertTrue(told(alice).endsWith("You deselected the villager!"));
        alice.performCommand("cmdmobs info");
        assertTrue(told(alice).endsWith("You must select a villager first!"));
    }

    @Test
    void infoShowsTheSelectedVillager() throws Exception {
        // Stripping the prefix from the path leaves the villager's UUID.
        String uuid = select().substring("villagers.uuids.".length());
        alice.performCommand("cmdmobs info");
        int end = alice.messages.size();
        // info ends with five lines, from registrar to ID, read back from the end of the messages;
        // a line added after them shifts these offsets.
        assertEquals("§6    Registrar: §ealice", alice.messages.get(end - 5));
        assertEquals("§6    Command: §eme created a commandmob!", alice.messages.get(end - 4));
        assertEquals("§6    Killable: §efalse", alice.messages.get(end - 3));
        assertEquals("§6    Permission: §ecmdmobs." + uuid, alice.messages.get(end - 2));
        assertEquals("§6    ID: §e0", told(alice));
    }

    @Test
    void setcmdSavesTheCommandWithSpaces() throws Exception {
        String path = select();
        // dispatchCommand splits the line on spaces, so underscores stand for spaces in the typed
        // command and the plugin is expected to save "say hi %p".
        alice.performCommand("cmdmobs setcmd say_hi_%p");
        assertEquals("say hi %p", config().getString(path + ".commands.cmd"));
    }

    @Test
    void renamesAVillagerRegisteredBeforeAReload() throws Exception {
        register();
        // Reloading between register and select checks that a registration made by the earlier
        // plugin instance still lets the new one select and rename the villager.
        server.reload();
        alice.performCommand("cmdmobs select");
        alice.click(2);
        // &a is expected to become §a and the underscores to become spaces in the name.
        alice.performCommand("cmdmobs rename &aBob_the_Trader");
        assertEquals("§aBob the Trader", server.world.get(2).customName);
    }

    @Test
    void killableTogglesBothWays() throws Exception {
        String path = select();
        // Toggled twice: the second toggle must store false rather than remove the key, which
        // contains checks.
        alice.performCommand("cmdmobs killable");
        assertTrue(config().getBoolean(path + ".killable"));
        alice.performCommand("cmdmobs killable");
        assertTrue(config().contains(path + ".killable"));
        assertFalse(config().getBoolean(path + ".killable"));
    }

    @Test
    void unregisterLeavesTheVillagerInTheWorld() throws Exception {
        String path = select();
        alice.performCommand("cmdmobs unregister");
        // The villager's whole section leaves the config, while the entity keeps its name tag in
        // the world.
        assertFalse(config().contains(path));
        assertEquals("§bCommandMobs", server.world.get(2).customName);
        // The unregister also dropped the selection, so a second unregister is refused.
        alice.performCommand("cmdmobs unregister");
        assertTrue(told(alice).endsWith("You must select a villager to unregister it!"));
    }

    @Test
    void removeTakesTheVillagerOutOfWorldAndConfig() throws Exception {
        String path = select();
        alice.performCommand("cmdmobs remove");
        // world.get(2) gives null once remove has taken the entity out of the world.
        assertNull(server.world.get(2));
        assertFalse(config().contains(path));
        // With the only villager removed, the next one registered gets id 0 again, so the id does
        // not come from a counter that only grows.
        alice.performCommand("cmdmobs spawn");
        alice.performCommand("cmdmobs register");
        alice.click(3);
        assertEquals("0", config().getString("villagers.uuids." + server.world.get(3).getUniqueId() + ".id"));
    }

    @Test
    void rightClickRunsTheVillagersCommandWithItsPermission() throws Exception {
        String uuid = select().substring("villagers.uuids.".length());
        // The c: prefix is expected to make the command run as the console, and %p to become the
        // name of the player who clicks.
        alice.performCommand("cmdmobs setcmd c:say_hi_%p");
        // bob holds only this villager's console permission.
        StandInPlayer bob = server.join("bob", "cmdmobs.console." + uuid);
        bob.click(2);
        // dispatched records every command line with its sender's name, so its last entry shows
        // who ran which command.
        assertEquals("CONSOLE issued server command: /say hi bob", server.dispatched.get(server.dispatched.size() - 1));
        alice.performCommand("cmdmobs setcmd me_waves");
        // Without c:, carol, who holds the self permission, runs the command as herself.
        StandInPlayer carol = server.join("carol", "cmdmobs.self." + uuid);
        carol.click(2);
        assertEquals("carol issued server command: /me waves", server.dispatched.get(server.dispatched.size() - 1));
        // dave holds neither permission, so he gets the villager's no-perm-msg, with &c turned
        // into §c.
        StandInPlayer dave = server.join("dave");
        dave.click(2);
        assertTrue(told(dave).endsWith("§cYou do not have permission to use this villager!"));
    }

    @Test
    void tradingIsBlockedWithRegisteredVillagersOnly() throws Exception {
        register();
        alice.performCommand("cmdmobs spawn");
        // bob is an op, so any difference between the two clicks comes from registration, not from
        // permissions.
        StandInPlayer bob = server.join("bob", "*");
        // click returns whether the interact event was cancelled, which blocks trading only for
        // the registered villager 2.
        assertTrue(bob.click(2));
        assertFalse(bob.click(3));
    }

    @Test
    void onlyAKillableVillagerDiesAndLeavesTheConfig() throws Exception {
        String path = select();
        StandInPlayer bob = server.join("bob");
        // hit returns true when the damage event was cancelled and the villager lives; once
        // killable, the death event runs and the villager leaves both the world and the config.
        assertTrue(bob.hit(2));
        alice.performCommand("cmdmobs killable");
        assertFalse(bob.hit(2));
        assertNull(server.world.get(2));
        assertFalse(config().contains(path));
    }
}
