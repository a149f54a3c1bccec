/*
 * Turns server start, server stop and private messages into notifications and sends them all
 * through send, which checks the configured address, builds the body and posts it.
 */
package utility

import com.google.gson.Gson
import database.models.User
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.logging.Level
import kotlin.concurrent.thread
import org.jetbrains.exposed.sql.transactions.transaction
import unnamed.MineConnectServer

/**
 * Posts notifications as JSON (usernames, title, message) to the push service at the address in the
 * system property mineconnect.push.url. Each is sent on its own thread, so that a push service that
 * does not answer holds up nothing.
 */
object PushNotificationManager {
    private const val TIMEOUT_MILLIS = 5000

    fun sendServerStartPushNotifications() {
        sendToAllUsers("Server started", "The Minecraft server is online.")
    }

    fun sendServerStopPushNotifications() {
        sendToAllUsers("Server stopped", "The Minecraft server is offline.")
    }

    fun sendPrivateMessagePushNotification(usernameFrom: String, usernameTo: String, message: String) {
        send(listOf(usernameTo), "Message from $usernameFrom", message)
    }

    private fun sendToAllUsers(title: String, message: String) {
        // Every registered user, whether online in the app or not, is notified.
        send(transaction { User.all().map { it.username } }, title, message)
    }

    private fun send(usernames: List<String>, title: String, message: String) {
        val url = System.getProperty("mineconnect.push.url") ?: run {
            MineConnectServer.logger.log(Level.INFO, "No push service set (mineconnect.push.url), so \"$title\" is not sent")
            return
        }
        // An empty list sends no request, for example when no user is registered yet.
        if (usernames.isEmpty()) return
        // Built before the thread starts, so the thread only does the network work.
        val body = Gson().toJson(mapOf("usernames" to usernames, "title" to title, "message" to message)).toByteArray()
        thread {
            try {
                (URL(url).openConnection() as HttpURLConnection).run {
                    // Connecting and reading are each capped at 5 seconds.
                    connectTimeout = TIMEOUT_MILLIS
                    readTimeout = TIMEOUT_MILLIS
                    requestMethod = "POST"
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    outputStream.use { it.write(body) }
                    // Reading responseCode waits for the service's answer; any code outside 2xx,
                    // such as 404, is logged.
                    if (responseCode !in 200..299) {
                        MineConnectServer.logger.log(Level.WARNING, "Push service answered $responseCode to \"$title\"")
                    }
                }
            } catch (e: IOException) {
                // A malformed address is an IOException too, so it is logged here rather than
                // thrown.
                MineConnectServer.logger.log(Level.WARNING, "Push service not reached for \"$title\": ${e.message}")
            }
        }
    }
}
