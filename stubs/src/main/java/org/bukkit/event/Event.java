// Stand-in for Bukkit's Event: something that happens on the server, handed to the listeners.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
