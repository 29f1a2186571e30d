// Stand-in for Bukkit's ConfigurationSection: a section of the config, as far as its keys.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
}
