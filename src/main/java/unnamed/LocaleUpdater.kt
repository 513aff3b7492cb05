package unnamed

import android.app.Activity

/** Applies a newly saved language: the app context is rewrapped and the screen rebuilt in it. */
object LocaleUpdater {
    fun update(activity: Activity) {
        LocaleManager.applySavedLanguage(activity.applicationContext)
        activity.recreate()
    }
}
