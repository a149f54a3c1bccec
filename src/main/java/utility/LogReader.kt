/*
 * Follows logs/latest.log on a background thread, keeps the most recent lines in a buffer and
 * forwards each new line to connected server operators over the public socket. startReading
 * launches the thread and stopReading raises canBreak so that its loop ends. last returns a window
 * of the buffer, but first restarts the reader with an empty buffer when the newest line is older
 * than five minutes. The buffer is guarded by the companion object's lock.
 */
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
        /**
         * True means no reader should run. It is volatile so the reader thread sees stopReading's
         * change.
         */
        @Volatile var canBreak = true
        private var readerThread: Thread? = null

        @Synchronized
        fun startReading() {
            // A reader is already running, so a repeat call starts no second thread.
            if(!canBreak) return
            canBreak = false
            readerThread = thread {
                // Follow the log file until reading is stopped
                File(file).bufferedReader().use { reader ->
                    while(!canBreak) {
                        // At the end of the file readLine gives null and the loop polls again, so
                        // lines appended later are still read.
                        val text = reader.readLine() ?: continue
                        process(ConsoleLine(text))
                    }
                }
            }
        }

        fun stopReading() {
            canBreak = true
        }

        @Synchronized
        internal fun process(line: ConsoleLine) {
            lines.add(line)
            // After the 100th add, the first line is dropped, so the buffer holds 99 lines from
            // then on.
            if(lines.size >= 100)
                lines.removeAt(0)

            sendNewLineToAdmin(line)
        }

        private fun sendNewLineToAdmin(line: ConsoleLine) {
            // No connections means no operator lookup is needed.
            val connections = MineConnectServer.publicSocket?.connections?.size ?: 0
            if(connections > 0) {
                for(admin in Bukkit.getServer().operators) {
                    // Only operators whose name matches a connected username get the line. A null
                    // name is compared as an empty string.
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

            // One restart at a time: each waits for the end of the reader that it stops, so that only
            // the new one fills lines
            synchronized(LogReader::class.java) {
                // The limit is 300000 ms. An empty buffer counts as time 0, so it also triggers a
                // restart.
                if((synchronized(this) { lines.lastOrNull() }?.timeSince1970 ?: 0) < (System.currentTimeMillis() - 5 * 60 * 1000)) {
                    canBreak = true
                    readerThread?.join()
                    // Clear lines
                    lines = ArrayList()

                    // Restart startReading()
                    startReading()
                }
            }

            // Example: 50 lines, 20 requested, offset 5 gives indices 25 to 44, which is 20 lines.
            synchronized(this) {
                // Both bounds are clamped to 0 when offset plus count exceed the buffer size.
                val lowerBounds = (lines.size - offset - numberOfMaxLines).let { if(it < 0) 0 else it }
                val upperBounds = (lines.size - offset).let { if(it < 0) 0 else it }
                // A copy, as the reader thread goes on changing lines
                return lines.subList(lowerBounds, upperBounds).toList()
            }
        }
    }
}
