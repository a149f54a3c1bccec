/*
 * Defines the settings table and reads or writes single rows by setting type, each call in its own
 * transaction. The enum code is used directly as the row id, so rows with those ids must already
 * exist.
 */
package database.models

import org.jetbrains.exposed.dao.IntIdTable
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.update

object MineConnectSettings : IntIdTable("mineconnect_setting") {
    val name = varchar("name", 50)
    val isEnabled = bool("isEnabled").default(false)
    val stringValue = varchar("value", 100).nullable()
    
    fun isEnabled(type: MineConnectSettingType): Boolean {
        return transaction {
            // A missing row reads as disabled.
            MineConnectSetting.findById(type.code)?.isEnabled ?: false
        }
    }
    
    fun setBooleanForType(type: MineConnectSettingType, isEnabled: Boolean) {
        transaction {
            // Only updates: if no row has this id, nothing is written and no row is created.
            update({ id eq type.code }){
                it[this.isEnabled] = isEnabled
            }
        }
    }
    
    fun setStringForType(type: MineConnectSettingType, value: String) {
        transaction {
            update({ id eq type.code }){
                it[stringValue] = value
            }
        }
    }
    
    // Falls back to 4711 when no port has been stored
    val port: Int get() {
        return transaction {
            // A null value falls through to the default; a non-numeric value makes toInt throw.
            MineConnectSetting.findById(MineConnectSettingType.PORT.code)?.stringValue?.toInt()
        } ?: 4711
    }
}
