// Stand-in for the plugin-statistics client: its stats server can't be reached from here, so it sends nothing.
package me.cylaza.commandmobs;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {
    public Metrics(Plugin plugin) throws IOException {
    }

    public void start() {
    }
}
