package commands

import org.bukkit.command.TabCompleter

// The name plugin.yml lists the command under, and its tab completion
interface MineConnectCommand : TabCompleter {
    val NAME: String
}
