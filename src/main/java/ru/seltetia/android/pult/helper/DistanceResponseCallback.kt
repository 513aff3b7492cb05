/*
 * Writes a batched distance response into the shared cache. Each returned item is matched to the
 * order requested at the same position, and that order's entry gets distance, travel time, origin
 * and load time. The loading flag is cleared first, and listeners are notified on every call.
 */
package ru.seltetia.android.pult.helper

import org.json.JSONArray
import org.json.JSONObject
import ru.seltetia.android.pult.helper.OrderDistanceCache.Companion.distancesToAin
import ru.seltetia.android.pult.helper.OrderDistanceCache.Companion.instance
import ru.seltetia.android.pult.helper.OrderDistanceCache.Companion.isLoading
import unnamed.GeoPoint

class DistanceResponseCallback(
    private val entries: ArrayList<Pair<Long, GeoPoint>>,
    private val origin: GeoPoint
) : (JSONObject) -> Unit {
    override fun invoke(response: JSONObject) {
        isLoading.set(false)
        // A missing status reads as 0 and counts as failure, so nothing is written.
        if (response.optInt("status") == 1) {
            val distancesArr = (response.get("obj") as? JSONObject)?.get("distances") as? JSONArray
            if (distancesArr != null) {
                synchronized(distancesToAin) {
                    for (i in 0 until distancesArr.length()) {
                        val obj = distancesArr.getJSONObject(i)
                        val locId = obj.optInt("loc_id")
                        val distance = obj.optInt("distance")
                        val time = obj.optInt("time")
                        // loc_id is 1-based over entries, so loc_id 1 maps to entries[0]; a
                        // missing loc_id reads as 0, gives index -1 and is skipped.
                        val ent = entries.getOrNull(locId - 1)
                        if (ent != null) {
                            // The entry may have been evicted while the request ran; then nothing
                            // is written.
                            val entry = distancesToAin[ent.first]
                            entry?.drLocation = origin
                            // Meters to km: 2500 becomes 2.5.
                            entry?.distanceKm = distance / 1000.0
                            entry?.timeSecs = time
                            entry?.loadTime = System.currentTimeMillis()
                        }
                    }
                }
            }
        }
        // Notify listeners even when the status is not successful
        instance.copyCallbacks().forEach { l ->
            l.onOrdersUpdated()
        }
    }
}
