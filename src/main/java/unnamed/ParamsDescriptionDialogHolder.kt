/*
 * Holds one PopupDialog built at construction with the minimalkas title, custom layout and close
 * button. The show call records an analytics screen before acting on the dialog, and dismissal
 * swallows any exception.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context

class ParamsDescriptionDialogHolder(private val context: Context) {

    private var dialog: PopupDialog? = PopupDialog.builder(context)
        .setTitle(R.string.minimalkas)
        .setCustomView(R.layout.minimalkas_params_description)
        .setButton(R.string.close)
        .build()

    fun showParamsDescription() {
        AnalyticsTracker.instance.trackScreen(context, "MinimalkasParamsDescriptionDialog")
        dialog?.clear()
    }

    fun dismissDialog() {
        //не падаем на том что закрываем диалог
        try {
            dialog?.dismiss()
        } catch (ignore: Exception) {
        }
    }
}
