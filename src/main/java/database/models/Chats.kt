/*
 * Stores each chat message, global or private, with its sender and its time in milliseconds.
 */
package database.models

import org.jetbrains.exposed.dao.IntIdTable

object Chats : IntIdTable("mineconnect_chat") {
    val usernameFrom = varchar("username_from", 50)
    // Null for the global chat
    val usernameTo = varchar("username_to", 50).nullable()
    val message = text("message")
    val time = long("time")
}
