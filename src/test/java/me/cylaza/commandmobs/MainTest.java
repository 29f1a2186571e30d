package me.cylaza.commandmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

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
        server.load(new File("target/classes"));
        alice = server.join("alice", "*");
    }

    FileConfiguration config() throws IOException {
        FileConfiguration config = new FileConfiguration();
        config.load(new File(plugins, "CommandMobs/config.yml"));
        return config;
    }

    static String told(StandInPlayer player) {
        return player.messages.get(player.messages.size() - 1);
    }

    //Alice spawns and registers villager 2; gives its config path
    String register() throws Exception {
        alice.performCommand("cmdmobs spawn");
        alice.performCommand("cmdmobs register");
        alice.click(2);
        return "villagers.uuids." + server.world.get(2).getUniqueId();
    }

    @Test
    void registersTheClickedVillager() throws Exception {
        String path = register();
        StandInEntity villager = server.world.get(2);
        assertEquals("§bCommandMobs", villager.customName);
        assertTrue(villager.customNameVisible);
        assertTrue(villager.effects.toString().contains("SLOW"));
        FileConfiguration config = config();
        assertEquals("alice", config.getString(path + ".registrar"));
        assertEquals("me created a commandmob!", config.getString(path + ".commands.cmd"));
        assertFalse(config.getBoolean(path + ".killable"));
        assertTrue(config.contains(path + ".killable"));
    }
}
