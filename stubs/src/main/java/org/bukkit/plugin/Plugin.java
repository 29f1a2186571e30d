// Stand-in for Bukkit's Plugin: a plugin that the server has loaded.
package org.bukkit.plugin;

public interface Plugin {
}
