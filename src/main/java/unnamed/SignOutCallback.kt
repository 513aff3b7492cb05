package unnamed

import android.content.Context

/**
 * Success and error both finish sign-out with the shift check skipped and the caller's
 * keepLoginData and dontChangeAppState. A failed shift close therefore neither blocks sign-out
 * nor repeats the request.
 */
class SignOutCallback(private val dialog: LoadingDialog?, private val context: Context?, private val killApplication: Boolean, private val keepLoginData: Boolean, private val dontChangeAppState: Boolean) : TransactionCallbacks.TransactionCallback {
    override fun onResponse(type: ApiEndpoint, response: StatusBase) {
        if (dialog != null) {
            dialog.dismissDialog()
        }
        AccountManager.signOut(context, killApplication, true, keepLoginData, dontChangeAppState)
    }

    override fun onError(type: ApiEndpoint) {
        if (dialog != null) {
            dialog.dismissDialog()
        }
        AccountManager.signOut(context, killApplication, true, keepLoginData, dontChangeAppState)
    }
}
