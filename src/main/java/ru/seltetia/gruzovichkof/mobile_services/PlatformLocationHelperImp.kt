/*
 * Wraps the fused location provider so a screen can request periodic fixes, receive the chosen fix
 * from each batch through onLocationChanged, and optionally be asked to enable location settings.
 * startLocating sets the requested flag, replays the provider's cached fix and subscribes, while
 * requestLocationUpdates does nothing until that flag is set, which lets onResume resubscribe
 * after onPause without reviving a stopped session. Subscribe and unsubscribe calls are posted to
 * a main-looper handler so they run in call order. Subclasses override onLocationChanged and
 * onSettingsSatisfied, and the last chosen fix is shared by every instance through the companion
 * object.
 */
package ru.seltetia.gruzovichkof.mobile_services

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import unnamed.LifecycleProvider
import unnamed.LocationPicker
import unnamed.ScreenLifecycleListener

open class PlatformLocationHelperImp(
        val context: Context,
        private val resolutionRequestCode: Int
) : LocationCallback(), ScreenLifecycleListener {

    /**
     * Set by startLocating and cleared only by stopLocationUpdates; onPause leaves it untouched.
     */
    private var locationRequested = false
    /**
     * Limits the settings check to one attempt until the next user-required startLocating resets
     * it.
     */
    private var resolutionShown = false
    var started = false

    private val locationClient: FusedLocationProviderClient
    /**
     * Intervals are in milliseconds; the priority set here is overwritten by every startLocating
     * call.
     */
    private val locationRequest = LocationRequest.create().apply {
        setInterval(7000)
        setFastestInterval(3000)
        setPriority(100)
    }
    private val handler = Handler(Looper.getMainLooper())

    val isRequesting get() = locationRequested

    init {
        locationClient = LocationServices.getFusedLocationProviderClient(context)
    }

    @SuppressLint("MissingPermission")
    fun fetchLastLocation(): Task<Location>? {
        // Returns null instead of a task when permission is missing, so callers must handle both
        // outcomes.
        if (LocationPicker.hasLocationPermission(context)) {
            return locationClient.lastLocation
        }
        return null
    }

    @SuppressLint("MissingPermission")
    open fun startLocating(userRequired: Boolean) {
        if (LocationPicker.hasLocationPermission(context)) {
            locationRequested = true

            locationClient.lastLocation.addOnSuccessListener {
                it?.let(::onLocationChanged)
            }

            if (userRequired) {
                resolutionShown = false
                locationRequest.setPriority(100)
                requestLocationUpdates()
            } else {
                locationRequest.setPriority(102)
                requestLocationUpdates()
            }
        } else {
            // Without permission, the fix shared by all instances is delivered instead, if one was
            // ever chosen.
            lastLocation?.let(::onLocationChanged)
        }
    }

    open fun stopLocationUpdates() {
        if (locationRequested) {
            locationRequested = false

            // Posting keeps the removal ordered after any subscribe already posted to the same
            // handler.
            handler.post {
                locationClient.removeLocationUpdates(this)
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates() {
        val hasPermission = LocationPicker.hasLocationPermission(context)

        if (hasPermission && locationRequested) {
            handler.post {
                locationClient.requestLocationUpdates(locationRequest, this, Looper.getMainLooper())
            }

            // The settings check runs only when the context is an Activity, because the listeners
            // and the resolution dialog are bound to it.
            if (!resolutionShown && context is Activity) {
                resolutionShown = true

                val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
                val client = LocationServices.getSettingsClient(context)
                val task = client.checkLocationSettings(builder.build())

                task.addOnSuccessListener(context) {
                    // All location settings are satisfied.
                    onSettingsSatisfied()
                }

                task.addOnFailureListener(context) { exception ->
                    if ((exception as ApiException).statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        // Location settings are not satisfied. But could be fixed by showing the
                        // user a dialog.
                        if (resolutionRequestCode != Int.MIN_VALUE) {
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                val resolvable = exception as? ResolvableApiException
                                resolvable?.startResolutionForResult(context, resolutionRequestCode)
                            } catch (sendEx: IntentSender.SendIntentException) {
                                // Ignore the error.
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onLocationResult(locationResult: LocationResult) {
        // LocationPicker.chooseLocation picks one fix from the batch; a null pick leaves the
        // shared fix unchanged and notifies nobody.
        locationResult
                .locations
                .let(LocationPicker::chooseLocation)
                ?.let {
                    lastLocation = it
                    onLocationChanged(it)
                }
    }

    open fun onSettingsSatisfied() {

    }

    open fun onLocationChanged(location: Location) {

    }

    override fun onCreate(owner: LifecycleProvider) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleProvider) {
        super.onDestroy(owner)
    }

    override fun onPause(owner: LifecycleProvider) {
        super.onPause(owner)
        // Only the subscription is dropped, so the onResume call to requestLocationUpdates
        // subscribes again.
        handler.post {
            locationClient.removeLocationUpdates(this)
        }
    }

    override fun onResume(owner: LifecycleProvider) {
        super.onResume(owner)
        requestLocationUpdates()
    }

    override fun onStart(owner: LifecycleProvider) {
        super.onStart(owner)
        started = true
    }

    override fun onStop(owner: LifecycleProvider) {
        super.onStop(owner)
        started = false
    }

    companion object {
        /**
         * Static across instances, so a helper running without permission can still report a fix
         * that another helper obtained.
         */
        private var lastLocation: Location? = null
    }
}
