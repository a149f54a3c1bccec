/*
 * Brings the database schema up to date by running ordered migration steps, then seeds default
 * event types and settings. migrateIfNecessary reads the stored version from DatabaseVersions, or
 * records a fresh database at the newest version. It then runs every migration function from that
 * version's index to the end of the list, saving the new version after each step. Finally it calls
 * setInitialValues. A function's index in migrationFunctions is the version it migrates from:
 * index n brings the database to version n+1.
 */
package database

import database.models.DatabaseVersions
import database.models.EventTypes
import database.models.MineConnectSetting
import database.models.MineConnectSettingType
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.transactions.TransactionManager
import org.jetbrains.exposed.sql.transactions.transaction
import unnamed.DebugPrinter
import unnamed.MineConnectServer
import java.util.logging.Level

//AFTER CHANGING THIS FILE, PLEASE CREATE A NEW MIGRATION FUNCTION!
/** IMPORTANT:
 * Call transaction { } when not wrapping migration in transaction! (outside of transactions (esp. changing tables))
 **/
class MigrationManager(val database: Database) {

    /**
     * Order matters and entries must only be appended. A database stored at version i runs the
     * entry at index i next, and adding an entry also raises minVersion.
     */
    private val migrationFunctions = listOf(
        ::mTo1,
        ::mTo2,
        ::mTo3,
        ::mTo4,
        ::mTo5,
        ::mTo6,
        ::mTo7
    )

    /**
     * Equals the number of migrations, currently 7. A new database is recorded at this version, so
     * none of the steps run for it.
     */
    val minVersion = migrationFunctions.size

    /**
     * Each row is inserted only when its id is missing. Calling this on every start therefore adds
     * only absent rows and never overwrites existing ones.
     */
    private fun setInitialValues() = transaction {
        //TODO LOOP / enum?

        if (EventTypes.findById(0) == null) {
            DebugPrinter.print("Adding PlayerDeathEvent")
            EventTypes.new(0) {
                this.name = "PlayerDeathEvent"
            }
        }
        if (EventTypes.findById(1) == null) {
            DebugPrinter.print("Adding PlayerJoinEvent")
            EventTypes.new(1) {
                this.name = "PlayerJoinEvent"
            }
        }
        if (EventTypes.findById(2) == null) {
            DebugPrinter.print("Adding PlayerQuitEvent")
            EventTypes.new(2) {
                this.name = "PlayerQuitEvent"
            }
        }
        if (EventTypes.findById(3) == null) {
            DebugPrinter.print("Adding ServerStartEvent")
            EventTypes.new(3) {
                this.name = "ServerStartEvent"
            }
        }
        if (EventTypes.findById(4) == null) {
            DebugPrinter.print("Adding ServerShutdownEvent")
            EventTypes.new(4) {
                this.name = "ServerShutdownEvent"
            }
        }

        /*
            Settings
        */
        if (MineConnectSetting.findById(MineConnectSettingType.IS_CHAT_JUST_FOR_MOJANG_VERIFIED.code) == null) {
            DebugPrinter.print("Adding ChatOnlyForMojangUsers")

            // Unlike the two settings below, only the name is assigned here.
            MineConnectSetting.new(MineConnectSettingType.IS_CHAT_JUST_FOR_MOJANG_VERIFIED.code) {
                name = "ChatOnlyForMojangUsers"
            }
        }
        if (MineConnectSetting.findById(MineConnectSettingType.IS_ALL_CLIPS_ALLOWED.code) == null) {
            DebugPrinter.print("Adding AppClipsEnabled")

            MineConnectSetting.new(MineConnectSettingType.IS_ALL_CLIPS_ALLOWED.code) {
                name = "AppClipsEnabled"
                isEnabled = true
                stringValue = null
            }
        }

        if (MineConnectSetting.findById(MineConnectSettingType.PORT.code) == null) {
            DebugPrinter.print("Adding Port")

            MineConnectSetting.new(MineConnectSettingType.PORT.code) {
                name = "Port"
                isEnabled = true
                // The port is kept as text in stringValue, not as a number.
                stringValue = "4711"
            }
        }
    }


    /*
        Function naming convention:
        Function name starts with m followed by (Migration) To followed by the destination version (underscore as hyphen)

        i.E. the first function is     mTo1(),    the second is mTo2(), mTo3() ...
     */


    private fun mTo1() {

    }


    private fun mTo2() {

    }

    private fun mTo3() {

    }

    private fun mTo4() {

    }

    private fun mTo5() {

    }

    private fun mTo6() {
        // Wrapped in its own transaction, because migrateIfNecessary calls the steps outside any
        // transaction.
        transaction {
            // Raw JDBC is used because the column change is made with plain SQL rather than
            // through the entity classes.
            val con = TransactionManager.current().connection
            val statement = con.createStatement()

            val s = "ALTER TABLE mineconnect_setting ADD value varchar(100) NULL;"

            statement.execute(s)
        }
    }

    private fun mTo7() {

    }


    ////////// Versioning system



    //Call this function to migrate your database from the migrationFunctions
    fun migrateIfNecessary() {
        MineConnectServer.logger.log(Level.INFO, "Migrating database")

        // Example: a stored version of 5 runs mTo6 (index 5) and then mTo7 (index 6), ending at 7.
        // An empty table gets a new row at minVersion instead.
        val currentDbVersion = transaction { DatabaseVersions.all().firstOrNull()?.version } ?: run {
            transaction {
                DatabaseVersions.new {
                    this.version = minVersion
                }
            }
            minVersion
        }

        MineConnectServer.logger.log(Level.INFO, "Current database version is $currentDbVersion")

        /*
                               Start migrating
         */
        var lastVersion = currentDbVersion
        // getOrNull returns null past the end of the list and for negative values, so such
        // versions skip the loop.
        while(migrationFunctions.getOrNull(lastVersion) != null) {
            MineConnectServer.logger.log(Level.INFO, "Migrating $lastVersion")
            // If a step throws, set is not reached, so the same step runs again on the next start.
            migrationFunctions[lastVersion]()
            //We just migrated
            lastVersion++
            //Set the new version of the migrated db
            set(lastVersion)
        }

        MineConnectServer.logger.log(Level.INFO, "End migrating database")

        // Seeding runs after migrating, so the tables already have their latest columns.
        setInitialValues()
    }


    //Set the new version of the migrated db
    private fun set(version: Int) {
        transaction {
            // Only the first row is updated. migrateIfNecessary makes sure that row exists before
            // any call.
            DatabaseVersions.all().firstOrNull()?.version = version
        }
    }

}
