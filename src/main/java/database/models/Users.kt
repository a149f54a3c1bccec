package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass
import org.jetbrains.exposed.dao.IntIdTable
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.update

object Users : IntIdTable("mineconnect_user") {
    val username = varchar("username", 50).uniqueIndex()
    // The sign-in code last issued by /registerMe
    val code = varchar("code", 10).nullable()
    /**
     * When the code was issued, in milliseconds since 1970. Cleared once the code has signed in, so
     * that RegistrationChecker no longer drops it.
     */
    val codeIssuedAt = long("code_issued_at").nullable()
    // Whether an app connection is signed in as this user
    val isOnline = bool("is_online").default(false)

    fun search(prefix: String): MutableList<String> {
        return transaction {
            User.all().map { it.username }.filter { it.startsWith(prefix, ignoreCase = true) }.toMutableList()
        }
    }

    fun getUserBy(name: String): User? {
        return transaction {
            User.find { username eq name }.firstOrNull()
        }
    }

    fun setAllOffline() {
        transaction {
            update { it[isOnline] = false }
        }
    }
}

class User(id: EntityID<Int>) : IntEntity(id) {
    companion object : IntEntityClass<User>(Users)

    var username by Users.username
    var code by Users.code
    var codeIssuedAt by Users.codeIssuedAt
    var isOnline by Users.isOnline
}
