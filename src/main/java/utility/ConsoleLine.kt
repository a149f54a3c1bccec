/*
 * A console line's text and when it was made, in milliseconds.
 */
package utility

class ConsoleLine(val text: String) {
    val timeSince1970 = System.currentTimeMillis()
}
