// Stand-in for Bukkit's Command: a command that a plugin declares.
package org.bukkit.command;

public abstract class Command {
}
