/*
 * Base activity that wraps its context with the saved language and forwards lifecycle steps to a
 * WindowSizer. configureWindow runs before super.onCreate, resizeWindow after onPostCreate, and
 * onDetach after onStart. onPause runs after onStop and onResume after onDestroy.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle

@SuppressLint("Registered")
open class LocalizedActivity2 : ThemedActivity(false, true) {


    private val lifecycleHelper =
        WindowSizer()


    override fun attachBaseContext(newBase: Context) {
        // The context is wrapped before the activity loads any resources, so those resources use
        // the saved language from the start.
        super.attachBaseContext(LocaleManager.applySavedLanguage(newBase))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the window is configured before the base class performs
        // its own creation.
        lifecycleHelper.configureWindow(this)
        super.onCreate(savedInstanceState)
    }


    override fun onStart() {
        super.onStart()
        lifecycleHelper.onDetach(this)
    }


    override fun onPostCreate(
        savedInstanceState: Bundle?
    ) {
        super.onPostCreate(savedInstanceState)
        lifecycleHelper.resizeWindow(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        lifecycleHelper.onResume()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the saved language to this activity after every configuration change.
        LocaleManager.applySavedLanguage(this)
    }


    override fun onStop() {
        super.onStop()
        lifecycleHelper.onPause()
    }
}
