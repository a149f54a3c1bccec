/*
 * Bukkit plugin entry point that wires server events and commands into the MineConnect server.
 * onEnable sets the shared instance first, registers the event listeners, starts the server, then
 * marks every user offline. onDisable sends stop notifications, marks users offline, stops the
 * server, records a logout event for each online player and stops log reading. Tab completion and
 * command execution are routed to the command objects and the command handler.
 */
package unnamed

import commands.MCCommandHandler
import commands.MineConnectCommand
import commands.RegisterNewUserCommand
import commands.SendMessageCommand
import commands.SetPortCommand

import database.models.Users

import eventListeners.ChatListener
import eventListeners.DeathListener
import eventListeners.LoginListener
import eventListeners.LogoutListener
import eventListeners.PlayerCommandListener

import java.util.logging.Level

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin

import galtaVik.ServerCommunication

import utility.LogReader
import utility.PushNotificationManager

class MineConnectServerPlugin : JavaPlugin() {

	companion object {
		var shared: MineConnectServerPlugin? = null

		var isShuttingDown = false
	}

	private val listeners: Array<Listener> = arrayOf(
			LoginListener(), DeathListener(), LogoutListener(), ChatListener(), PlayerCommandListener()
	)
	private val commands: Array<MineConnectCommand> = arrayOf(
			RegisterNewUserCommand, SendMessageCommand, SetPortCommand
	)

	override fun onEnable() {
		isShuttingDown = false
		// MineConnectServer.logger reads this value when its companion first initializes, so
		// assigning it later would leave the global logger in use.
		shared = this //IMPORTANT HAVE TO BE AT FIRST
		this.registerListeners()
		MineConnectServer.main(arrayOf(""))
		Users.setAllOffline()
	}

	override fun onDisable() {
		PushNotificationManager.sendServerStopPushNotifications()
		Users.setAllOffline()
		MineConnectServer.stop()
		server.onlinePlayers.forEach {
			val s = "${it.name} left the game"
			ServerCommunication.addLogoutEvent("PlayerQuitEvent", s, it.name)
		}
		MineConnectServer.logger.log(Level.INFO, "MineConnect-Logger: Disable plugin...")
		LogReader.stopReading()
		isShuttingDown = true
	}

	override fun onTabComplete(
			sender: CommandSender, command: Command, alias: String, args: Array<String>
	): MutableList<String>? {
		// first throws NoSuchElementException if no registered command has a matching name.
		return commands.first {
			it.NAME == command.name
		}.onTabComplete(sender, command, alias, args)
	}

	private fun registerListeners() {
		for (listener in this.listeners) {
			server.pluginManager.registerEvents(listener, this)
		}
	}

	override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>) : Boolean {
		// Senders that are not players, such as the console, are passed as null.
		return MCCommandHandler.handle(command, args, sender as? Player)
	}
}
