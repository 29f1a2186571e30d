// Stand-in for Bukkit's PotionEffectType: the effect types the plugin uses.
package org.bukkit.potion;

public class PotionEffectType {
    public static final PotionEffectType SLOW = new PotionEffectType("SLOW");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
