/*
 * Records chats and game events in the database and pushes each one to the app connections through
 * one private send, which wraps a JSON writer that expects no answer. Each record is stored in its
 * own transaction first and sent after, so it is kept even when no socket is running. Sign-in
 * codes are issued here too, and the user row is created on first use.
 */
package galtaVik

import database.models.Chats
import database.models.EventTypeTable
import database.models.EventTypes
import database.models.Events
import database.models.User
import database.models.Users
import java.security.SecureRandom
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.transactions.transaction
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandlerBuilder
import tcp.tcpMessageReader.NullReader
import tcp.tcpMessageWriter.JsonMessageWriter
import unnamed.MineConnectServer
import utility.PushNotificationManager

class ServerCommunication {

    companion object {

        private val random = SecureRandom()

        fun setAuthTokenForUser(name: String): String {
            // Six digits with leading zeros: nextInt gives 0 to 999999, so 4711 becomes "004711".
            val code = "%06d".format(random.nextInt(1_000_000))
            transaction {
                // A name not yet in Users gets a new row, so registering twice keeps one row with
                // the latest code.
                val user = Users.getUserBy(name) ?: User.new { username = name }
                user.code = code
                user.codeIssuedAt = System.currentTimeMillis()
            }
            return code
        }

        fun addGlobalMessage(username: String, message: String) {
            addChat(message, username, null)
        }

        fun writePrivateChat(message: String, usernameFrom: String, usernameTo: String, shouldSendPushMessage: Boolean) {
            addChat(message, usernameFrom, usernameTo)
            if (shouldSendPushMessage) {
                PushNotificationManager.sendPrivateMessagePushNotification(usernameFrom, usernameTo, message)
            }
        }

        fun addLoginEvent(eventName: String, message: String, username: String) = addEvent(eventName, message, username)

        fun addLogoutEvent(eventName: String, message: String, username: String) = addEvent(eventName, message, username)

        fun addDeathEvent(eventName: String, message: String, username: String) = addEvent(eventName, message, username)

        // A chat with no usernameTo is global and goes to every signed-in connection.
        private fun addChat(message: String, usernameFrom: String, usernameTo: String?) {
            // Taken once, outside the transaction, so the stored row and the sent message carry
            // the same time.
            val time = System.currentTimeMillis()
            transaction {
                Chats.insert {
                    it[Chats.usernameFrom] = usernameFrom
                    it[Chats.usernameTo] = usernameTo
                    it[Chats.message] = message
                    it[Chats.time] = time
                }
            }
            val opCode = if (usernameTo == null) ExternalOpCode.Out.GLOBAL_MESSAGE else ExternalOpCode.Out.PRIVATE_MESSAGE
            // usernameTo also picks the receivers: a private message reaches only connections
            // signed in as usernameTo, and null reaches every signed-in one.
            send(opCode, mapOf("from" to usernameFrom, "to" to usernameTo, "message" to message, "time" to time), usernameTo)
        }

        private fun addEvent(eventName: String, message: String, username: String) {
            val time = System.currentTimeMillis()
            transaction {
                Events.insert {
                    // first() throws when no type row has this name, which ends the transaction
                    // before the row is inserted.
                    it[type] = EventTypes.find { EventTypeTable.name eq eventName }.first().id
                    it[Events.message] = message
                    it[Events.username] = username
                    it[Events.time] = time
                }
            }
            send(ExternalOpCode.Out.EVENT, mapOf("type" to eventName, "message" to message, "username" to username, "time" to time), null)
        }

        private fun send(opCode: ExternalOpCode.Out, content: Any, username: String?) {
            val handler = TCPMessageHandlerBuilder(JsonMessageWriter(opCode.code, content), NullReader(), true)
            // With no public socket the record is only stored.
            MineConnectServer.publicSocket?.enqueue(handler, username, null)
        }
    }
}
