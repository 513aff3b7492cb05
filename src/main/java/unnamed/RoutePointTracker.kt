/*
 * Records which address points of the executing order the device has reached and keeps them per
 * order id as (address index, location) pairs, stored as JSON in temporary storage.
 * updateFromLocation drops location samples that come too close together, loads any stored points
 * for the order on first use, and records an address when the current location is within
 * distanceThreshold. Addresses after the first count only once the previous index is recorded.
 * addPoint appends entries that are not already present, and storePoints then rewrites the whole
 * list, which loadPoints reads back.
 */
package unnamed

import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.helper.LocationHelper
import unnamed.AppDatabase.TemporaryDao
import unnamed.RealtimeSettingsManager.TesterRegistry

object RoutePointTracker {

    /**
     * A missing key means the order's points are not loaded yet, not that none were reached.
     * containsPoint and updateFromLocation fill it from storage on demand.
     */
    val pointsByOrder = hashMapOf<Long, ArrayList<Pair<Int, GeoPoint>>>()

    private var lastLocation: GeoPoint? = null
    /**
     * -1 means no sample has been accepted yet. It is only read when lastLocation is non-null.
     */
    private var lastUpdateMillis: Long = -1

    val distanceThreshold: Double
        get() {
            // GRUZ and TOW_TRUCK get a wider radius, 0.35 against 0.20, in whatever units
            // GeoCodec.distance returns.
            if (AccountManager.serviceType == ServiceGroup.GRUZ || AccountManager.serviceType == ServiceGroup.TOW_TRUCK) { // Если пульт выбрал тип "Газель, грузовик или Эвакуатор"
                return 0.35
            } else {
                return 0.20
            }
        }

    private const val TAG = "DriverTrackController"

    fun containsPoint(orderId: Long, indexOfPoint: Int): Boolean {
        // Negative indexes return false before anything is loaded.
        if (indexOfPoint < 0) return false
        if (!pointsByOrder.containsKey(orderId)) {
            pointsByOrder[orderId] = loadPoints(orderId)
        }
        // Matches by index only; the stored location is ignored.
        return pointsByOrder[orderId]?.any { it.first == indexOfPoint } ?: false
    }

    fun updateFromLocation() {
        val location: GeoPoint = LocationHelper.recentLocation?.toGeoPoint() ?: return

        // Если разница между прошлой дистанцией и текущей менее 25 метро и в промежутке менее 15 секунд
        // то мы пропустим проверку
        if (lastLocation != null) {
            // A sample is skipped only when it moved at most 0.025 and no more than 15 s have
            // passed. For example, a move of 0.01 after 20 s is still processed.
            if (!(GeoCodec.distance(location, lastLocation!!) > 0.025) && Math.abs(System.currentTimeMillis() - lastUpdateMillis) <= TimeUnit.SECONDS.toMillis(15)) return
        }
        // Only accepted samples reset the baseline, so small moves add up against the last
        // accepted point.
        lastLocation = location
        lastUpdateMillis = System.currentTimeMillis()

        val executingOrder = ExecutingOrders.getExecutingOrder()
        if (executingOrder != null) {
            if (!pointsByOrder.containsKey(executingOrder.orderId)) {
                pointsByOrder[executingOrder.orderId] = loadPoints(executingOrder.orderId)
            }
            val points = pointsByOrder[executingOrder.orderId]
            executingOrder.addresses.forEachIndexed { index, address ->
                val addressLocation = address.location ?: return@forEachIndexed
                val distance = GeoCodec.distance(location, addressLocation)
                if (distance <= distanceThreshold) {
                    if (index > 0) {
                        // Points must be reached in order. One pass can record several consecutive
                        // addresses, because addPoint updates the same list that containsPoint
                        // reads.
                        if (!points.isNullOrEmpty() && containsPoint(executingOrder.orderId, index - 1)) { // Проверяем что предыдущая точка проехана)
                            addPoint(executingOrder.orderId, index, addressLocation)
                        }
                    } else {
                        addPoint(executingOrder.orderId, index, addressLocation)
                    }
                }
            }
        }
    }

    /**
     * Returns an empty list when nothing is stored or the JSON is malformed. Entries parsed before
     * a failure are kept, and missing fields become 0 or NaN through optInt and optDouble.
     */
    fun loadPoints(orderId: Long): ArrayList<Pair<Int, GeoPoint>> {
        var points = ArrayList<Pair<Int, GeoPoint>>()
        val pointsValueJson = TemporaryDao.getTemporaryValue(TemporaryDao.TemporaryCategory.CROSSED_ORDER_POINTS, orderId.toString())
        if (!pointsValueJson.isNullOrEmpty()) {
            try {
                val array = JSONArray(pointsValueJson)
                (0 until array.length()).forEach { i ->
                    val item = array.getJSONObject(i)
                    points.add(Pair(item.optInt("index"), GeoPoint(item.optDouble("lat"), item.optDouble("lng"))))
                }
            } catch (e: Exception) { }
        }
        logDebug(TAG, "restore_from_db, $orderId => [${points.joinToString(",") { "${it.first}:${it.second}" }}]")
        return points
    }

    fun addPoint(orderId: Long, indexOfPoint: Int, location: GeoPoint) {
        // Skips the point if the same index is already stored near this location according to
        // GeoCodec.isNear. The same index at a distant location is appended again. If the order
        // has no list, nothing is added but the toast can still show.
        if (pointsByOrder[orderId]?.any { GeoCodec.isNear(location, it.second) && it.first == indexOfPoint } != true) {
            pointsByOrder[orderId]?.add(Pair(indexOfPoint, location))
            storePoints(orderId)
            if (TesterRegistry.hasRole(TesterRegistry.UserRole.TESTER)) {
                val context = PultApp.getAppContext()
                ToastHelper.show(context, "НА ТОЧКЕ ${AddressFormatter.pointLabel(context, indexOfPoint)}")
            }
        }
    }

    fun storePoints(orderId: Long) {
        val array = JSONArray()
        pointsByOrder[orderId]?.forEach { item ->
            array.put(JSONObject().apply {
                put("index", item.first)
                put("lat", item.second.latitude)
                put("lng", item.second.longitude)
            })
        }
        // An empty list is never written, so this never clears a stored value.
        if (array.length() > 0) {
            val pointsValueJson = array.toString()
            TemporaryDao.putTemporary(TemporaryDao.TemporaryCategory.CROSSED_ORDER_POINTS, orderId.toString(), pointsValueJson)
            logDebug(TAG, "store_to_db, $orderId => [$pointsValueJson]")
        }
    }

}
