/*
 * Shows a promo dialog that cannot be cancelled. Its background and cover image are replaced by
 * NyDecorResolver resources whenever the resolver returns non-null ids; otherwise the layout's own
 * background and image stay.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView

internal class PromoDialog(private val activity: Activity) {

    /**
     * Assigned in init, so it is set for the whole life of the instance.
     */
    lateinit var dialog: Dialog
        private set

    init {
        dialog = Dialog(activity, R.style.FilterDialog).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            window?.attributes?.windowAnimations = R.style.PromoDialogAnimation
            window?.setGravity(Gravity.CENTER)

            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_promo)

            // Back presses and outside taps do not dismiss it, so the close button is the user's
            // only way to close it.
            setCancelable(false)

            NyDecorResolver.getDecorPattern(activity).also {
                if (it != null) {
                    findViewById<View>(R.id.bg).setBackgroundResource(it)
                }
            }

            NyDecorResolver.getDecorImage(activity).also {
                if (it != null) {
                    findViewById<ImageView>(R.id.screen_cover).setImageResource(it)
                }
            }

            findViewById<View>(R.id.close).setOnClickListener { v -> onCloseClick(v) }
        }
    }

    private fun onCloseClick(view: View) {
        close()
    }

    fun close() {
        dialog.dismiss()
    }

    fun show() {
        dialog.show()
    }

}
