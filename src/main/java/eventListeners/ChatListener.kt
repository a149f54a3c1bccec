/*
 * Forwards each player chat message to ServerCommunication as a global message with the sender's
 * name, listening at MONITOR priority after other handlers.
 */
package eventListeners

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerChatEvent
import galtaVik.ServerCommunication

class ChatListener : Listener {
    @EventHandler(priority = EventPriority.MONITOR)
    fun wroteMessage(event: AsyncPlayerChatEvent) {
        val player = event.player.name
        // Skips forwarding when the event carries no message.
        val message = event.message ?: return
        
        ServerCommunication.addGlobalMessage(player, message)
    }
}
