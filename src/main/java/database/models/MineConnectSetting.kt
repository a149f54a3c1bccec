/*
 * Exposed DAO entity for one row of the mineconnect_setting table, exposing that row's name,
 * on/off flag and optional text value as mutable properties.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass

class MineConnectSetting(id: EntityID<Int>) : IntEntity(id) {
    companion object : IntEntityClass<MineConnectSetting>(MineConnectSettings)
    
    var name by MineConnectSettings.name
    var isEnabled by MineConnectSettings.isEnabled
    var stringValue by MineConnectSettings.stringValue
    
}
