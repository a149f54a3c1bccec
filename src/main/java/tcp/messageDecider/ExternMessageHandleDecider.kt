/*
 * Dispatches each frame read by TCPConnection.run to one branch of handle, which checks sign in
 * and operator rights before acting. Results go back through answer and send, which queue an
 * encrypted frame on the one connection given.
 */
package tcp.messageDecider

import com.google.gson.JsonObject
import database.models.Users
import galtaVik.PluginCommunication
import galtaVik.ServerCommunication
import org.bukkit.Bukkit
import org.jetbrains.exposed.sql.transactions.transaction
import tcp.TCPConnection
import tcp.opCode.ExternalOpCode
import tcp.opCode.ExternalOpCode.In
import tcp.protocols.TCPMessageHandlerBuilder
import tcp.protocols.TCPMessageWriter
import tcp.tcpMessageReader.NullReader
import tcp.tcpMessageWriter.JsonMessageWriter
import tcp.tcpMessageWriter.administration.ConsoleLineWriter
import unnamed.MineConnectServer
import utility.LogReader

/**
 * Carries out each request from the app by its opcode. Only sign in is taken before sign in, and only
 * operators may run commands and read the console. version goes back with each sign-in answer.
 */
class ExternMessageHandleDecider(private val version: ByteArray) {

    fun handle(connection: TCPConnection, opCode: Int, request: JsonObject) {
        val username = connection.username
        val operatorOnly = opCode == In.EXECUTE_COMMAND.code || opCode == In.CONSOLE.code
        // Branch order is the access check: sign in is tried first, any other request from an
        // unsigned connection is refused, and the operator check comes before the command and
        // console branches. An opcode with no branch, such as PUBLIC_KEY after the handshake, gets
        // no answer, and neither do chat messages.
        when {
            opCode == In.SIGN_IN.code -> signIn(connection, request["username"].asString, request["code"].asString)
            username == null -> answer(connection, false, "Sign in first.")
            operatorOnly && Bukkit.getServer().operators.none { it.name == username } -> answer(connection, false, "Only operators may do this.")
            opCode == In.GLOBAL_MESSAGE.code -> {
                // A missing field makes asString throw, and TCPConnection.run then closes the
                // connection.
                val message = request["message"].asString
                PluginCommunication.writeToGlobalChat(message, username)
                ServerCommunication.addGlobalMessage(username, message)
            }
            opCode == In.PRIVATE_MESSAGE.code -> {
                val to = request["to"].asString
                val message = request["message"].asString
                PluginCommunication.writePrivateChat(message, to, username)
                // A push notification goes out only when the recipient is not online in the game.
                ServerCommunication.writePrivateChat(message, username, to, !PluginCommunication.isPlayerOnline(to))
            }
            opCode == In.EXECUTE_COMMAND.code -> answer(connection, PluginCommunication.executeCommand(request["command"].asString), "")
            opCode == In.CONSOLE.code -> {
                LogReader.last(request["maxLines"].asInt, request["offset"].asInt).forEach {
                    // Each line goes out as its own CONSOLE_LINE frame.
                    send(connection, ConsoleLineWriter(it))
                }
            }
        }
    }

    private fun signIn(connection: TCPConnection, username: String, code: String) {
        val user = Users.getUserBy(username)
        // A code cleared by RegistrationChecker is null and never matches; every refusal also
        // closes the connection.
        if (PluginCommunication.isPlayerBlacklisted(username) || !PluginCommunication.isPlayerWhiteListConform(username)
                || user == null || user.code != code) {
            answer(connection, false, "Sign in refused.", true)
            return
        }
        // The code itself stays, so it signs in again on later connections.
        transaction {
            user.codeIssuedAt = null
            user.isOnline = true
        }
        connection.username = username
        answer(connection, true, "Signed in as $username.")
    }

    private fun answer(connection: TCPConnection, success: Boolean, message: String, closesConnection: Boolean = false) {
        val content = mapOf("success" to success, "message" to message, "version" to version)
        send(connection, JsonMessageWriter(ExternalOpCode.Out.ANSWER.code, content, closesConnection))
    }

    private fun send(connection: TCPConnection, writer: TCPMessageWriter) {
        // Passing the connection sends to it alone, whatever its username.
        MineConnectServer.publicSocket?.enqueue(TCPMessageHandlerBuilder(writer, NullReader(), true), null, connection)
    }
}
