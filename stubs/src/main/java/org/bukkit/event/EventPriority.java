// Stand-in of the Bukkit API's EventPriority, with the one priority this project uses.
package org.bukkit.event;

public enum EventPriority {
    MONITOR
}
