/*
 * A periodic WorkManager job that, between 7:00 and 19:59 local time, takes the device's last
 * known location and posts it to the server. If the server accepts the location, the job waits 30
 * seconds, requests ILS orders near it and shows a notification that opens ILSOrdersDialog with
 * those orders. Both requests go through sendServiceRequest, which POSTs the body and decompresses
 * and parses the JSON reply. The companion Scheduler enqueues one unique periodic request under
 * TAG, or cancels it; the worker itself cancels it when the account is unregistered or the server
 * forces a sign-out.
 */
package ru.seltetia.android.pult.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.android.gms.tasks.Task
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.zip.DataFormatException
import kotlinx.coroutines.delay
import org.json.JSONException
import org.json.JSONObject
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.helper.LocationHelper
import ru.seltetia.android.pult.ui.dialog.ILSOrdersDialog
import unnamed.Analytics
import unnamed.EncryptedRequest
import unnamed.AccountManager
import unnamed.CryptoManager
import unnamed.FeatureFlags
import unnamed.IlsSettings
import unnamed.NotificationHelper
import unnamed.OrderType
import unnamed.PendingIntentFactory
import unnamed.PultRequests
import unnamed.RealtimeSettingsManager
import unnamed.RequestFormatter
import unnamed.ResponseParser
import unnamed.logDebug

class ILSBackgroundWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    /**
     * Every path returns Result.success(), including failures caught by runCatching, so the next
     * attempt always comes from the periodic schedule and never from a retry.
     */
    override suspend fun doWork(): Result {
        // An unregistered account removes the periodic work entirely instead of only skipping this
        // run; a failure to cancel is ignored.
        if (!AccountManager.isRegistered()) {
            runCatching {
                Scheduler.cancel(applicationContext)
            }
            return Result.success()
        }
        logDebug("ILSBackgroundWorker", "do")
        return runCatching {
            // The hour is tested against 7..19 inclusive, so a run at 19:59 proceeds and a run at
            // 20:00 returns without sending anything.
            if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) !in 7..19) {
                return@runCatching Result.success()
            }

            // The location Task is polled once a second until it is complete or 10 seconds have
            // passed since start. Only a successful task's result is used; a missing or failed
            // task leaves coord null.
            val coord = LocationHelper(applicationContext).fetchLastLocation()?.let {
                var loc = it
                val start = System.currentTimeMillis()
                // wait up to 10 seconds for the location task to finish
                val valid: (Task<Location>) -> Boolean = { task ->
                    task.isSuccessful || task.isComplete || System.currentTimeMillis() - start >= 10000
                }
                while (!valid(loc)) {
                    delay(1000)
                }
                logDebug("ILSBackgroundWorker", "get loc OK")
                if (loc.isSuccessful) {
                    loc.getResult()
                } else null
            }
            // The fix must be under 5 minutes old by its own timestamp: a location taken 6 minutes
            // ago is dropped, and nothing is sent on this run.
            if (coord != null && System.currentTimeMillis() - coord.time < TimeUnit.MINUTES.toMillis(5)) {
                val valid = sendLocation(coord)
                // Orders are requested only after the server accepts the location. delay suspends
                // the coroutine for the 30-second pause rather than blocking a thread.
                if (valid) {
                    delay(30 * 1000)
                    loadIls(coord)
                }
            }
            return@runCatching Result.success()
        }.getOrDefault(Result.success())
    }

    /**
     * typeName is used as the target URL, and the request uses 5-second connect and read timeouts.
     * A 200 body is read whole, passed through CryptoManager.decompress and parsed as JSON; any
     * other status returns null. IO, decompression and JSON errors propagate to the callers, which
     * catch them.
     */
    @Throws(IOException::class, DataFormatException::class, JSONException::class)
    fun sendServiceRequest(request: EncryptedRequest): JSONObject? {
        val url = URL(request.typeName)
        // identify is called on the body before it is serialized, so any change it makes is part
        // of the bytes sent.
        RequestFormatter.identify(request.body)
        val requestData: ByteArray = request.body.toString().toByteArray()

        logDebug("ILSBackgroundWorker", request.toString())

        val conn: HttpURLConnection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 5000
            readTimeout = 5000
            requestMethod = "POST"
            doOutput = true
            doInput = true
            // The length comes from the same byte array that is written below, so the header
            // matches what is sent.
            setRequestProperty("Content-Length", requestData.size.toString())
        }

        try {
            conn.apply {
                outputStream.use { it.write(requestData) }
                connect()
            }

            when (conn.responseCode) {
                HttpURLConnection.HTTP_OK -> {
                    val text = BufferedReader(InputStreamReader(conn.inputStream)).run {
                        val response = readText()
                        close()
                        response
                    }
                    val resp = JSONObject(CryptoManager.decompress(text))
                    logDebug("ILSBackgroundWorker", "status=${conn.responseCode} $resp")
                    return resp
                }
                else -> {
                    logDebug("ILSBackgroundWorker", "status=${conn.responseCode}")
                    return null
                }
            }
        } finally {
            // Runs for 200 replies, other statuses, and when writing, reading or parsing throws.
            conn.disconnect()
        }

    }

    /**
     * Requests only ILS-type orders near coordinates. A null reply, a status other than 1, or an
     * empty order list ends the call without a notification, and any exception is swallowed.
     */
    fun loadIls(coordinates: Location) {
        logDebug("ILSBackgroundWorker", "load_ils")
        val request = PultRequests.OrderApi.getOrders(arrayOf(OrderType.ILS), location = coordinates)
        try {
            val resp = sendServiceRequest(request) ?: return
            val sts = resp.optInt("status")
            if (sts != 1) {
                val arr = resp.optJSONArray("error")
                // Scanning stops at the first "incorrect_huets", because sign-out and cancellation
                // only need to happen once.
                if (arr != null) for (i in 0 until arr.length()) {
                    val error = arr.getString(i)
                    if (error.equals("incorrect_huets")) {
                        AccountManager.signOut(applicationContext, skipShiftCheck = true, dontChangeAppState = true)
                        Scheduler.cancel(applicationContext)
                        break
                    }
                }
                return
            }
            val orders = ResponseParser.parseOrders(resp, false)
            if (orders.isEmpty()) {
                return
            }
            // FLAG_ACTIVITY_NEW_TASK is added because the dialog is started from a worker, not
            // from an activity.
            val orderIntent = Intent(applicationContext, ILSOrdersDialog::class.java)
                    .putExtra("EXTRA_FROM_ILS_OFFER", true)
                    .putParcelableArrayListExtra("EXTRA_ORDERS", orders)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The notification goes to the ILS_OFFERS category with a one-minute timeout. Its
            // content intent carries the parsed orders to the dialog.
            val notif = NotificationHelper.NotificationBuilder(NotificationHelper.NotificationCategory.ILS_OFFERS, 0)
                    .setTitle(applicationContext.getString(R.string.notification_ils_offer_title))
                    .setText(applicationContext.getString(R.string.notification_ils_offer_text))
                    .setTimeout(DateUtils.MINUTE_IN_MILLIS)
                    .setContentIntent(PendingIntentFactory.createActivityIntent(
                            applicationContext,
                            0x1388,
                            orderIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .build()
            // Showing the notification is posted to the main looper, because doWork runs off the
            // main thread. The analytics event below is logged as soon as this is posted, not
            // after the notification appears.
            Handler(Looper.getMainLooper()).post {
                NotificationHelper(applicationContext, notif).show()
            }
            Analytics.logEvent(Analytics.Event.ILS_OFFER_NOTIF_SHOWN)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true only when sts is 1 and aa is not 18; a missing aa reads as -1, so it counts as
     * accepted. A missing sts reads as 0 and returns false. An sts of -1 signs out and cancels the
     * work, and exceptions also return false.
     */
    fun sendLocation(coord: Location): Boolean {
        logDebug("ILSBackgroundWorker", "send_loc")
        val request = PultRequests.sendCoordinatesXY(coord)
        try {
            val resp = sendServiceRequest(request) ?: return false
            val sts = resp.optInt("sts")

            return when (sts) {
                1 -> {
                    val aa = resp.optInt("aa", -1)
                    aa != 18
                }
                -1 -> {
                    AccountManager.signOut(applicationContext, skipShiftCheck = true, dontChangeAppState = true)
                    Scheduler.cancel(applicationContext)
                    false
                }
                else -> false
            }
        } catch (e: Exception) {
        }
        return false
    }

    companion object Scheduler {
        private const val TAG = "ILSBackgroundWorker"

        /**
         * Runs every 15 minutes on a connected network, with exponential backoff starting at 10 s.
         * Testers get a first run after 1 minute and everyone else after 15.
         */
        fun buildRequest(): PeriodicWorkRequest {
            return PeriodicWorkRequest.Builder(ILSBackgroundWorker::class.java, 15, TimeUnit.MINUTES).apply {
                setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10 * 1000, TimeUnit.MILLISECONDS)
                if (RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.TESTER)) {
                    setInitialDelay(1, TimeUnit.MINUTES)
                } else {
                    setInitialDelay(15, TimeUnit.MINUTES)
                }
            }.build()
        }

        /**
         * Requires registration, both feature flags, and the ILS_ORDERS mode set to ENABLED.
         * REPLACE under TAG means a repeated call restarts the schedule with a fresh initial delay
         * instead of adding a second worker.
         */
        fun enqueue(context: Context) {
            if (!AccountManager.isRegistered()) {
                return
            }
            if (!FeatureFlags.Feature.ILS_BACKGROUND_WORKER.isEnabled || !FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_ILS_ORDERS)) {
                return
            }
            if (IlsSettings.getDialogState(IlsSettings.IlsKey.ILS_ORDERS) != IlsSettings.IlsMode.ENABLED) {
                return
            }
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.REPLACE, buildRequest())
            logDebug("ILSBackgroundWorker", "start")
            Analytics.logEvent(Analytics.Event.ILS_OFFER_WORKER_STARTED)
        }

        /**
         * Uses the same TAG as enqueue; when no such work is queued, the call changes nothing.
         */
        fun cancel(context: Context) {
            logDebug("ILSBackgroundWorker", "stop")
            WorkManager.getInstance(context).cancelUniqueWork(TAG)
        }
    }
}
