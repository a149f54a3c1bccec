/*
 * Implements the tell command. It looks up the sender and the recipient in Users, builds the
 * message from the remaining arguments and passes it to ServerCommunication, with push
 * notification turned off when the recipient sees it in game. Tab completion searches Users using
 * the first argument.
 */
package commands

import database.models.User
import database.models.Users
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import galtaVik.ServerCommunication
import unnamed.MineConnectServerPlugin
import utility.MCChatColorManager

/**
 * Sends a private message from a Minecraft sender to a user.
 * If the receiving player is online, the message is also shown in game and no push notification is requested.
 */
object SendMessageCommand : MineConnectCommand {
    override val NAME: String
        get() = "tell"

    private fun autoComplete(args: Array<String>): List<String> {
        var returnValue = mutableListOf<String>()
        // Only the first argument, the recipient name, is completed; every later argument gets an
        // empty list.
        if (args.size == 1) {
            returnValue = Users.search(args[0])
        }

        return returnValue
    }

    fun handle(command: Command, options: Array<String>, player: Player?): Boolean {
        // A missing recipient name or a null player ends the command with false before any
        // database lookup.
        val playerToName = options.firstOrNull() ?: return false
        val playerFrom = player ?: return false
        val databaseUserTo = Users.getUserBy(playerToName) ?: run {
            player.sendMessage(MCChatColorManager.mineConnectPrefix + "Could not find player with name: $playerToName")
            return false
        }
        val databaseUserFrom = Users.getUserBy(playerFrom.name) ?: run {
            player.sendMessage("MineConnect-Error: Could not load your database entry.")
            return false
        }
        // Blanking the name in the caller's array removes it from the joined text, and trim drops
        // the leading space: ["Alex","hi","there"] becomes "hi there".
        options[0] = ""
        val message = options.joinToString(" ").trim()

        // If the shared plugin or its server is null, this block is skipped: nothing is written or
        // confirmed, but true is still returned.
        MineConnectServerPlugin.shared?.server?.onlinePlayers?.let { players ->
            val filteredPlayers = players.filter { player ->
                player.name == databaseUserTo.username
            }
            var shouldSendPushNotification = true

            // The match is an exact, case-sensitive name comparison, and only the first match gets
            // the in-game message.
            if (filteredPlayers.isNotEmpty()) {
                shouldSendPushNotification = false
                filteredPlayers.firstOrNull()?.sendMessage(
                    MCChatColorManager.privateChatMessagePrefix(databaseUserFrom.username) + message
                )
            }

            ServerCommunication.writePrivateChat(
                message = message,
                usernameFrom = databaseUserFrom.username,
                usernameTo = databaseUserTo.username,
                shouldSendPushMessage = shouldSendPushNotification
            )
            player.sendMessage(MCChatColorManager.mineConnectPrefix + "You sent to $playerToName: $message")
        }

        return true
    }

    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<String>): List<String> {
        return autoComplete(args)
    }
}
