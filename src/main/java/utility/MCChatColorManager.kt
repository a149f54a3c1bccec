/*
 * Builds the colored prefixes for this plugin's chat and status messages, using a fixed green hex
 * color or bold red for errors, with a reset code before the text that follows.
 */
package utility

import net.md_5.bungee.api.ChatColor

object MCChatColorManager {
    const val mcGreenCode = "#44ac34"
    val mineConnectPrefix = ChatColor.of(mcGreenCode).toString() + "MineConnect:${ChatColor.RESET} "
    val mineConnectErrorPrefix = "${ChatColor.RED}${ChatColor.BOLD}MineConnect:${ChatColor.RESET} "

    /**
     * Example: the user name "Ann" gives a green "[MineConnect]" followed by "<Ann>: ".
     */
    fun chatMessagePrefix(username: String): String {
        return ChatColor.of(mcGreenCode).toString() + "[MineConnect]${ChatColor.RESET}<$username>: "
    }

    fun privateChatMessagePrefix(username: String): String {
        return ChatColor.of(mcGreenCode).toString() + "[MineConnect | Private]${ChatColor.RESET}<$username>: "
    }
}
