import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import tcp.opCode.ExternalOpCode.Out

class StoredJobsTest : StandInServerTest() {
    /**
     * where is pasted after FROM, so it carries the table and any condition, with each ? bound
     * from values in order.
     */
    private fun count(where: String, vararg values: Any) = sql(serverDatabase(folder), "SELECT COUNT(*) FROM $where", *values)

    @Test
    fun `chat, join, quit and death are stored and reach a signed-in app`() {
        val app = server.signedIn("Eve")
        server.type("join Finn")
        assertEquals("Finn joined the game", app.await(Out.EVENT)["message"].asString)
        server.type("Finn> good game")
        assertEquals("good game", app.await(Out.GLOBAL_MESSAGE)["message"].asString)
        server.type("die Finn")
        assertEquals("PlayerDeathEvent", app.await(Out.EVENT)["type"].asString)
        server.type("quit Finn")
        assertEquals("Finn left the game", app.await(Out.EVENT)["message"].asString)
        // Join, death and quit give three event rows for Finn; his chat line is counted in the
        // chat table instead, with no recipient.
        assertEquals(3, count("mineconnect_event WHERE username = ?", "Finn"))
        assertEquals(1, count("mineconnect_chat WHERE username_from = ? AND username_to IS NULL", "Finn"))
    }

    @Test
    fun `msg typed in game is stored as a private chat`() {
        server.type("Gus> /msg Hal psst")
        server.await("""\[to Gus] Unknown command""")
        assertEquals(1, count("mineconnect_chat WHERE username_from = ? AND username_to = ? AND message = ?", "Gus", "Hal", "psst"))
    }

    @Test
    fun `registerMe creates the user and a second one replaces the code`() {
        server.register("Ida")
        val code = server.register("Ida")
        assertEquals(1, count("mineconnect_user WHERE username = ?", "Ida"))
        assertEquals(code, sql(serverDatabase(folder), "SELECT code FROM mineconnect_user WHERE username = ?", "Ida"))
    }
}
