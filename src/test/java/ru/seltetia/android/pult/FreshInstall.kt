package ru.seltetia.android.pult

import androidx.appcompat.app.AppCompatDelegate
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowPausedLooper
import ru.seltetia.android.pult.helper.LocationHelper
import unnamed.AppDatabase
import unnamed.CryptoManager
import unnamed.ExecutingOrders
import unnamed.MotivationManager
import unnamed.OrderStatus3
import unnamed.OrdersPoolLoader
import unnamed.OrdersPoolLoader2
import unnamed.PultSettings
import unnamed.RepeatingTimer
import unnamed.RequestsPool
import unnamed.ServerTime
import unnamed.SmsKeyExchange
import unnamed.TaximeterHelper2
import unnamed.TrafficThrottle
import unnamed.WorkStatusManager

/**
 * Each test starts as on a fresh install against a freshly seeded server. Robolectric gives every
 * test new app data, but in one JVM the app's objects, the stand-in server and background threads
 * outlive a test: its screens are closed, and the AES key, the settings cache, the handle of the
 * previous test's database, the loaded server settings, the line status, order counters and
 * position, the pools' loads, the motivation campaigns, a running taximeter, the requests still to be sent again, the screens AppCompat still knows (a theme change would recreate them), the SMS
 * retrievers still polling and the server's data are dropped before the application is created
 * (registered in META-INF/services).
 */
class FreshInstall : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // Nothing to drop before the first test of a sandbox (and the app's objects need the app).
        if (earlierTest) {
            Start.closeScreens()
            // The status and counters of the previous test's line (no listener hears it: the values go).
            set(WorkStatusManager::class.java, "status", OrderStatus3.DEFAULT)
            set(WorkStatusManager::class.java, "previousStatus", OrderStatus3.DEFAULT)
            for (counter in listOf("ilsOrders", "preOrders", "bookedOrders", "executingOrders", "notPassedInterviews", "auctionOrders")) {
                set(WorkStatusManager.OrdersCounter::class.java, counter, 0)
            }
            // The hashes and the inspection flag of the previous test's coordinates replies.
            set(WorkStatusManager.HashState::class.java, "autoInspection", false)
            for (hash in listOf("ilsHash", "ilsFromLogistHash", "auctionHash")) set(WorkStatusManager.HashState::class.java, hash, null)
            set(ExecutingOrders::class.java, "executingOrderId", -1L)
            set(ExecutingOrders::class.java, "executingOrder", null)
            set(ExecutingOrders::class.java, "lastLoadTime", -1L)
            set(ExecutingOrders::class.java, "loadedOrders", java.util.Collections.synchronizedList(ArrayList<Any>()))
            stop(ExecutingOrders::class.java, "loading")
            // The previous test's requests awaiting an answer are not sent again in this one (an
            // order's confirmation answered "unknown device" would sign the driver out).
            (RequestsPool::class.java.getDeclaredField("requests").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
            (RequestsPool::class.java.getDeclaredField("scheduler").apply { isAccessible = true }.get(null) as RepeatingTimer).cancel()
            // The pools load again, whatever the previous test loaded or had under way.
            for (field in listOf("blockReason", "lastIlsHash", "lastLogistHash")) set(OrdersPoolLoader::class.java, field, null)
            set(OrdersPoolLoader::class.java, "lastLoadTime", -1L)
            stop(OrdersPoolLoader::class.java, "loadingInProgress")
            for (field in listOf("blockReason", "lastRange")) set(OrdersPoolLoader2::class.java, field, null)
            set(OrdersPoolLoader2::class.java, "lastLoadTimeMillis", -1L)
            stop(OrdersPoolLoader2::class.java, "loading")
            // No motivation campaigns loaded (the map asks for them), no taximeter counting.
            MotivationManager.reset()
            TaximeterHelper2.destroy()
            // No position yet (an earlier test's would let the driver report arriving).
            set(LocationHelper::class.java, "lastLocation", null)
            set(LocationHelper::class.java, "previousLocation", null)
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
            // Last, as the objects above may read the settings when first touched: the settings and
            // database of the previous test go, its rows too: a thread of the previous test that reads
            // a setting before this test's app exists opens that database and would cache its values
            // (a driver signed in) for this test.
            AppDatabase.TableCleaner.clearAll()
            AppDatabase.SettingsDao.clearSettingsCache()
            AppDatabase::class.java.getDeclaredField("databaseRef").apply { isAccessible = true }.set(AppDatabase, null)
            // The server settings of the previous test count as not loaded (nor just requested, nor
            // under way: an answer to the previous test's request would be waited for in vain).
            PultSettings.reload(null)
            stop(PultSettings::class.java, "loading")
            PultSettings.SettingsCallbacks.clearCallbacks()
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
    }
}
