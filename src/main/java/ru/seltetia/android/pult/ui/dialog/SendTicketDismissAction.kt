/*
 * Finishes the given SendTicketDialog whenever invoked, ignoring the Dialog it receives.
 */
package ru.seltetia.android.pult.ui.dialog

import android.app.Dialog

class SendTicketDismissAction(private val dialog: SendTicketDialog) : (Dialog) -> Unit {
    override fun invoke(it: Dialog) {
        dialog.finish()
    }
}
