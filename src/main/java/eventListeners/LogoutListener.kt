/*
 * On each player quit, builds a "<name> left the game" text and passes it with the event name and
 * username to ServerCommunication as a logout event.
 */
package eventListeners

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent
import galtaVik.ServerCommunication

class LogoutListener : Listener {
    @EventHandler(priority = EventPriority.MONITOR)
    fun logout(event: PlayerQuitEvent) {
            val username = event.player.name
            val message = "$username left the game"
            ServerCommunication.addLogoutEvent(event.eventName, message, username)
    }
}
