/*
 * Base activity that routes lifecycle calls, permission results and window setup through one
 * ThemeDelegate and applies the saved language to its context. In onCreate, onStart, onResume,
 * onPause, onStop, onDestroy and onRequestPermissionsResult, the delegate is called before the
 * superclass method. After either setContentView, setupWindow runs once the content view exists.
 * resetTheme and requestPermissions hand straight to the delegate.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import moxy.MvpAppCompatActivity

@SuppressLint("Registered")
open class PermissionActivity @JvmOverloads constructor(
    autoThemeEnabled: Boolean = false,
    dialogActivity: Boolean = false
) : MvpAppCompatActivity() {

    private val themeDelegate = ThemeDelegate(
        autoThemeEnabled = autoThemeEnabled,
        dialogActivity = dialogActivity
    )

    override fun attachBaseContext(newBase: Context) {
        // The base context is replaced by whatever LocaleManager returns, before any resources are
        // read through it.
        super.attachBaseContext(LocaleManager.applySavedLanguage(newBase))
    }

    /* ########### LIFECYCLE ########### */

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.applySavedLanguage(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The delegate runs before super.onCreate, so it acts before the superclass restores state
        // or views.
        themeDelegate.onActivityAttached(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        themeDelegate.onActivityDetached()
        super.onDestroy()
    }

    override fun onPause() {
        themeDelegate.dismissAllDialogs()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        themeDelegate.onRequestPermissionsResult(
            requestCode = requestCode,
            permissions = permissions,
            grantResults = grantResults
        )
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        themeDelegate.onResume()
        super.onResume()
    }

    override fun onStart() {
        themeDelegate.onActivityStarted(this)
        super.onStart()
    }

    override fun onStop() {
        themeDelegate.onDestroy()
        super.onStop()
    }

    /* ########### THEME ########### */

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        themeDelegate.setupWindow(this)
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        themeDelegate.setupWindow(this)
    }

    fun resetTheme() {
        themeDelegate.recreateIfRequired()
    }

    fun requestPermissions(callback: (Boolean) -> Unit, vararg requiredPermissions: String) {
        themeDelegate.requestPermissions(callback, *requiredPermissions)
    }
}
