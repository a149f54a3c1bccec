/*
 * Each code is the row id MineConnectSettings uses for that setting.
 */
package database.models

enum class MineConnectSettingType(val code:Int) {
    IS_CHAT_JUST_FOR_MOJANG_VERIFIED(0),
    IS_ALL_CLIPS_ALLOWED(1),
    PORT(2)
}
