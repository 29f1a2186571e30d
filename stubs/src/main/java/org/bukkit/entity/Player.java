// Stand-in for Bukkit's Player: only what the plugin calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends LivingEntity, CommandSender {
    String getDisplayName();

    boolean performCommand(String command);
}
