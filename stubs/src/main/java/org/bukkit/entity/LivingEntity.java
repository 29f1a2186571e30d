// Stand-in for Bukkit's LivingEntity: only what the plugin calls.
package org.bukkit.entity;

import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Entity {
    boolean addPotionEffect(PotionEffect effect, boolean force);

    void setCustomName(String name);

    void setCustomNameVisible(boolean flag);
}
