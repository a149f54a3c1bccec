import com.google.gson.JsonObject
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.net.Socket
import java.sql.DriverManager
import java.util.Base64
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.io.path.createTempDirectory
import org.bukkit.Bukkit
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import tcp.readFrame
import tcp.opCode.ExternalOpCode.In
import tcp.opCode.ExternalOpCode.Out
import tcp.tcpMessageWriter.JsonMessageWriter
import utility.EncryptionManager

val standInJar: String = File(Bukkit::class.java.protectionDomain.codeSource.location.toURI()).path

// The stand-in server or push service, typed to on its console and read line by line
class JavaProcess(folder: File, vararg args: String) {
    private val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, *args)
            .directory(folder).redirectErrorStream(true).start()
    private val lines = mutableListOf<String>()
    private var linesRead = 0

    init {
        thread(isDaemon = true) { process.inputStream.bufferedReader().forEachLine { synchronized(lines) { lines.add(it) } } }
    }

    fun type(line: String) {
        process.outputStream.write("$line\n".toByteArray())
        process.outputStream.flush()
    }

    // Waits for the next line that matches pattern, failing on a line before it that matches unless
    fun await(pattern: String, unless: String? = null): MatchResult {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            synchronized(lines) {
                while (linesRead < lines.size) {
                    val line = lines[linesRead++]
                    unless?.let { assertFalse(Regex(it).containsMatchIn(line), line) }
                    Regex(pattern).find(line)?.let { return it }
                }
            }
            Thread.sleep(20)
        }
        return fail("No line matched $pattern in:\n" + synchronized(lines) { lines.joinToString("\n") })
    }

    fun stop() {
        type("stop")
        assertTrue(process.waitFor(20, TimeUnit.SECONDS), "still running")
    }

    fun kill() {
        process.destroy()
    }
}

// A test class that runs on one stand-in server of its own
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class StandInServerTest {
    protected val folder = createTempDirectory().toFile()
    protected val server = startServer(folder)

    @AfterAll
    fun stop() = server.stop()
}

// The stand-in server in folder, with the packaged plug-in in its plugins folder
fun startServer(folder: File, vararg javaOptions: String): JavaProcess {
    File(System.getProperty("basedir"), "target/MineConnect.jar").copyTo(File(folder, "plugins/MineConnect.jar"), overwrite = true)
    return JavaProcess(folder, *javaOptions, "-jar", standInJar).also { it.await("Done!") }
}

fun JavaProcess.register(name: String): String {
    type("$name> /registerMe")
    return await("""\[to $name] MineConnect: Your code is (\d+)""").groupValues[1]
}

// Runs sql on the SQLite file with values as its parameters, and returns the first column of the first row
fun sql(database: File, sql: String, vararg values: Any): Any? {
    DriverManager.getConnection("jdbc:sqlite:${database.path}").use { connection ->
        val statement = connection.prepareStatement(sql)
        values.forEachIndexed { index, value -> statement.setObject(index + 1, value) }
        if (!statement.execute()) return null
        return statement.resultSet.use { if (it.next()) it.getObject(1) else null }
    }
}

fun serverDatabase(folder: File) = File(folder, "plugins/MineConnect/mineconnect.db")

// The app's side of the protocol, with the plug-in's own header and encryption code
class AppClient(port: Int = 4711) {
    private val socket = Socket("localhost", port).apply { soTimeout = 20_000 }
    private val input = DataInputStream(socket.getInputStream())
    private val output = DataOutputStream(socket.getOutputStream())
    private var key: ByteArray? = null

    init {
        val hello = await(Out.HELLO)
        EncryptionManager.setup()
        JsonMessageWriter(In.PUBLIC_KEY.code, mapOf("publicKey" to Base64.getEncoder().encodeToString(EncryptionManager.publicKey)))
                .write(output, null)
        key = EncryptionManager.sharedKey(Base64.getDecoder().decode(hello["publicKey"].asString))
    }

    fun send(opCode: In, request: Map<String, Any>) {
        JsonMessageWriter(opCode.code, request).write(output, Pair(key!!, null))
    }

    // Reads frames up to the next one with opCode
    fun await(opCode: Out): JsonObject {
        while (true) {
            val (code, payload) = input.readFrame(key)
            if (code == opCode.code) return payload
        }
    }

    fun answer(opCode: In, request: Map<String, Any>): Boolean {
        send(opCode, request)
        return await(Out.ANSWER)["success"].asBoolean
    }

    fun signIn(username: String, code: String) = answer(In.SIGN_IN, mapOf("username" to username, "code" to code))
}

fun JavaProcess.signedIn(name: String) = AppClient().also { assertTrue(it.signIn(name, register(name))) }
