package ru.seltetia.android.pult

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import unnamed.AppDatabase

/**
 * Each test starts as on a fresh install. Robolectric gives every test new app data, but the app's
 * objects outlive a test: the settings cache and the handle of the previous test's database are
 * dropped before the application is created (registered in META-INF/services).
 */
class FreshInstall : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        AppDatabase.SettingsDao.clearSettingsCache()
        AppDatabase::class.java.getDeclaredField("databaseRef").apply { isAccessible = true }.set(AppDatabase, null)
    }
}
