/*
 * Sets up the application process: it keeps a process-wide Context in the companion object, wraps
 * it with the saved language before the base context is attached and again on configuration
 * changes, and in onCreate injects dependencies and starts logging, analytics, maps, theme and
 * cached settings. Two AppSettings flags make some startup work run only once: a log session per
 * new version code and a single deletion of a map cache file. The companion also restarts the
 * process and offers helpers that stop BaseService.
 */
package ru.seltetia.android.pult.application

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import java.io.File
import ru.seltetia.android.pult.service.BaseService
import unnamed.Analytics
import unnamed.AppComponentHolder
import unnamed.AppSettings
import unnamed.AppVariant
import unnamed.BaseApplication
import unnamed.BuildConstants
import unnamed.LocaleManager
import unnamed.LogManager
import unnamed.MapsSetup
import unnamed.PendingIntentFactory
import unnamed.PultSettings
import unnamed.ThemeHelper
import unnamed.ThemeUtils
import unnamed.YandexMetricaReporter

class PultApp : BaseApplication(), androidx.work.Configuration.Provider {

    /** WorkManager starts on first use with this configuration (the background hot-orders worker). */
    override fun getWorkManagerConfiguration(): androidx.work.Configuration = androidx.work.Configuration.Builder().build()

    /**
     * The saved language is applied before super is called, so `context` here is the companion
     * field that initContext has just set to the locale-wrapped Context, and that wrapper becomes
     * the application's base context.
     */
    override fun attachBaseContext(base: Context) {
        initContext(base)
        super.attachBaseContext(context)
    }

    fun initContext(context: Context) {
        Companion.context = context
        Companion.context = LocaleManager.applySavedLanguage(context)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // apply change language
        initContext(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Replaces the locale-wrapped Context stored during attachBaseContext with the Application
        // itself; getAppContext returns this instance until a configuration change wraps it again.
        context = this
        AppComponentHolder.getAppComponent(this).inject(this)

        LogManager.init(applicationContext)
        ThemeUtils.setCompatVectorsEnabled(true)
        Analytics.initialize(this)
        MapsSetup.initMaps(this, "YOUR_MAPBOX_ACCESS_TOKEN")
        ThemeHelper.ThemeSettings.applyTheme()
        PultSettings.loadFromCache(this)

        // log version change
        AppSettings.apply {
            // A missing value reads as 0, which never matches the build's version code, so a fresh
            // install also starts a session; after that a session starts only when the saved code
            // differs from the running build.
            if (getInt("APP_PREV_VERSION_CODE", 0) != BuildConstants.VERSION_CODE) {
                putInt("APP_PREV_VERSION_CODE", BuildConstants.VERSION_CODE)
                LogManager.startSession()
            }
        }

        // delete google map cache file once
        AppSettings.apply {
            // The flag is set only when the block does not throw; File.delete returns false rather
            // than throwing when the file is absent, so a missing file still marks the cleanup as
            // done.
            if (!getBoolean("_DEBUG_FIX_GOOGLE_MAP", false)) {
                try {
                    File(filesDir, "ZoomTables.data").delete()
                    putBoolean("_DEBUG_FIX_GOOGLE_MAP", true)
                } catch (ignore: Exception) {
                }

            }
        }

        // Each listed brand activates the reporter with its own key; any other variant leaves it
        // inactive.
        when (AppVariant.getVariant()) {
            AppVariant.Brand.SELTETIA -> YandexMetricaReporter.activate(this, "YOUR_APPMETRICA_API_KEY_SELTETIA")
            AppVariant.Brand.LUULUU -> YandexMetricaReporter.activate(this, "YOUR_APPMETRICA_API_KEY_LUULUU")
            AppVariant.Brand.TAPPY -> YandexMetricaReporter.activate(this, "YOUR_APPMETRICA_API_KEY_TAPPY")
            AppVariant.Brand.CITYMOBIL -> YandexMetricaReporter.activate(this, "YOUR_APPMETRICA_API_KEY_CITYMOBIL")
            else -> {
            }
        }
    }

    companion object {
        /**
         * Keep a reference to the Application context
         */
        lateinit var context: Context

        fun getAppContext(): Context = context

        /**
         * Ends the process and lets an alarm relaunch it: BaseService is stopped, the launcher
         * intent is set to clear the existing task, wrapped with request code 10245 and scheduled
         * 150 ms ahead on the RTC clock, then System.exit kills the process. If no launch intent
         * is found, only the service is stopped.
         */
        fun restartApp(context: Context) {
            val packageName = context.packageName
            context.stopService(Intent(context, BaseService::class.java))
            val packageManager = context.packageManager
            if (packageManager != null) {
                val intent = packageManager.getLaunchIntentForPackage(packageName)
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    val mPendingIntent = PendingIntentFactory
                            .createActivityIntent(context, 10245, intent,
                                    Intent.FLAG_ACTIVITY_NEW_TASK)
                    val mgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    mgr[AlarmManager.RTC, System.currentTimeMillis() + 150] = mPendingIntent
                    System.exit(0)
                }
            }
        }

        /**
         * After the driver picked another language: the service is stopped, as its context keeps the
         * old locale, and the screen that changed it is recreated, which starts the service again in
         * the new language.
         */
        fun onLanguageChanged(context: Context) {
            context.stopService(Intent(context, BaseService::class.java))
            (context as? Activity)?.recreate()
        }

        /**
         * Stops BaseService and broadcasts the close-all-windows action to any receivers
         * registered for it.
         */
        fun closeAllWindows(context: Context) {
            context.stopService(Intent(context, BaseService::class.java))
            context.sendBroadcast(Intent("ru.seltetia.android.pult.action.CLOSE_ALL_WINDOWS"))
        }
    }
}
