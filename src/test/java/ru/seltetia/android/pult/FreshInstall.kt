package ru.seltetia.android.pult

import android.database.sqlite.SQLiteCompatibilityWalFlags
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.impl.WorkManagerImpl
import java.util.TimeZone
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowPausedLooper
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.helper.LocationHelper
import ru.seltetia.android.pult.mvp.presenter.layers.LayerCoefficientsPresenter
import unnamed.AccountManager
import unnamed.AppDatabase
import unnamed.CryptoManager
import unnamed.DriverRatingSettings
import unnamed.ExecutingOrders
import unnamed.GeozoneMode
import unnamed.DriverStatus
import unnamed.MotivationManager
import unnamed.OpenOrdersLoader
import unnamed.OrdersPoolLoader
import unnamed.OrdersPoolLoader2
import unnamed.PultSettings
import unnamed.RepeatingTimer
import unnamed.RequestsPool
import unnamed.ServerTime
import unnamed.SmsKeyExchange
import unnamed.TaximeterHelper
import unnamed.TrafficThrottle
import unnamed.WorkStatusManager

/**
 * Each test starts as on a fresh install against a freshly seeded server. Robolectric gives every
 * test new app data, but in one JVM the app's objects, the stand-in server and background threads
 * outlive a test: its screens are closed, and the AES key, the settings cache, the handle of the
 * previous test's database, the loaded server settings, the line status and queue, order counters and
 * position, the pools' loads, the motivation, rating and coefficients caches, a running taximeter, the requests still to be sent again, the screens AppCompat still knows (a theme change would recreate them), the SMS
 * retrievers still polling, WorkManager's instance (it keeps the app it started with), the time zone a test set,
 * the app context (the database's) and the server's data are dropped before the application is created
 * (registered in META-INF/services).
 */
class FreshInstall : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // On a phone the app is not yet the process's application while it is attached, so the
        // framework's SQLite reads no global setting through it then; Robolectric makes it so before,
        // and the settings store that PultApp.attachBaseContext reads the saved language from would
        // fail on the unattached app. The flags are read as on a phone.
        SQLiteCompatibilityWalFlags.init(null)
        // Nothing to drop before the first test of a sandbox (and the app's objects need the app).
        if (earlierTest) {
            Start.closeScreens()
            // The status and counters of the previous test's line (no listener hears it: the values go).
            set(WorkStatusManager::class.java, "status", DriverStatus.DEFAULT)
            set(WorkStatusManager::class.java, "previousStatus", DriverStatus.DEFAULT)
            for (counter in listOf("ilsOrders", "preOrders", "bookedOrders", "executingOrders", "notPassedInterviews", "auctionOrders")) {
                set(WorkStatusManager.OrdersCounter::class.java, counter, 0)
            }
            // Nor its queue (the driver's place in it would show in this test's notification).
            set(WorkStatusManager.QueueState::class.java, "active", false)
            set(WorkStatusManager.QueueState::class.java, "currentQueue", null)
            // The hashes and the inspection flag of the previous test's coordinates replies.
            set(WorkStatusManager.HashState::class.java, "autoInspection", false)
            for (hash in listOf("ilsHash", "ilsFromLogistHash", "auctionHash")) set(WorkStatusManager.HashState::class.java, hash, null)
            set(ExecutingOrders::class.java, "executingOrderId", -1L)
            set(ExecutingOrders::class.java, "executingOrder", null)
            set(ExecutingOrders::class.java, "lastLoadTime", -1L)
            set(ExecutingOrders::class.java, "loadedOrders", java.util.Collections.synchronizedList(ArrayList<Any>()))
            stop(ExecutingOrders::class.java, "loading")
            // The motivation campaigns load again (a request of the previous test would hold them back).
            MotivationManager.reset()
            // The driver's rating is fetched again (its 30- and 1-minute windows start with the new install).
            set(DriverRatingSettings::class.java, "lastFetchTime", -1L)
            set(DriverRatingSettings::class.java, "lastForcedFetchTime", -1L)
            set(DriverRatingSettings::class.java, "loading", false)
            // The coefficients layer has no hexagons, filter or request window of the previous test.
            val coefficients = LayerCoefficientsPresenter::class.java
            for (field in listOf("selectedId", "payload")) set(coefficients, field, null)
            for (field in listOf("lastResponseTime", "lastRequestTime")) set(coefficients, field, -1L)
            set(coefficients, "rate", 0.0)
            set(coefficients, "rateTimestamp", 0L)
            set(coefficients, "runType", LayerCoefficientsPresenter.TYPE_COEFFICIENTS)
            for (field in listOf("cityId", "gruzId")) set(coefficients, field, -1)
            set(coefficients, "lastRequestId", "")
            (coefficients.getDeclaredField("itemsById").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            (coefficients.getDeclaredField("selectedTypes").apply { isAccessible = true }.get(null) as MutableList<Any?>)
                .apply { clear(); addAll(LayerCoefficientsPresenter.defaultTypes) }
            // The previous test's requests awaiting an answer are not sent again in this one (an
            // order's confirmation answered "unknown device" would sign the driver out).
            (RequestsPool::class.java.getDeclaredField("requests").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
            (RequestsPool::class.java.getDeclaredField("scheduler").apply { isAccessible = true }.get(null) as RepeatingTimer).cancel()
            // The pools load again, whatever the previous test loaded or had under way.
            for (field in listOf("blockReason", "lastIlsHash", "lastLogistHash")) set(OrdersPoolLoader::class.java, field, null)
            OrdersPoolLoader.clearLoadedOrders()
            stop(OrdersPoolLoader::class.java, "loadingInProgress")
            for (field in listOf("blockReason", "lastRange")) set(OrdersPoolLoader2::class.java, field, null)
            OrdersPoolLoader2.invalidateCache()
            stop(OrdersPoolLoader2::class.java, "loading")
            OpenOrdersLoader.clearLoadedOrders()
            stop(OpenOrdersLoader::class.java, "loading")
            // No taximeter counting.
            TaximeterHelper.destroy()
            // No position yet (an earlier test's would let the driver report arriving).
            set(LocationHelper::class.java, "lastLocation", null)
            set(LocationHelper::class.java, "previousLocation", null)
            // No geozone mode (go home, work inside …) nor home address of the previous test's driver.
            GeozoneMode.current = GeozoneMode.GeozoneStatus.NONE
            AccountManager.HomeAddress.homeAddress = null
            // No request pause or TCP that the previous test's server asked for.
            TrafficThrottle.clearCounters()
            TrafficThrottle.clearState()
            ServerTime.setNotUseUntil(0)
            // The previous test's screens are gone for AppCompat (a night mode or locale change recreates each it knows).
            val delegates = AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            val lock = AppCompatDelegate::class.java.getDeclaredField("sActivityDelegatesLock").apply { isAccessible = true }
            synchronized(lock.get(null)) { (delegates.get(null) as MutableCollection<*>).clear() }
            // No AES key: the server's data is seeded again and knows none (it would refuse the old one).
            CryptoManager.aesKey.clear()
            SmsKeyExchange.clearSession()
            set(CryptoManager::class.java, "aesEnabled", false)
            stop(CryptoManager::class.java, "generating")
            set(CryptoManager::class.java, "generationStartTime", -1L)
            set(CryptoManager::class.java, "failureCount", 0)
            set(CryptoManager::class.java, "generationCount", 0)
            // Until the new app is created, the previous test's threads (a sound download's
            // callback, a service's timer) find no app context, so they open no database of the
            // previous app for it, nor fill the settings cache from it (its driver was signed in).
            set(PultApp::class.java, "context", null)
            // Last, as the objects above may read the settings when first touched: the settings and
            // database of the previous test go (not while a thread reads or writes a setting).
            synchronized(AppDatabase.SettingsDao) {
                AppDatabase::class.java.getDeclaredField("databaseRef").apply { isAccessible = true }.set(AppDatabase, null)
                AppDatabase.SettingsDao.clearSettingsCache()
            }
            // The server settings of the previous test count as not loaded (nor just requested, nor
            // under way: an answer to the previous test's request would be waited for in vain).
            PultSettings.reload(null)
            stop(PultSettings::class.java, "loading")
            PultSettings.SettingsCallbacks.clearCallbacks()
            // WorkManager starts again with this test's app (it keeps the app that first used it), in the phone's time zone.
            WorkManagerImpl.setDelegate(null)
            set(WorkManagerImpl::class.java, "sDefaultInstance", null)
            TimeZone.setDefault(zone)
        }
        // The SMS retrievers of earlier tests stop polling (and deliver no code to this test's screen).
        Thread.getAllStackTraces().keys.filter { it.name == "sms-retriever" }.forEach { it.interrupt() }
        Start.reseed()
        if (earlierTest) {
            // What the threads of the test before posted to the main thread after its end (a screen's
            // redraw, a reply's callback) is dropped, as Robolectric drops it at the end of a test.
            ShadowPausedLooper.resetLoopers()
            ShadowChoreographer.reset()
        }
        earlierTest = true
    }

    private fun set(owner: Class<*>, field: String, value: Any?) =
        owner.getDeclaredField(field).apply { isAccessible = true }.set(null, value)

    /** Clears the "under way" flag (an AtomicBoolean) of the object. */
    private fun stop(owner: Class<*>, field: String) =
        (owner.getDeclaredField(field).apply { isAccessible = true }.get(null) as java.util.concurrent.atomic.AtomicBoolean).set(false)

    private companion object {
        var earlierTest = false
        val zone: TimeZone = TimeZone.getDefault()
    }
}
