/*
 * Supplies map-marker bitmaps per car class and city. A downloaded image is returned when the
 * loader already has it cached; otherwise a background load starts and a bundled drawable is
 * returned meanwhile. Per-key load state limits retries. A 404 can fall back to the image group's
 * default picture, requested with id -1. Each finished load notifies registered listeners with the
 * city and type, so they can ask for the bitmap again.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.TimeUnit

object CarClassMarkers : CallbackRegistry<CarClassMarkers.Listener>() {
    /**
     * Keyed by buildCacheKey. Holds the in-flight flag, the attempt count and the last attempt
     * time, which are written both here and from loader callbacks.
     */
    private val loadingStates = Collections.synchronizedMap(HashMap<String, LoadState>())
    /**
     * Keyed by image group. It becomes false once the server answers 404 for that group's default
     * picture; an absent entry counts as worth trying.
     */
    private val defaultPicAvailability = Collections.synchronizedMap(HashMap<Int, Boolean>())
    /**
     * Holds tags whose default picture has loaded, so later loads ask for id -1 directly instead
     * of the type's own image.
     */
    private val defaultPicTags = Collections.synchronizedSet(HashSet<String>())

    fun getMarkerBitmap(context: Context, typeAutoId: Int, city: Int): Bitmap {
        // The UL_BIRZHA variant never downloads and gets only the bundled drawable.
        return if (AppVariant.variant == AppVariant.Variant.UL_BIRZHA) {
            getDefaultBitmap(context)
        } else {
            loadBitmap(context, typeAutoId, city)
        }
    }

    fun getDefaultBitmap(context: Context): Bitmap {
        val res = when (AccountManager.getServiceType()) {
            ServiceGroup.TAXI, ServiceGroup.BUS, ServiceGroup.UNKNOWN, ServiceGroup.COURIER -> R.drawable.ic_car_marker_taxi
            ServiceGroup.GRUZ, ServiceGroup.TOW_TRUCK -> R.drawable.ic_car_marker_truck
        }
        // A new bitmap is decoded from resources on every call.
        return BitmapFactory.decodeResource(context.resources, res)
    }

    private fun loadBitmap(context: Context, typeAutoId: Int, city: Int, getDefaultPic: Boolean = false): Bitmap {
        val cacheKey = buildCacheKey(typeAutoId, city)
        // The group and type are joined with no separator, e.g. group 2 and type 15 give "215".
        val tag = PultSettings.imgGroup.value.toString() + typeAutoId
        // The fallback still uses the real type's cacheKey, so its attempts count against the same
        // limit and listeners get the real type.
        val autoImageId = if (getDefaultPic || tag in defaultPicTags) {
            -1
        } else {
            typeAutoId
        }
        val url = ApiUtils.getCarClassImage(autoImageId, PultSettings.imgGroup.value, context.getString(R.string.car_class_marker_size))

        try {
            val bitmap = ImageLoader(context, url).getCachedBitmap()
            if (bitmap != null) {
                if (getDefaultPic) {
                    // On the fallback path the caller is the error handler, not a draw, so
                    // listeners are told a picture is now available for this key.
                    notifyListeners(cacheKey)
                }

                return bitmap
            }

            val state = loadingStates[cacheKey]
            // A load starts for a new key, or when there have been fewer than 3 attempts, more
            // than 10 s since the last one (or a default picture is asked for) and none in flight.
            // Entries are never removed here, so after three attempts a key is not retried.
            if (state == null || state.attempts < 3 && (getDefaultPic || System.currentTimeMillis() - state.lastAttemptTime > 10000) && !state.loading) {
                log("$typeAutoId load")
                if (state == null) {
                    // A new entry starts with zero attempts and lastAttemptTime -1.
                    loadingStates[cacheKey] = LoadState(city, typeAutoId, false, 0, -1)
                }
                // These are set before start(), so a repeat call within 10 s, or while loading is
                // true, is refused by the condition above.
                loadingStates[cacheKey]?.loading = true
                loadingStates[cacheKey]?.attempts = (loadingStates[cacheKey]?.attempts ?: 0) + 1
                loadingStates[cacheKey]?.lastAttemptTime = System.currentTimeMillis()

                // The loader's own two retries happen inside one counted attempt.
                ImageLoader(context, url).setTtl(90, TimeUnit.DAYS).setMaxRetries(2)
                    .onSuccess {
                        if (getDefaultPic) {
                            log("default_pic loaded, using for $typeAutoId")
                            defaultPicTags.add(tag)
                        } else {
                            log("$typeAutoId loaded")
                        }
                        loadingStates[cacheKey]?.loading = false
                        notifyListeners(cacheKey)
                    }
                    .onError { code ->
                        loadingStates[cacheKey]?.loading = false
                        // Only a 404 leads to the default picture; other codes are just logged.
                        // loading was cleared first because the fallback call needs
                        // !state.loading; getDefaultPic lets it skip the 10 s wait.
                        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                            if (getDefaultPic) {
                                log("img_group ${PultSettings.imgGroup.value} doesn't has default pic")
                                defaultPicAvailability[PultSettings.imgGroup.value] = false
                            } else if (defaultPicAvailability[PultSettings.imgGroup.value] != false) {
                                log("$typeAutoId load error, try to get default pic")
                                loadBitmap(context, typeAutoId, city, getDefaultPic = true)
                            } else {
                                log("$typeAutoId load error")
                            }
                        } else {
                            log("$typeAutoId load error")
                        }
                    }
                    .start()
            } else {
                log("$typeAutoId skip load, it's loading now or max load attempt")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached on a cache miss, whether or not a load started, and after any exception.
        return getDefaultBitmap(context)
    }

    private fun notifyListeners(key: String) {
        // A key with no state notifies nobody.
        val state = loadingStates[key]
        if (state != null && hasCallbacks()) {
            for (listener in copyCallbacks()) {
                listener.onMarkerChanged(state.city, state.typeAutoId)
            }
        }
    }

    private fun buildCacheKey(typeAutoId: Int, city: Int): String {
        // For example, type 15 and city 3 give "15_markers_v1_3".
        return "${typeAutoId}_markers_v1_$city"
    }

    private fun log(text: String) {
        Logger.d("CarClassMarkersImageLoader", text)
    }

    class LoadState(
            val city: Int,
            val typeAutoId: Int,
            var loading: Boolean,
            var attempts: Int,
            var lastAttemptTime: Long)

    interface Listener {
        fun onMarkerChanged(city: Int, typeAutoId: Int)
    }
}
