package unnamed

import android.content.Context
import android.util.TypedValue
import ru.seltetia.android.pult.R

/**
 * The colour a theme attribute holds; where the theme sets none, the map layers' defaults
 * (style MapLayerColors) give it.
 */
fun Context.getAttrColorSafe(attr: Int): Int {
    val value = TypedValue()
    if (theme.resolveAttribute(attr, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
        value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
        return value.data
    }
    val defaults = obtainStyledAttributes(R.style.MapLayerColors, intArrayOf(attr))
    try {
        return defaults.getColor(0, 0)
    } finally {
        defaults.recycle()
    }
}
