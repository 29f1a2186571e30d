// Stand-in for Bukkit's EntityType: the kinds of entity the plugin meets.
package org.bukkit.entity;

public enum EntityType {
    VILLAGER, PLAYER
}
