/*
 * Maps the database_version table, whose version column is read and written through the
 * DatabaseVersions entity; the id column comes from IntIdTable.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass
import org.jetbrains.exposed.dao.IntIdTable

object DatabaseVersionTable : IntIdTable("database_version") {
    val version = integer("version")
}

// One row: the version the database was migrated to
class DatabaseVersions(id: EntityID<Int>) : IntEntity(id) {
    companion object : IntEntityClass<DatabaseVersions>(DatabaseVersionTable)

    var version by DatabaseVersionTable.version
}
