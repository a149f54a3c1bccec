/*
 * Checks the plugin's in-game commands by typing lines to server: registerMe, tell, tab completion
 * and setPort.
 */
import java.net.ConnectException
import java.net.Socket
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*

class GameCommandsTest : StandInServerTest() {
    @Test
    fun `registerMe sends a player a code and the port, and the console none`() {
        // The database file exists as soon as the server has started.
        assertTrue(serverDatabase(folder).isFile)
        server.register("Alice")
        server.await("The port is 4711.")
        server.type("registerMe")
        // From the console, registerMe has no player to send to, so it warns and gives no code.
        server.await("WARNING .*No player found", unless = "Your code is")
    }

    @Test
    fun `tell reaches a registered player in game, and names an unknown one`() {
        server.register("Ann")
        server.register("Ben")
        server.type("join Ben")
        server.type("Ann> /tell Ben hello there")
        server.await("""\[to Ben] \[MineConnect \| Private]<Ann>: hello there""")
        server.type("Ann> /tell Nobody hi")
        // An unknown name gets a message back rather than a usage line.
        server.await("""\[to Ann] MineConnect: Could not find player with name: Nobody""")
        // false from the command makes the server show its usage
        server.type("Ann> /tell")
        server.await("""\[to Ann] /tell <player> <message>""")
    }

    @Test
    fun `tab completes registered names for the first argument only`() {
        server.register("Abe")
        server.register("Cid")
        server.type("tab Cid /tell A")
        val names = server.await("""\[tab Cid] \[(.*)]""").groupValues[1].split(", ")
        // Every name offered starts with the typed prefix.
        assertTrue("Abe" in names && names.all { it.startsWith("A") }, names.toString())
        server.type("tab Cid /tell Abe he")
        // A second argument gets no names at all.
        server.await("""\[tab Cid] \[]""")
    }

    @Test
    fun `setPort stores the port and moves the app port`() {
        server.type("Dan> /setPort abc")
        server.await("""\[to Dan] MineConnect: Invalid port""")
        server.type("Dan> /setPort 4712")
        server.await("""\[to Dan] MineConnect: Done""")
        AppClient(4712)
        // Once moved, the app port 4712 accepts connections and 4711 refuses them.
        assertThrows<ConnectException> { Socket("localhost", 4711) }
        server.register("Dan")
        server.await("The port is 4712.")
        // Sets the port back to 4711.
        server.type("Dan> /setPort 4711")
        server.await("""\[to Dan] MineConnect: Done""")
    }
}
