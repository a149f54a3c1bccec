/*
 * Runs the plug-in's database layer in this test process against a real SQLite file, deleting the
 * file at the start of each test so that MineDB.init builds or migrates it from a known state. The
 * first test reads the defaults of a fresh database and checks that settings written through
 * MineConnectSettings read back. The second lays down a version 5 schema by hand with raw SQL,
 * then starts the database twice so that a migration repeated on the second start would show.
 */
import database.MineDB
import database.models.DatabaseVersions
import database.models.MineConnectSettingType
import database.models.MineConnectSettings
import java.io.File
import org.jetbrains.exposed.sql.transactions.transaction
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*

// MineDB keeps its file under the working folder, here target/, as under a server's folder
class MineDBTest {
    // serverDatabase gives plugins/MineConnect/mineconnect.db under the working folder, so each
    // delete below removes the file MineDB uses.
    private val database = serverDatabase(File("."))

    @Test
    fun `settings are read and written on the real database`() {
        database.delete()
        MineDB.init()
        assertEquals(4711, MineConnectSettings.port)
        assertTrue(MineConnectSettings.isEnabled(MineConnectSettingType.IS_ALL_CLIPS_ALLOWED))
        assertFalse(MineConnectSettings.isEnabled(MineConnectSettingType.IS_CHAT_JUST_FOR_MOJANG_VERIFIED))
        MineConnectSettings.setBooleanForType(MineConnectSettingType.IS_CHAT_JUST_FOR_MOJANG_VERIFIED, true)
        MineConnectSettings.setStringForType(MineConnectSettingType.PORT, "4800")
        assertTrue(MineConnectSettings.isEnabled(MineConnectSettingType.IS_CHAT_JUST_FOR_MOJANG_VERIFIED))
        assertEquals(4800, MineConnectSettings.port)
    }

    @Test
    fun `a version 5 database gains the value column once, and the port falls back to 4711`() {
        database.delete()
        // SQLite does not create missing folders, so plugins/MineConnect must exist before the sql
        // helper opens the file.
        database.parentFile.mkdirs()
        sql(database, "CREATE TABLE mineconnect_setting (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(50) NOT NULL, isEnabled BOOLEAN DEFAULT 0 NOT NULL)")
        // Row 2 is named Port and has no value column yet; after migration the test expects its
        // value to be null.
        sql(database, "INSERT INTO mineconnect_setting (id, name, isEnabled) VALUES (?, ?, ?)", 2, "Port", true)
        sql(database, "CREATE TABLE database_version (id INTEGER PRIMARY KEY AUTOINCREMENT, version INT NOT NULL)")
        sql(database, "INSERT INTO database_version (version) VALUES (?)", 5)
        MineDB.init()
        // A second start that ran mTo6 again would fail on the column it added.
        MineDB.init()
        // single() throws unless there is exactly one version row, so two starts must leave one
        // row, at version 7.
        assertEquals(7, transaction { DatabaseVersions.all().single().version })
        assertEquals(null, sql(database, "SELECT value FROM mineconnect_setting WHERE id = ?", 2))
        assertEquals(4711, MineConnectSettings.port)
    }
}
