package utility

private val asciiFaces = mapOf(
        "🙂" to ":)", "😊" to ":)", "😀" to ":D", "😄" to ":D", "😂" to ":'D", "😉" to ";)", "😛" to ":P",
        "🙁" to ":(", "😢" to ":'(", "😮" to ":O", "😎" to "B)", "❤" to "<3"
)

// Emoji, their skin tones and flags, and the joiners and selectors that combine them
private val otherEmoji = Regex("[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{2B00}-\\x{2BFF}\\x{FE0F}\\x{200D}\\x{20E3}]")

// The game shows no emoji: common ones become their ASCII faces and any other is dropped
fun replaceEmojiWithAscii(message: String): String {
    var text = message
    asciiFaces.forEach { (emoji, face) -> text = text.replace(emoji, face) }
    return text.replace(otherEmoji, "")
}
