/*
 * Shows a full-screen, untitled dialog with a transparent background, centred and animated with
 * the full-screen style; showDialog and dismissDialog just forward to the wrapped Dialog, and
 * tapping one view in its layout closes it.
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

class InfoDialog(private val activity: Activity) {

    private var dialog: Dialog = Dialog(activity, R.style.FullScreenDialog)

    init {
        dialog = Dialog(activity, R.style.FullScreenDialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.windowAnimations = R.style.FullScreenDialogAnimation
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.list_item_suggestion)
        // Back press and outside taps can't close it, so from the user's side only the click
        // listener set below dismisses it.
        dialog.setCancelable(false)
        val closeButton = dialog.findViewById<View>(R.id.list_item_profile_info)
        closeButton.setOnClickListener(this::onCloseClicked)
    }

    fun dismissDialog() {
        dialog.dismiss()
    }

    fun showDialog() {
        dialog.show()
    }

    private fun onCloseClicked(view: View) {
        this.dismissDialog()
    }

}
