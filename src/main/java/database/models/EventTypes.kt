/*
 * Maps the table of event type names; Events rows point to it by id, so a name must be stored here
 * before events of that type.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass
import org.jetbrains.exposed.dao.IntIdTable

object EventTypeTable : IntIdTable("mineconnect_event_type") {
    val name = varchar("name", 50)
}

// Named after the Bukkit event, such as PlayerDeathEvent
class EventTypes(id: EntityID<Int>) : IntEntity(id) {
    companion object : IntEntityClass<EventTypes>(EventTypeTable)

    var name by EventTypeTable.name
}
