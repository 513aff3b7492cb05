package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat

/**
 * Colours, drawables and permission checks read through a context, the same on every API level.
 */
object ContextColors {

    @JvmStatic
    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

    @JvmStatic
    fun color(context: Context, id: Int): Int = getColor(context, id)

    @JvmStatic
    fun getDrawable(context: Context, id: Int): Drawable? = ContextCompat.getDrawable(context, id)

    @JvmStatic
    fun checkPermission(context: Context, permission: String): Int =
        ContextCompat.checkSelfPermission(context, permission)

    /**
     * [id] is a colour resource or a theme attribute; an attribute is resolved in the context's
     * theme.
     */
    @JvmStatic
    fun resolveColor(context: Context, id: Int): Int {
        if (context.resources.getResourceTypeName(id) != "attr") return getColor(context, id)
        val value = TypedValue()
        context.theme.resolveAttribute(id, value, true)
        return if (value.resourceId != 0) getColor(context, value.resourceId) else value.data
    }

    @JvmStatic
    fun resolve(context: Context, id: Int): Int = resolveColor(context, id)
}
