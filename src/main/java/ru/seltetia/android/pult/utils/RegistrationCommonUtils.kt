/*
 * Shows a district-picking dialog whose options come from PhoneCityCache. Choosing an option and
 * pressing the call button dials that entry's phone number. The dialog is built on the first
 * showDialog call and reused, and every call clears it and sets its options again. Loaded pairs
 * are kept in items, so a load runs only while the list is still empty. The instance observes the
 * lifecycle it is given and dismisses the dialog on destroy.
 */
package ru.seltetia.android.pult.utils

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import ru.seltetia.android.pult.R
import unnamed.ErrorCodes
import unnamed.LifecycleListener
import unnamed.PhoneCityCache
import unnamed.PhoneUtils
import unnamed.SelectionDialog
import unnamed.ToastHelper

class RegistrationCommonUtils(lifecycle: Lifecycle): LifecycleListener {

    /**
     * Each pair holds a displayed label and a phone number. A dialog option's index equals its
     * pair's position here.
     */
    private val items = ArrayList<Pair<String, String>>()
    private var dialog: SelectionDialog? = null

    init {
        lifecycle.addObserver(this)
    }

    private fun refreshDialog() {
        if (items.isEmpty()) {
            // While a load is pending, touching outside may close the dialog. Both callbacks turn
            // that off again.
            dialog?.setCancelableOnTouchOutside(true)

            PhoneCityCache.load(
                onResponse = { pairs ->
                    dialog?.setCancelableOnTouchOutside(false)
                    if (pairs.isEmpty()) {
                        // An empty result counts as a failure: the error is logged and the dialog
                        // closed. Items stay empty, so the next showDialog loads again.
                        ToastHelper.logError(ErrorCodes.defaultError())
                        dialog?.dismiss()
                    } else {
                        items.clear()
                        items.addAll(pairs)
                        dialog?.setItems(items.map {
                            SelectionDialog.SelectionOption(it.first)
                        })
                    }
                },
                onError = {
                    dialog?.setCancelableOnTouchOutside(false)
                    dialog?.dismiss()
                    ToastHelper.logError(ErrorCodes.defaultError())
                }
            )
        } else {
            // Options are rebuilt from the held pairs in the same order, so the selected index
            // still maps into items.
            dialog?.setItems(items.map {
                SelectionDialog.SelectionOption(it.first)
            })
        }
    }

    fun showDialog(context: Context) {
        if (dialog == null) {
            dialog = SelectionDialog
                .builder(context)
                .setTitle(R.string.choose_district)
                .setNeutralButton(R.string.action_cancel)
                .setNegativeButton(R.string.call) {
                    // A missing dialog yields -1 and skips the call. getOrNull guards an index
                    // past the end of items, and a null or empty phone is ignored.
                    val selectedIndex = dialog?.getSelectedIndex() ?: -1
                    if (selectedIndex >= 0) {
                        val phoneTo = items.getOrNull(selectedIndex)?.second
                        if (phoneTo?.isNotEmpty() == true) {
                            PhoneUtils.instance.callNumber(
                                context = context,
                                number = phoneTo
                            )
                        }
                    }
                }
                .build()
        }
        dialog?.clear()
        refreshDialog()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        dialog?.dismiss()
    }
}
