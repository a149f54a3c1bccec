/*
 * On each player join, builds a "<name> joined the game" text and passes it with the event name
 * and username to ServerCommunication as a login event.
 */
package eventListeners

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import galtaVik.ServerCommunication

class LoginListener : Listener {
    @EventHandler(priority = EventPriority.MONITOR)
    fun login(event: PlayerJoinEvent) {
        val username = event.player.name
        val message = "$username joined the game"
        ServerCommunication.addLoginEvent(event.eventName, message, username)
    }
}
