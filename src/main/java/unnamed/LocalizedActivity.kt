/*
 * Activity base that reapplies the saved language to its context on attach and after every
 * configuration change, and forwards its lifecycle steps to a WindowSizer.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle

@SuppressLint("Registered")
open class LocalizedActivity : BaseActivity(
    false,
    true
) {

    override fun attachBaseContext(newBase: Context) {
        // The context returned by LocaleManager replaces newBase, so every later lookup through
        // this activity goes through it.
        super.attachBaseContext(LocaleManager.applySavedLanguage(newBase))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.applySavedLanguage(this)
    }

    private val lifecycleDelegate = WindowSizer()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window is configured before super.onCreate but resized only in onPostCreate, after
        // creation has finished.
        lifecycleDelegate.configureWindow(this)
        super.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        lifecycleDelegate.resizeWindow(this)
    }

    override fun onStart() {
        super.onStart()
        lifecycleDelegate.onDetach(this)
    }

    override fun onStop() {
        super.onStop()
        lifecycleDelegate.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleDelegate.onResume()
    }

}
