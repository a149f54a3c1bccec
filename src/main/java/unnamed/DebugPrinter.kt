/*
 * Logs prefixed debug messages at INFO level through the server logger while a private flag is
 * set.
 */
package unnamed

import java.util.logging.Level

class DebugPrinter {

    companion object {

        private var shouldPrint = true

        fun print(message: String) {
            if (shouldPrint) {
                MineConnectServer.logger.log(Level.INFO, "MineConnect Debug: $message")
            }
        }
    }

}
