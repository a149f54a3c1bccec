import kotlin.io.path.createTempDirectory
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import tcp.opCode.ExternalOpCode.In

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PushAndCodesTest {
    private val folder = createTempDirectory().toFile()
    private val push = JavaProcess(folder, "-cp", standInJar, "push.PushService", "0")
    /**
     * await returns the match on the service's startup line, and group 1 is the free port it took
     * for port 0.
     */
    private val pushUrl = "-Dmineconnect.push.url=http://localhost:${push.await("port (\\d+)").groupValues[1]}/push"
    /**
     * A var, since the first test stops the server and stores the restarted process here.
     */
    private var server = startServer(folder, pushUrl)

    @AfterAll
    fun stop() {
        server.stop()
        push.kill()
    }

    @Test
    fun `enabling and disabling the plug-in each push to the registered users`() {
        server.register("Rex")
        server.stop()
        push.await(""""usernames":\[[^]]*"Rex"[^]]*],"title":"Server stopped"""")
        server = startServer(folder, pushUrl)
        // unless fails the test if a second Server stopped push shows up before the started one.
        push.await(""""usernames":\[[^]]*"Rex"[^]]*],"title":"Server started"""", unless = "Server stopped")
    }

    @Test
    fun `tell pushes to a player who is not online in game only`() {
        server.register("Sam")
        server.register("Tom")
        server.type("Sam> /tell Tom are you there")
        push.await(""""usernames":\["Tom"],"title":"Message from Sam","message":"are you there"""")
        server.type("join Tom")
        server.type("Sam> /tell Tom welcome back")
        server.await("""\[to Tom] .*<Sam>: welcome back""")
        server.type("quit Tom")
        server.type("Sam> /tell Tom bye")
        // unless fails the test if the tell sent while Tom was online came out as a push.
        push.await(""""message":"bye"""", unless = "welcome back")
    }

    @Test
    fun `an unused code runs out 10 minutes after it was issued, a used one stays`() {
        val unusedCode = server.register("Uma")
        val usedCode = server.register("Vic")
        assertTrue(AppClient().signIn("Vic", usedCode))
        val database = serverDatabase(folder)
        // Backdates every row that has an issue time by 11 minutes, past the 10-minute limit.
        sql(database, "UPDATE mineconnect_user SET code_issued_at = ? WHERE code_issued_at IS NOT NULL", System.currentTimeMillis() - 11 * 60 * 1000)
        // Polls up to 40 times, 500 ms apart, about 20 seconds, for the running plug-in to clear
        // Uma's code by itself.
        assertTrue((1..40).any {
            Thread.sleep(500)
            sql(database, "SELECT code FROM mineconnect_user WHERE username = ?", "Uma") == null
        })
        assertFalse(AppClient().signIn("Uma", unusedCode))
        assertTrue(AppClient().signIn("Vic", usedCode))
    }

    @Test
    fun `emoji from the app reach the game as ASCII`() {
        server.signedIn("Wes").send(In.GLOBAL_MESSAGE, mapOf("message" to "hi 🙂 ❤️ 🦄!"))
        // The unicorn is expected to vanish, leaving the space before the exclamation mark, and $
        // requires that nothing follows it.
        server.await("""<Wes>: hi :\) <3 !$""")
    }
}
