/*
 * Sends an incoming command to one of three command objects by matching the command's name against
 * each object's NAME. The arguments and the optional player are passed on unchanged.
 */
package commands

import org.bukkit.command.Command
import org.bukkit.entity.Player

class MCCommandHandler {

    companion object {
        fun handle(command: Command, options: Array<String>, player: Player?): Boolean {
            // Names that match none of the three return false.
            return when (command.name) {
                SendMessageCommand.NAME -> {
                    SendMessageCommand.handle(command, options, player)
                }
                RegisterNewUserCommand.NAME -> {
                    RegisterNewUserCommand.handle(command, options, player)
                }
                SetPortCommand.NAME -> {
                    SetPortCommand.handle(command, options, player)
                }
                else -> false
            }
        }
    }
}
