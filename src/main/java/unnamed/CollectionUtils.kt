/*
 * Extension helpers for testing membership against vararg values, and for keeping only a string's
 * digit characters.
 */
package unnamed

fun <T : Enum<T>>T.containsElement(vararg elements: T) : Boolean {
    return elements.contains(this)
}

fun <T> Array<out T>.containsAny(vararg elements: T) : Boolean {
    return this.any { elements.contains(it) }
}

fun String.digitsOf(): String {
    val msgStr = StringBuilder()

    for (c in this.toCharArray()) {
        // Character.isDigit accepts any Unicode decimal digit, not just ASCII 0 to 9.
        if (Character.isDigit(c)) {
            msgStr.append(c)
        }
    }

    return msgStr.toString()
}
