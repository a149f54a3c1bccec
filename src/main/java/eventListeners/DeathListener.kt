/*
 * Reports each player death to ServerCommunication with the event's name, the death message (or a
 * placeholder when null) and the dead player's name.
 */
package eventListeners

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.PlayerDeathEvent
import galtaVik.ServerCommunication

class DeathListener : Listener {
    @EventHandler(priority = EventPriority.MONITOR)
    fun playerDied(event: PlayerDeathEvent) {
        ServerCommunication.addDeathEvent(
            event.eventName,
            event.deathMessage ?: "unknown death message",
            event.entity.name
        )
    }
}
