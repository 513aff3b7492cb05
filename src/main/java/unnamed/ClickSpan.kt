package unnamed

import android.text.style.ClickableSpan
import android.view.View

/** A link-styled span that runs [onClick] when tapped. */
class ClickSpan(private val onClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = onClick()
}
