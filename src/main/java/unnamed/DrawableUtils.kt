package unnamed

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

/** Drawables loaded the AppCompat way (vectors on every API level), and tint modes from XML. */
object DrawableUtils {
    @JvmStatic
    fun getDrawableById(context: Context, id: Int): Drawable? = AppCompatResources.getDrawable(context, id)

    @JvmStatic
    fun loadDrawable(context: Context, id: Int): Drawable? = getDrawableById(context, id)

    /** The values of android:tintMode. */
    @JvmStatic
    fun parseTintMode(value: Int, defaultMode: PorterDuff.Mode?): PorterDuff.Mode? = when (value) {
        3 -> PorterDuff.Mode.SRC_OVER
        5 -> PorterDuff.Mode.SRC_IN
        9 -> PorterDuff.Mode.SRC_ATOP
        14 -> PorterDuff.Mode.MULTIPLY
        15 -> PorterDuff.Mode.SCREEN
        16 -> PorterDuff.Mode.ADD
        else -> defaultMode
    }
}
