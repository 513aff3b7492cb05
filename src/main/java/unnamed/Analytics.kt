/*
 * Sends screen views and named events to Firebase Analytics through one shared tracker that is
 * created lazily. Every screen helper funnels into logScreenView, which creates the tracker on
 * first use when it is given a context. logEvent never creates it, so events logged before any
 * initialize call or screen view are dropped.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import ru.seltetia.android.pult.application.PultApp

object Analytics {
    /**
     * Null until initialize runs; all logging goes through safe calls on it.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /** Callers reach the tracker as Analytics.instance too. */
    val instance: Analytics get() = this

    enum class Event(val event: String) {
        ILS_OFFER_WORKER_STARTED("ils_offers_worker_started"),
        ILS_OFFER_NOTIF_SHOWN("ils_offer_shown"),
        ILS_OFFER_NOTIF_PRESSED("ils_offer_pressed"),
        ILS_OFFER_TOOK_ORDER("ils_offer_took_order"),
        STAT_SLEPT_AFTER_TAKING_ORDER("stat_slept_after_taking_order"),
        STAT_SLEPT_AFTER_GOT_ORDER_LOGIST("stat_slept_after_got_order_logist"),
        TEST("_test")
    }

    fun trackScreen(context: Context, name: String) {
        logScreenView(context, name)
    }


    fun logEvent(event: Event, vararg params: Pair<String, String>) {
        try {
            val bundle = Bundle()
            if (params.isNotEmpty()) {
                // Each pair becomes a string parameter; a repeated key keeps the last value.
                params.forEach { bundle.putString(it.first, it.second) }
            }
            firebaseAnalytics?.logEvent(event.event, bundle)
        } catch (ignored: Exception) {
        }
    }

    fun initialize(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        // Ties later events to the driver id as it was at the moment of initialization.
        firebaseAnalytics?.setUserId(AccountManager.getDriverId())
    }

    fun logScreenView(context: Context?, name: String) {
        logDebug("UI", "$name shown")
        if (firebaseAnalytics == null) {
            // With neither a tracker nor a context there is nothing to log to, so the view is
            // skipped after the debug line.
            if (context == null) {
                return
            }
            initialize(context)
        }
        try {
            val bundle = Bundle()
            bundle.putString("screen_name", name)
            firebaseAnalytics?.logEvent("screen_view", bundle)
        } catch (ignored: Exception) {
        }
    }

    fun trackActivityScreen(activity: Activity, name: String) {
        logScreenView(activity, name)
    }

    fun trackFragmentScreen(fragment: Fragment, name: String) {
        // A detached fragment has no context, so the application context is used instead.
        logScreenView(fragment.context ?: PultApp.getAppContext(), name)
    }
}
