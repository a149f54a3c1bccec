/*
 * Handles setPort. It parses the first argument as an integer, stores it as the PORT setting, then
 * stops and starts MineConnectServer, reporting each step to the player when there is one.
 */
package commands

import database.models.MineConnectSettingType
import database.models.MineConnectSettings
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import unnamed.MineConnectServer
import utility.MCChatColorManager

/**
 * Set the port of the MineConnect server.
 */
object SetPortCommand : MineConnectCommand {
    override val NAME: String
        get() = "setPort"

    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<String>): List<String> {
        return mutableListOf()
    }

    fun handle(command: Command, options: Array<String>, player: Player?): Boolean {
        // toIntOrNull gives null for a missing or non-numeric argument, so "abc" goes to the error
        // branch and returns false, while "25565" becomes 25565.
        val portToSet = options.firstOrNull()?.toIntOrNull()
        if (portToSet != null) {
            // The value is stored before stop and start. With a null player the messages are
            // skipped, but the change and the restart still happen.
            MineConnectSettings.setStringForType(MineConnectSettingType.PORT, portToSet.toString())
            player?.sendMessage(MCChatColorManager.mineConnectPrefix + "Port set to ${portToSet}")
            player?.sendMessage(MCChatColorManager.mineConnectPrefix + "Stopping connections")
            MineConnectServer.stop()
            player?.sendMessage(MCChatColorManager.mineConnectPrefix + "Restarting on port $portToSet")
            MineConnectServer.start()
            player?.sendMessage(MCChatColorManager.mineConnectPrefix + "Done")
            return true
        } else {
            player?.sendMessage(MCChatColorManager.mineConnectPrefix + "Invalid port. Could not set port.")
        }
        return false
    }
}
