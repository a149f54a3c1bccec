package eventListeners

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerCommandPreprocessEvent

class PlayerCommandListener : Listener {
    @EventHandler(priority = EventPriority.MONITOR)
    fun wroteCommand(event: PlayerCommandPreprocessEvent){
        val player = event.player.name
        val message = event.message
        
        // At most three parts, e.g. "/msg bob hi there" gives "/msg", "bob", "hi there".
        val args = message.split(" ", limit = 3)
    }
}
