/*
 * Handles the registerMe command. It asks ServerCommunication for a code tied to the player's
 * name, then sends that code to the player in chat together with the port stored in
 * MineConnectSettings.
 */
package commands

import database.models.MineConnectSettings
import java.util.logging.Level
import net.md_5.bungee.api.ChatColor
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import galtaVik.ServerCommunication
import unnamed.MineConnectServer
import utility.MCChatColorManager

object RegisterNewUserCommand :
    MineConnectCommand {
    override val NAME: String
        get() = "registerMe"

    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<String>): List<String> {
        return mutableListOf()
    }

    fun handle(command: Command, options: Array<String>, player: Player?): Boolean {
        // With no player there is no name to attach a code to. A warning is logged and true is
        // returned, so the command still counts as handled.
        player ?: run {
            MineConnectServer.logger.log(Level.WARNING, "MineConnect AuthError: No player found")
            return true
        }
        val code = ServerCommunication.setAuthTokenForUser(player.name)
        player.sendMessage(MCChatColorManager.mineConnectPrefix + "Your code is ${ChatColor.RED}$code${ChatColor.RESET}.\n\nOpen the MineConnect app and sign in with your username and the code. The port is ${MineConnectSettings.port}.")
        return true
    }
}
