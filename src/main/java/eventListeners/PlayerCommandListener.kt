package eventListeners

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import galtaVik.PluginCommunication
import galtaVik.ServerCommunication

class PlayerCommandListener : Listener {
    @EventHandler(priority = EventPriority.MONITOR)
    fun wroteCommand(event: PlayerCommandPreprocessEvent){
        val player = event.player.name
        val message = event.message
        
        // At most three parts, e.g. "/msg bob hi there" gives "/msg", "bob", "hi there".
        val args = message.split(" ", limit = 3)
        // A push is requested only when the recipient is not online in game, as /tell does.
        if (args.size == 3 && args[0].equals("/msg", ignoreCase = true)) {
            ServerCommunication.writePrivateChat(args[2], player, args[1], !PluginCommunication.isPlayerOnline(args[1]))
        }
    }
}
