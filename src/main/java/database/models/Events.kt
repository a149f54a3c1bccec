/*
 * Stores each game event with its type row, message, player and millisecond time.
 */
package database.models

import org.jetbrains.exposed.dao.IntIdTable

object Events : IntIdTable("mineconnect_event") {
    val type = reference("type", EventTypeTable)
    val message = text("message")
    val username = varchar("username", 50)
    val time = long("time")
}
