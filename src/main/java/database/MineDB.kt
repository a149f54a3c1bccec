package database

import database.models.Chats
import database.models.DatabaseVersionTable
import database.models.EventTypeTable
import database.models.Events
import database.models.MineConnectSettings
import database.models.Users
import java.io.File
import java.sql.Connection
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SchemaUtils
import org.jetbrains.exposed.sql.transactions.TransactionManager
import org.jetbrains.exposed.sql.transactions.transaction

object MineDB {
    private val file = File("plugins/MineConnect/mineconnect.db")

    // Creates the tables that are missing; the columns of an existing table are the migrations' work.
    fun init() {
        file.parentFile.mkdirs()
        val database = Database.connect("jdbc:sqlite:${file.path}", "org.sqlite.JDBC")
        // SQLite takes no other isolation level.
        TransactionManager.manager.defaultIsolationLevel = Connection.TRANSACTION_SERIALIZABLE
        transaction {
            SchemaUtils.create(DatabaseVersionTable, EventTypeTable, MineConnectSettings, Users, Chats, Events)
        }
        MigrationManager(database).migrateIfNecessary()
    }
}
