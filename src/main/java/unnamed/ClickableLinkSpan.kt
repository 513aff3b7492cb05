/*
 * Runs the given callback on every click, ignoring the clicked view.
 */
package unnamed

import android.text.style.ClickableSpan
import android.view.View

class ClickableLinkSpan(private val on_click: () -> Unit) : ClickableSpan() {
    override fun onClick(view: View) {
        on_click.invoke()
    }
}
