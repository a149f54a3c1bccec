/*
 * Drives the plugin through AppClient over the app protocol while typing console lines to server.
 * It checks the sign-in rules, chat passing between the app and the game, operator-only commands
 * and console reading.
 */
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import tcp.opCode.ExternalOpCode.In
import tcp.opCode.ExternalOpCode.Out

class AppProtocolTest : StandInServerTest() {
    /**
     * Collects the text of the next count CONSOLE_LINE frames, in arrival order.
     */
    private fun AppClient.lines(count: Int) = List(count) { await(Out.CONSOLE_LINE)["text"].asString }

    @Test
    fun `sign in takes the current code of a player who is neither banned nor off the whitelist`() {
        val code = server.register("Jo")
        assertFalse(AppClient().signIn("Jo", "wrong"))
        // Without a sign-in, this request is refused before its opcode is looked at.
        assertFalse(AppClient().answer(In.GLOBAL_MESSAGE, mapOf("message" to "too early")))
        assertTrue(AppClient().signIn("Jo", code))
        val bannedCode = server.register("Kay")
        server.type("ban Kay")
        server.await("Done: ban Kay")
        // A ban makes the still current code fail.
        assertFalse(AppClient().signIn("Kay", bannedCode))
        val outsiderCode = server.register("Lou")
        val clipsCode = server.register("app_clips")
        server.type("whitelist on")
        server.await("Done: whitelist on")
        assertFalse(AppClient().signIn("Lou", outsiderCode))
        sql(serverDatabase(folder), "UPDATE mineconnect_setting SET isEnabled = ? WHERE name = ?", false, "AppClipsEnabled")
        assertFalse(AppClient().signIn("app_clips", clipsCode))
        server.type("whitelist add Lou")
        server.await("Done: whitelist add Lou")
        // Lou's code still works after being refused, since a refused sign-in does not clear it.
        assertTrue(AppClient().signIn("Lou", outsiderCode))
        server.type("whitelist off")
        server.await("Done: whitelist off", unless = "too early")
    }

    @Test
    fun `messages from the app reach the game and the other apps`() {
        val mo = server.signedIn("Mo")
        val ned = server.signedIn("Ned")
        server.type("join Ned")
        mo.send(In.GLOBAL_MESSAGE, mapOf("message" to "hello all"))
        server.await("""\[broadcast] \[MineConnect]<Mo>: hello all""")
        // Ned's app gets the message because a global message goes to every signed-in connection.
        assertEquals("hello all", ned.await(Out.GLOBAL_MESSAGE)["message"].asString)
        mo.send(In.PRIVATE_MESSAGE, mapOf("to" to "Ned", "message" to "psst"))
        server.await("""\[to Ned] \[MineConnect \| Private]<Mo>: psst""")
        assertEquals("psst", ned.await(Out.PRIVATE_MESSAGE)["message"].asString)
    }

    @Test
    fun `only an operator runs commands`() {
        val operator = server.signedIn("Oz")
        val player = server.signedIn("Pia")
        server.type("op Oz")
        server.await("Done: op Oz")
        // Pia is no operator, so the answer is false.
        assertFalse(player.answer(In.EXECUTE_COMMAND, mapOf("command" to "say nope")))
        assertTrue(operator.answer(In.EXECUTE_COMMAND, mapOf("command" to "say hi")))
        server.await("""\[broadcast] \[Server] hi""", unless = "nope")
    }

    @Test
    fun `an operator reads the last console lines, then new ones live`() {
        val operator = server.signedIn("Quinn")
        server.type("op Quinn")
        server.type("say one")
        // Drops the console lines already streamed, up to the one confirming say one, so the next
        // frames answer the requests below.
        while (!operator.lines(1)[0].endsWith("Done: say one")) continue
        operator.send(In.CONSOLE, mapOf("maxLines" to 2, "offset" to 0))
        // With offset 0 and maxLines 2, the two newest lines come oldest first: the say output,
        // then its confirmation.
        val newest = operator.lines(2)
        assertTrue(newest[0].endsWith("[Server] one") && newest[1].endsWith("Done: say one"), newest.toString())
        operator.send(In.CONSOLE, mapOf("maxLines" to 1, "offset" to 500))
        operator.send(In.CONSOLE, mapOf("maxLines" to 1, "offset" to 1))
        // Offset 500 is expected to give nothing, so the one line read answers offset 1, which
        // skips the newest line and gives the say output again.
        assertEquals(newest.take(1), operator.lines(1))
        server.type("say two")
        assertTrue(operator.lines(1)[0].endsWith("[Server] two"))
    }
}
