package unnamed

import java.io.IOException
import java.util.zip.DataFormatException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// This file holds part of the ResponseParser object, which turns server JSON
// responses into model objects.
// Used here, declared in other parts:
// fun parsePlans(array: JSONArray, flag: Boolean): List<Plan>
object ResponseParser {

    /**
     * Parses the compressed "apq" records into a [RouteBundle].
     *
     * @param response JSONObject
     * @return RouteBundle
     */
    @Throws(IOException::class, DataFormatException::class, JSONException::class)
    public fun parseRouteBundle(response: JSONObject): RouteBundle {
        var id = ""
        val apqArray =
            if (response.has("apq")) response.getJSONArray("apq") else null
        // A missing or empty "apq" gives a bundle with empty id and empty hash and no entries.
        if (apqArray == null || apqArray.length() <= 0) {
            return RouteBundle(id, "")
        }
        // Only the first element of "apq" is read; any further elements are ignored.
        val firstItem = apqArray.getJSONObject(0)
        val data = firstItem.optString("q")
        id = firstItem.optString("id", "")
        // An empty "q" still keeps the id read above, but the hash stays empty and no entries are
        // added.
        if (data.length <= 0) {
            return RouteBundle(id, "")
        }
        val compressor = CryptoUtil.Compressor.instance
        val decodeBase64 =
            CryptoUtil.ImageCodec.instance.decodeBase64(data)
        val decompressed = compressor.decompress(decodeBase64)
        // The hash is taken over the Base64 text exactly as received, not over the decoded or
        // decompressed bytes, so the same payload always gives the same hash.
        val md5Hex = CryptoUtil.HashUtil.instance.md5Hex(data)

        val bundle = RouteBundle(id, md5Hex)
        // Records are separated by ';', their fields by ':'
        val records = decompressed?.split(";")?.toTypedArray() ?: emptyArray()
        val length = records.size
        for (recordIndex in 0 until length) {
            val record = records[recordIndex]
            var title: String? = null
            var code = 0
            var ownerId = 0
            var secondaryFlag = 0
            var tw = 0
            var extraFlag = 0
            var optionFlag = 0
            var attach = 0
            var mk = 0
            var fr = 0L
            var ir = 0
            var ra = 0
            var groupCode = 0
            var primaryFlag = 0
            val acsIds: MutableSet<Int> = HashSet()
            val accessIds: MutableSet<Int> = HashSet()
            val parts = record.split(":").toTypedArray()
            val partCount = parts.size
            for (index in 0 until partCount) {
                val part = parts[index]
                // A record is only read when its first field is 0
                if (index == 0 && part.toIntOrNull() != 0) {
                    break
                }
                // Fields 12 to 14 and any field past 19 are not read. Unread fields keep the
                // defaults declared above.
                when (index) {
                    1 -> {
                        code = part.toIntOrNull() ?: 0
                    }

                    2 -> {
                        groupCode = part.toIntOrNull() ?: 0
                    }

                    3 -> {
                        title =
                            CryptoUtil.TextCodec.instance.uriDecode(part)
                    }

                    4 -> {
                        val acsParts =
                            part.split("-").toTypedArray()
                        for (i in acsParts.indices) {
                            // An id that does not parse is stored as -1, and the set keeps only
                            // one -1. For example, "3-x-y" gives {3, -1}.
                            acsIds.add(acsParts[i].toIntOrNull() ?: -1)
                        }
                    }

                    5 -> {
                        ownerId = part.toIntOrNull() ?: 0
                    }

                    6 -> {
                        primaryFlag = part.toIntOrNull() ?: 0
                    }

                    7 -> {
                        secondaryFlag = part.toIntOrNull() ?: 0
                    }

                    8 -> {
                        extraFlag = part.toIntOrNull() ?: 0
                    }

                    9 -> {
                        optionFlag = part.toIntOrNull() ?: 0
                    }

                    10 -> {
                        tw = part.toIntOrNull() ?: 0
                    }

                    11 -> {
                        mk = part.toIntOrNull() ?: 0
                    }

                    15 -> {
                        attach = part.toIntOrNull() ?: 0
                    }

                    16 -> {
                        // This is read as Long because it is multiplied by 1000 when the entry is
                        // built; 90 becomes 90000.
                        fr = part.toLongOrNull() ?: 0L
                    }

                    17 -> {
                        ir = part.toIntOrNull() ?: 0
                    }

                    18 -> {
                        ra = part.toIntOrNull() ?: 0
                    }

                    19 -> {
                        for (str in part.split(",")) {
                            val intOrNull =
                                str.toIntOrNull()
                            if (intOrNull != null) {
                                accessIds.add(intOrNull)
                            }
                        }
                        // The owner id from field 5 is added only when field 19 is present, even
                        // if field 19 is empty. This relies on fields being visited in ascending
                        // index order, so field 5 is already set.
                        accessIds.add(ownerId)
                    }
                }
            }
            bundle.entries.add(
                AutoDriverInfo(
                    code,
                    groupCode,
                    ownerId,
                    title,
                    acsIds,
                    primaryFlag == 1,
                    secondaryFlag == 1,
                    extraFlag == 1,
                    mk == 1,
                    ir == 1,
                    fr * 1000L,
                    ra,
                    accessIds,
                    optionFlag == 1,
                    tw,
                    attach
                )
            )
        }
        return bundle
    }


    /**
     * Parses the driver positions from "obj.drvs".
     *
     * @param response JSONObject
     * @return List<LocationState>
     */
    public fun parseDriverLocations(response: JSONObject): List<LocationState> {
        val list: MutableList<LocationState> = ArrayList()
        val obj = response.optJSONObject("obj")
        val drivers: JSONArray? = obj?.optJSONArray("drvs")
        if (drivers != null) {
            var index = 0
            while (index < drivers.length()) {
                // An element that is not an array throws JSONException, which this method does not
                // catch.
                val jSONArray = drivers.getJSONArray(index)
                val id: Int = jSONArray.optInt(0, 0)
                val lat: Double = jSONArray.optDouble(1, Double.NaN)
                val lng: Double = jSONArray.optDouble(2, Double.NaN)
                val rotation: Int = jSONArray.optInt(3, -1)
                // Both the string "1" and the number 1 count as true, because optString turns
                // numbers into text; a JSON true does not.
                val isInside: Boolean = jSONArray.optString(4) == "1"
                val isInside2: Boolean = jSONArray.optString(5) == "1"
                val destLat: Double = jSONArray.optDouble(6, Double.NaN)
                val destLng: Double = jSONArray.optDouble(7, Double.NaN)
                // Entries with id 0, missing coordinates or rotation -1 are dropped, so a rotation
                // sent as -1 cannot be kept.
                if (id != 0 && !lat.isNaN() && !lng.isNaN() && rotation != -1) {
                    val location = GeoPoint(
                        lat,
                        lng
                    )
                    // Without both destination coordinates, the destination is the current
                    // location.
                    val destination = if (!destLat.isNaN() && !destLng.isNaN()) {
                        GeoPoint(
                            destLat,
                            destLng
                        )
                    } else {
                        location
                    }
                    list.add(
                        LocationState(
                            id,
                            location,
                            destination,
                            rotation,
                            isInside,
                            isInside2
                        )
                    )
                }
                ++index
            }
        }
        return list
    }

    /**
     * Parses points written as "lat:lng;lat:lng;...".
     *
     * @param str String
     * @return List<GeoPoint>
     */
    public fun parseGeoPoints(str: String): List<GeoPoint> {
        val points: MutableList<GeoPoint> = ArrayList()
        if (str.isNotEmpty()) {
            // Trailing empty pieces are dropped, and empty middle pieces fail the size check. For
            // example, "1:2;;3:4;" gives two points.
            val strings2 = str.split(Regex(";")).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (item in strings2) {
                val strings3: List<String> = item.split(Regex(":"))
                // Fields after the second are ignored. A pair whose numbers do not parse is
                // skipped without error.
                if (strings3.size >= 2) {
                    val latD: Double? = strings3[0].toDoubleOrNull()
                    val lngD: Double? = strings3[1].toDoubleOrNull()
                    if (latD != null && lngD != null) {
                        val location = GeoPoint(
                            latD,
                            lngD
                        )
                        points.add(location)
                    }
                }
            }
        }
        return points
    }

    /**
     * Parses the "geozone" points of a response.
     *
     * @param response JSONObject
     * @return List<GeoPoint>
     */
    public fun parseGeozone(response: JSONObject): List<GeoPoint> {
        // A missing key gives an empty list rather than an error.
        return if (response.has("geozone")) {
            val geozoneString = response.optString("geozone")
            parseGeoPoints(geozoneString)
        } else {
            emptyList()
        }
    }

    /**
     * Parses the heat map entries from "orders".
     *
     * @param json JSONObject
     * @return List<HeatMapItem>
     */
    public fun parseHeatMapItems(json: JSONObject): List<HeatMapItem> {
        val items: MutableList<HeatMapItem> = ArrayList()
        // Missing "ID", "A_IN" or "A_OUT_1" throws here. Parsing then ends silently with the items
        // gathered so far.
        try {
            if (json.has("orders")) {
                val orders = json.getJSONArray("orders")
                for (i in 0 until orders.length()) {
                    val order = orders.getJSONObject(i)
                    val ID = order.getInt("ID")
                    val A_IN = order.getString("A_IN")
                    val A_OUT = order.getString("A_OUT_1")
                    // IDs 1 and 5 are shown only when their feature flag is on; every other ID is
                    // shown unless "self_engine" is 1.
                    if (ID == 1) {
                        var isShowOrder = false
                        if (FeatureFlags.isEnabled(FeatureFlags.Feature.HEATMAPS_PAGE_DRIVERS_MAP)) {
                            isShowOrder = true
                        }
                        if (isShowOrder) {
                            items.add(
                                HeatMapItem(
                                    ID,
                                    A_IN,
                                    A_OUT
                                )
                            )
                        }
                    } else if (ID == 5) {
                        // Показывать маркеры партнеров
                        var isShowOrder = false
                        if (FeatureFlags.isEnabled(FeatureFlags.Feature.HEATMAPS_PAGE_PARTNERS)) {
                            isShowOrder = true
                        }
                        if (isShowOrder) {
                            items.add(
                                HeatMapItem(
                                    ID,
                                    A_IN,
                                    A_OUT
                                )
                            )
                        }
                    } else {
                        // A missing "self_engine" reads as 0, so the item is kept.
                        val self_engine = order.optInt("self_engine")
                        if (self_engine != 1) {
                            items.add(
                                HeatMapItem(
                                    ID,
                                    A_IN,
                                    A_OUT
                                )
                            )
                        }
                    }
                }
            }
        } catch (e: JSONException) {
        }
        return items
    }

    /**
     * Parses the orders list.
     *
     * @param json JSONObject
     * @param type OrderType
     * @return ArrayList<OrderInfo>
     */
    public fun parseOrders(json: JSONObject, type: OrderType): ArrayList<OrderInfo> {
        val dataList = ArrayList<OrderInfo>()
        // A JSONException stops the loop and returns the orders already collected; later orders
        // are lost.
        try {
            if (json.has("orders")) {
                val orders = json.getJSONArray("orders")
                for (i in 0 until orders.length()) {
                    val order = orders.getJSONObject(i)

                    // A_IN
                    var A_IN = order.optString("A_IN")
                    var a_in_city = order.optString("a_in_city")

                    val inPoint = AddressFormatter.parseAddress(A_IN, a_in_city)

                    // A_OUT_1
                    var A_OUT_1 = order.optString("A_OUT_1")
                    var a_out_city = order.optString("a_out_city")

                    val outPoint = AddressFormatter.parseAddress(A_OUT_1, a_out_city)

                    // DAT
                    val ord_dat = order.optString("ord_dat")
                    val DAT = order.optString("DAT")
                    val ago = ord_dat + " " + DAT
                    // A date that fails to parse falls back to the current time, so such an order
                    // looks brand new.
                    val dateAgo = DateFormats.getDateTimeMinutesFormat().parseCalendarWithZone(ago, ServerTime.getDeviceTimeZone())
                        ?: ServerTime.getCalendar()

                    // a_in_proc
                    var a_in_proc = order.optDouble("a_in_proc", 0.0)
                    // Values of 100 or less become 0; larger values are divided by 100, so 1550
                    // becomes 15.5.
                    if (a_in_proc > 100) {
                        a_in_proc = a_in_proc / 100
                    } else {
                        a_in_proc = 0.0
                    }

                    // rph
                    var rph = order.optDouble("rph", 0.0)
                    // The negated comparison also turns NaN into 0, which a plain "rph <= 1" would
                    // let through. Any value up to 1 becomes 0.
                    if (!(rph > 1)) {
                        rph = 0.0
                    }

                    // rpj
                    var rpj = order.optDouble("rpj", 0.0)
                    // Same rule as a_in_proc: 250 becomes 2.5, and 100 becomes 0.
                    if (rpj > 100) {
                        rpj = rpj / 100
                    } else {
                        rpj = 0.0
                    }

                    val rfh = order.optInt("rfh", 0)

                    val tariffType = order.optLong("tw", 0L)
                    // Client type is 1 when the destination address is empty and 2 otherwise.
                    val clientType = if (outPoint.first.isEmpty()) 1 else 2
                    val tariff = TariffType.of(tariffType, clientType)
                    dataList.add(
                        OrderInfo(
                            order.optLong("ID"),
                            type,
                            order.optInt("ta", 0),
                            listOf(
                                AddressPoint(inPoint.first, inPoint.second),
                                AddressPoint(outPoint.first, outPoint.second),
                            ),
                            dateAgo,
                            a_in_proc,
                            rph,
                            rfh,
                            rpj,
                            order.optInt("DIST") / 1000f,
                            order.optInt("minimalka", -1),
                            order.optInt("version_change"),
                            order.optInt("ttc"),
                            false,
                            order.optInt("up_v"),
                            order.optString("h9"),
                            tariff
                        )
                    )
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return dataList
    }

    /**
     * Parses the zones from "minimalkas".
     *
     * @param obj JSONObject
     * @return List<ParkingZone>
     */
    public fun parseParkingZones(obj: JSONObject): List<ParkingZone> {
        val groups: MutableList<ParkingZone> = ArrayList()
        try {
            if (obj.has("minimalkas")) {
                val jsonarray_minimalkas = obj.getJSONArray("minimalkas")
                for (i in 0 until jsonarray_minimalkas.length()) {
                    val json_minimalka = jsonarray_minimalkas.getJSONObject(i)

                    // "i" and "d" are required, but "ta" is optional. A missing required array
                    // aborts the whole parse and keeps only the zones added so far.
                    val json_display = json_minimalka.getJSONArray("i")

                    val filters: MutableList<ParkingZone.ScheduleEntry> = ArrayList()
                    for (k in 0 until json_display.length()) {
                        val json_display_rule = json_display.getJSONObject(k)
                        val daysOfWeek: MutableList<Int> = ArrayList()
                        val jsonarray_daysOfWeek = json_display_rule.getJSONArray("d")
                        for (p in 0 until jsonarray_daysOfWeek.length()) {
                            daysOfWeek.add(jsonarray_daysOfWeek.getInt(p))
                        }
                        val driverTypes: MutableList<Int> = ArrayList()
                        if (json_display_rule.has("ta")) {
                            val jsonarray_sowt = json_display_rule.getJSONArray("ta")
                            for (m in 0 until jsonarray_sowt.length()) {
                                driverTypes.add(jsonarray_sowt.getInt(m))
                            }
                        }
                        val dayTimeFrom = json_display_rule.optInt("time_from")
                        val dayTimeTo = json_display_rule.optInt("time_to")
                        val rating = json_display_rule.optInt("m")
                        var order_school = json_display_rule.optInt("rating_ap")
                        val priority_by_zone_method = json_display_rule.optInt("zm") == 1
                        val is_autopark_payment = json_display_rule.optInt("ap") == 1
                        filters.add(
                            ParkingZone.ScheduleEntry(
                                dayTimeFrom,
                                dayTimeTo,
                                rating,
                                daysOfWeek,
                                driverTypes,
                                order_school,
                                priority_by_zone_method,
                                is_autopark_payment
                            )
                        )
                    }
                    // Rules are sorted per zone before the zone is built.
                    if (filters.size > 1) {
                        filters.sortWith(RuleValueComparator())
                    }

                    val boundaryString = json_minimalka.optString("b")
                    val boundaryPolygon = RouteGeometry.decodePoints(boundaryString, 6.0)

                    var location: GeoPoint? = null
                    if (json_minimalka.has("p")) {
                        val locationString = json_minimalka.optString("p")
                        // This position uses "lat,lng" with a comma, unlike the "lat:lng" pairs in
                        // parseGeoPoints. A malformed value leaves the location null.
                        val locationParts = locationString.split(",")
                        if (locationParts.size >= 2) {
                            val latD: Double? = locationParts[0].toDoubleOrNull()
                            val lngD: Double? = locationParts[1].toDoubleOrNull()
                            if (latD != null && lngD != null) {
                                location = GeoPoint(
                                    latD,
                                    lngD
                                )
                            }
                        }
                    }

                    groups.add(
                        ParkingZone(
                        json_minimalka.optString("n", ""),
                        boundaryPolygon,
                        boundaryPolygon.joinToString(transform = PairConcatFormatter),
                        location,
                        filters
                    )
                    )
                }
                // Zones are sorted only after all are read, so the returned order comes from the
                // comparator, not the server.
                if (groups.size > 1) {
                    groups.sortWith(ItemValueComparator())
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return groups
    }

    /**
     * Parses the plans from "m_s2" and "m_s2r".
     *
     * @param response JSONObject
     * @return MotivationData
     */
    public fun parseMotivationData(response: JSONObject): MotivationData {
        val list: MutableList<Plan> = ArrayList()
        val autoList: MutableList<Plan> = ArrayList()
        val m_s2: Any? = if (response.has("m_s2")) {
            response.get("m_s2")
        } else {
            null
        }
        val m_s2r: Any? = if (response.has("m_s2r")) {
            response.get("m_s2r")
        } else {
            null
        }
        // A value that is present but not an array is ignored, leaving that list empty.
        if (m_s2 is JSONArray) {
            list.addAll(parsePlans(m_s2, false))
        }
        if (m_s2r is JSONArray) {
            autoList.addAll(parsePlans(m_s2r, true))
        }
        // The list from "m_s2r" comes first here, so swapping the arguments would swap the two
        // plan kinds.
        return MotivationData(autoList, list)
    }

}
