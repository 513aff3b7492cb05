/*
 * Base activity that forwards its lifecycle, content setup and permission results to a
 * ThemeDelegate. It applies the saved language both to the base context and on every configuration
 * change. It shows error responses for service-processing requests only while it is resumed: the
 * listener is registered in onResume and removed in onPause. The two constructor flags pass
 * straight to the delegate.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import moxy.MvpAppCompatActivity

@SuppressLint("Registered")
open class ThemedActivity @JvmOverloads constructor(auto_theme_enabled: Boolean = false, dialog_activity: Boolean = false) : MvpAppCompatActivity() {
    val themeDelegate: ThemeDelegate = ThemeDelegate(auto_theme_enabled, dialog_activity)

    /** The errors the app reports with ToastHelper.logError: the screen in front shows them. */
    private val errorListener = object : TransactionCallbacks.TransactionCallback {
        override fun onResponse(type: RequestType, response: BaseResponse) {
            // Only ErrorState responses produce a toast, and all other responses are ignored.
            if (response is ErrorState) ToastHelper.showError(this@ThemedActivity, response.error)
        }

        override fun onError(type: RequestType) {}
    }

    public override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped before the activity uses it, so resources resolve in the
        // saved language.
        super.attachBaseContext(LocaleManager.applySavedLanguage(newBase));
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.applySavedLanguage(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        themeDelegate.onActivityAttached(this)
        super.onCreate(savedInstanceState)
    }

    public override fun onDestroy() {
        themeDelegate.onActivityDetached()
        super.onDestroy()
    }

    public override fun onPause() {
        // This pairs with the register call in onResume, so a paused screen stops receiving error
        // responses.
        TransactionCallbacks.unregister(errorListener)
        themeDelegate.dismissAllDialogs()
        super.onPause()
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        themeDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    public override fun onResume() {
        TransactionCallbacks.register(errorListener, RequestType.SERVICE_PROCESSING)
        themeDelegate.onResume()
        super.onResume()
    }

    public override fun onStart() {
        themeDelegate.onActivityStarted(this)
        super.onStart()
    }

    public override fun onStop() {
        themeDelegate.onDestroy()
        super.onStop()
    }

    public override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // The window is set up after the content is in place, and both setContentView overloads do
        // this.
        themeDelegate.setupWindow(this)
    }

    public override fun setContentView(view: View?) {
        super.setContentView(view)
        themeDelegate.setupWindow(this)
    }

    fun requestPermissions(callback: (Boolean) -> Unit, vararg permissions: String) {
        // The delegate receives the permissions and reports the result through the Boolean
        // callback.
        themeDelegate.requestPermissions(callback, *permissions)
    }
}
