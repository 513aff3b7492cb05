/*
 * Wraps a string resource id; equality and hash use only that id, so two instances with the same
 * id are interchangeable as map or set keys.
 */
package unnamed

import androidx.annotation.StringRes

class TextResource : AbstractBase {
    @StringRes
    val textRes: Int

    constructor(@StringRes text: Int) : super() {
        textRes = text
    }

    override fun equals(other: Any?): Boolean {
        return other is TextResource && other.textRes == textRes
    }

    override fun hashCode(): Int {
        return textRes
    }
}
