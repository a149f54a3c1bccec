// Stand-in of the Bukkit API's PlayerDeathEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's, it extends Event directly, not EntityDeathEvent, and carries no drops.
 */
public class PlayerDeathEvent extends Event {
    private final Player entity;
    private final String deathMessage;

    public PlayerDeathEvent(Player entity, String deathMessage) { this.entity = entity; this.deathMessage = deathMessage; }

    public Player getEntity() { return entity; }

    public String getDeathMessage() { return deathMessage; }
}
