// Stand-in for Bukkit's World: only what the plugin calls.
package org.bukkit;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public interface World {
    LivingEntity spawnCreature(Location location, EntityType type);
}
