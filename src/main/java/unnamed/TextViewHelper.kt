package unnamed

import android.content.res.ColorStateList
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/** Text view settings that differ between API levels (androidx TextViewCompat). */
object TextViewHelper {
    /** Shrinks the text in [step] steps from [maxSize] down to [minSize] until it fits. */
    fun autoSizeText(textView: TextView, minSize: Int, maxSize: Int, step: Int, unit: Int) =
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, minSize, maxSize, step, unit)

    fun setDrawableTintList(textView: TextView, tint: ColorStateList?) =
        TextViewCompat.setCompoundDrawableTintList(textView, tint)
}
