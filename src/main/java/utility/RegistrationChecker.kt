package utility

import database.models.Users
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.update

// Drops each sign-in code that has not signed in within 10 minutes of being issued
class RegistrationChecker {

    companion object {
        private const val CODE_LIFETIME_MILLIS = 10 * 60 * 1000L
        private const val CHECK_INTERVAL_MILLIS = 5 * 1000L

        // Counted down to stop the running checker
        @Volatile private var stopSignal = CountDownLatch(0)

        fun setRunning(isRunning: Boolean) {
            if (!isRunning) stopSignal.countDown()
        }
    }

    // Runs until setRunning(false)
    fun start() {
        val signal = CountDownLatch(1).also { stopSignal = it }
        do {
            val issuedBefore = System.currentTimeMillis() - CODE_LIFETIME_MILLIS
            transaction {
                Users.update({ Users.codeIssuedAt less issuedBefore }) {
                    it[code] = null
                    it[codeIssuedAt] = null
                }
            }
        } while (!signal.await(CHECK_INTERVAL_MILLIS, TimeUnit.MILLISECONDS))
    }
}
