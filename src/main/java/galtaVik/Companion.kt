/*
 * Sends MineConnect chat text, notices and console commands to the Minecraft server, and answers
 * whether a name may log in. It reaches the server through MineConnectServerPlugin.shared. When
 * that plugin or its server is null, the chat methods do nothing, the ban check returns false and
 * the whitelist check returns true. Command execution is handed to PluginCommunication, which runs
 * it on the server's main thread.
 */
package galtaVik

import java.util.logging.Level
import unnamed.DebugPrinter
import unnamed.MineConnectServer
import unnamed.MineConnectServerPlugin
import utility.MCChatColorManager
import utility.replaceEmojiWithAscii

class Companion private constructor() {

    fun writeToGlobalChat(message: String, fromPlayer: String) {
        // Unlike the PluginCommunication version, a space is put between the sender prefix and the
        // converted message text.
        MineConnectServerPlugin.shared?.server?.broadcastMessage(MCChatColorManager.chatMessagePrefix(fromPlayer) + " " + replaceEmojiWithAscii(message))
    }

    fun writePrivateChat(message: String, toPlayerName: String, fromPlayerName: String) {
        DebugPrinter.print("Sending private message to minecraft for player: $toPlayerName")
        // Picks the first online player whose name matches exactly; if nobody matches, nothing is
        // sent.
        val player = MineConnectServerPlugin.shared?.server?.onlinePlayers?.filter{ it.name == toPlayerName }?.firstOrNull()
        player?.sendMessage(MCChatColorManager.privateChatMessagePrefix(fromPlayerName) + " " + replaceEmojiWithAscii(message))
    }

    fun writeMineConnectMessage(message: String) {
        MineConnectServerPlugin.shared?.server?.broadcastMessage(MCChatColorManager.mineConnectPrefix + " " + message)
    }

    /**
     * The name "app_clips" passes unconditionally here, and when the server has no whitelist
     * enabled every name passes.
     */
    fun isPlayerWhiteListConform(name: String): Boolean {
        if (name == "app_clips") {
            return true
        }
        if (MineConnectServerPlugin.shared?.server?.hasWhitelist() == true) {
            val filteredPlayers = MineConnectServerPlugin.shared?.server?.whitelistedPlayers?.filter { it.name == name }
            if ((filteredPlayers?.size ?: 0) >= 1) {
                return true
            } else {
                MineConnectServer.logger.log(Level.WARNING,"$name tried to log in into MineConnect. He/She/It is not on the whitelist.")
                return false
            }
        }
        return true;
    }

    fun isPlayerBlacklisted(name: String): Boolean {
        val filterdBannedPlayers = MineConnectServerPlugin.shared?.server?.bannedPlayers?.filter { it.name == name }
        if (filterdBannedPlayers?.isNotEmpty() == true) {
            MineConnectServer.logger.log(Level.WARNING,"$name tried to log in into MineConnect. He/She/It is blacklisted.")
            return true
        }
        return false
    }

    fun executeCommand(command: String): Boolean = PluginCommunication.executeCommand(command)

}
