/*
 * Starts and stops the server's services from shared static state. start runs in a fixed order:
 * database, encryption, the TCP listener on the configured port, a background registration-check
 * thread, server-start push notifications, and log reading last. stop clears the running flag,
 * then shuts down the socket, the registration checker and the log reader. The logger falls back
 * to the global logger when no plugin instance is set.
 */
package unnamed

import database.MineDB
import database.models.MineConnectSettings

import java.util.logging.Level
import java.util.logging.Logger

import kotlin.concurrent.thread

import tcp.TCPSocketManager
import tcp.messageDecider.ExternMessageHandleDecider

import utility.EncryptionManager
import utility.LogReader
import utility.PushNotificationManager
import utility.RegistrationChecker

class MineConnectServer {


    companion object {

        /**
         * This is evaluated once, on first access to the companion, so the plugin's shared
         * instance must already be set for its logger to be used.
         */
        val logger: Logger = MineConnectServerPlugin.shared?.logger ?: Logger.getGlobal()

        var publicSocket: TCPSocketManager? = null

        val externalVersion: ByteArray = byteArrayOf(0, 0, 5)
        var isRunning = true

        @JvmStatic
        fun main(args: Array<String>) {
            // Launch the server and its services
            start()
        }

        fun start() {
            logger.log(Level.INFO, "Connecting to database")
            MineDB.init()
            logger.log(Level.INFO, "Setting up encryption")
            EncryptionManager.setup()
            logger.log(Level.INFO, "Starting connection service")
            logger.log(Level.INFO, "Version ${externalVersion[0]}.${externalVersion[1]}.${externalVersion[2]}")
            publicSocket = TCPSocketManager(
                    MineConnectSettings.port, externalVersion, ExternMessageHandleDecider(externalVersion), false
            )
            publicSocket?.start()
            DebugPrinter.print("Starting service for Mojang-Auth tokens")
            // Runs on its own thread so the checker's start call does not hold up the remaining
            // startup steps.
            thread(start = true) {
                RegistrationChecker().start()
            }

            DebugPrinter.print("Sending push notifications for server start")
            PushNotificationManager.sendServerStartPushNotifications()
            logger.log(Level.INFO, "Started MineConnectServer")
            LogReader.startReading()
        }

        fun stop() {
            isRunning = false
            logger.log(Level.INFO, "Stopping Server")
            publicSocket?.stop()
            RegistrationChecker.setRunning(false)
            LogReader.stopReading()
        }

    }
}
