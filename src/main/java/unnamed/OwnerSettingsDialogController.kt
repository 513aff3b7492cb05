/*
 * Shows an owner-settings dialog with a support link that opens the chat link for the driver's
 * city through an ACTION_VIEW intent. showDialog builds the ConfirmDialog and its click listener
 * only on the first call and reuses them afterwards. dismissDialog can be called before
 * showDialog; in that case it does nothing.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

class OwnerSettingsDialogController(private val context: Context) {

    private var dialog: ConfirmDialog? = null

    fun showDialog() {
        Analytics.trackScreen(context, "OwnerSettingsDialog")
        // Building the dialog once keeps a single listener on the link across repeated showDialog
        // calls.
        if (dialog == null) {
            val builder = ConfirmDialog
                .newBuilder(context)
                .setTitle(R.string.pult_common_error_title)
                .setCustomView(R.layout.common_dialog_content_owner_settings)

            dialog = builder.setPositiveButton(R.string.pult_common_ok)
                .build()

            dialog?.dialog?.findViewById<View>(R.id.tvOwnerSettingsSupportLink)?.setOnClickListener {
                val link = RealtimeSettingsManager.ChatLinkStore.getChatLink(AccountManager.getDriverCity())
                // A null or empty link and a failed startActivity, such as when no app handles the
                // URI, both end in the same generic error toast.
                if (!link.isNullOrEmpty()) {
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                    } catch (exception: Exception) {
                        ToastHelper.showError(context, ErrorCodes.genericErrorMessage())
                    }
                } else {
                    ToastHelper.showError(context, ErrorCodes.genericErrorMessage())
                }
            }
        }
        dialog?.clear()
    }

    fun dismissDialog() {
        try {
            dialog?.dismiss()
        } catch (exception: Exception) {
        }
    }
}
