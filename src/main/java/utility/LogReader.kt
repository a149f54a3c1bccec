package utility

import org.bukkit.Bukkit
import tcp.protocols.TCPMessageHandlerBuilder
import tcp.tcpMessageReader.NullReader
import tcp.tcpMessageWriter.administration.ConsoleLineWriter
import unnamed.MineConnectServer
import java.io.File
import kotlin.concurrent.thread

class LogReader {
    companion object {
        private var lines = ArrayList<ConsoleLine>()
        private val file = "logs/latest.log"
        var canBreak = true

        fun startReading() {
            // A false flag means a reader thread is already following the file, so no second one
            // starts.
            if(!canBreak) return
            thread {
                canBreak = false
                // Follow the log file until reading is stopped
                File(file).bufferedReader().use { reader ->
                    while(!canBreak) {
                        // At end of file readLine returns null; looping on keeps picking up lines
                        // appended later.
                        val text = reader.readLine() ?: continue
                        process(ConsoleLine(text))
                    }
                }
            }
        }

        fun stopReading() {
            canBreak = true
        }

        internal fun process(line: ConsoleLine) {
            lines.add(line)
            // Trimming once size reaches 100 keeps at most 99 lines.
            if(lines.size >= 100)
                lines.removeAt(0)

            sendNewLineToAdmin(line)
        }

        private fun sendNewLineToAdmin(line: ConsoleLine) {
            val connections = MineConnectServer.publicSocket?.connections?.size ?: 0
            if(connections > 0) {
                for(admin in Bukkit.getServer().operators) {
                    if(MineConnectServer.publicSocket?.connections?.any { it.username == (admin.name ?: "") } == true)
                        MineConnectServer.publicSocket?.enqueue(TCPMessageHandlerBuilder(
                            ConsoleLineWriter(line),
                            NullReader(),
                            true),
                            admin.name,
                            null
                        )
                }
            }
        }

        fun last(numberOfMaxLines: Int, offset: Int): List<ConsoleLine> {

            // An empty buffer counts as time 0, so it restarts reading too, like a newest line
            // over five minutes old.
            if((lines.lastOrNull()?.timeSince1970 ?: 0) < (System.currentTimeMillis() - 5 * 60 * 1000)) {
                // Clear lines
                lines = ArrayList()
                canBreak = true

                // Restart startReading()
                startReading()
            }

            // Example: 50 lines, 20 requested, offset 5 gives indices 25 to 44, which is 20 lines.
            val lowerBounds = (lines.size - offset - numberOfMaxLines).let { if(it < 0) 0 else it }
            val upperBounds = lines.size - offset
            return lines.subList(lowerBounds, upperBounds)
        }
    }
}
