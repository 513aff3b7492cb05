package unnamed

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ResponseParser {
    /**
     * Every output key is always present, with "" for fields missing from the response. A failed
     * put stops filling the remaining keys and returns the partial object.
     */
    fun buildDriverInfo(response: JSONObject): JSONObject {
        val result = JSONObject()
        try {
            val driverFullName = SettingsStore.getString("DRIVER_FULL_NAME", "")
            result.put("driver_full_name", driverFullName)
            result.put("driver_id", AccountManager.getDriverId())
            result.put("driver_phone_number", AccountManager.getPhoneNumber())
            result.put("driver_our", response.optString("d_our", ""))
            result.put("driver_raskatnik", response.optString("d_ras", ""))
            result.put("franchising_name", response.optString("a_fr_name", ""))
            result.put("auto_color", response.optString("a_col", ""))
            result.put("auto_model", response.optString("a_mod", ""))
            result.put("auto_marka", response.optString("a_mar", ""))
            result.put("auto_number", response.optString("a_num", ""))
            result.put("auto_id", response.optString("a_id", ""))
            result.put("auto_park", response.optString("a_park", ""))
            result.put("auto_city", response.optString("a_city", ""))
            result.put("auto_type", response.optString("a_type", ""))
            result.put("auto_checker", response.optString("a_sh", ""))
            result.put("option_branding", response.optString("a_brend", ""))
            result.put("option_terminal", response.optString("a_ter", ""))
            result.put("option_chair", response.optString("a_kr", ""))
            result.put("option_chair_cradle", response.optString("a_krl", ""))
            result.put("option_booster", response.optString("a_bus", ""))
            result.put("option_magnets", response.optString("a_mgl", ""))
            result.put("option_airport", response.optString("a_air", ""))
            result.put("a_opt_1", response.optString("a_opt_1", ""))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return result
    }

    fun parseCarClasses(json: JSONObject): List<CarClassModel> {
        val list = ArrayList<CarClassModel>()
        try {
            if (json.has("car_classes")) {
                val arr = json.getJSONArray("car_classes")
                for (i in 0 until arr.length()) {
                    // Array entries are read as [id, name, int, int]. Object entries carry only id
                    // and name, so the last two fields become 0 and null. Any other entry type is
                    // skipped.
                    val item = arr.get(i)
                    when (item) {
                        is JSONArray -> {
                            list.add(CarClassModel(item.optInt(0), item.optString(1), item.optInt(2), item.optInt(3)))
                        }
                        is JSONObject -> {
                            list.add(CarClassModel(item.optInt("id"), item.optString("name"), 0, null))
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return list
    }

    fun joinPoints(points: List<GeoPoint>): String {
        // For example, two points give "55.1:37.2;55.3:37.4". An empty list gives "".
        return points.joinToString(";") { "${it.latitude}:${it.longitude}" }
    }

    fun parseSelectionState(response: JSONObject): RegistrationStatusModel {
        val vm = RegistrationStatusModel(response.optInt("ch"))

        // Each section has its own try, so a bad section leaves the others intact. Values added
        // before a failure inside a section stay.
        if (response.has("loaded")) {
            try {
                val loadedArr = response.getJSONArray("loaded")
                vm.setStatus(loadedArr.toString())
                for (i in 0 until loadedArr.length()) {
                    vm.getLoaded().add(loadedArr.getInt(i))
                }
            } catch (ignored: Exception) {}
        }

        if (response.has("to_reload")) {
            try {
                val toReloadArr = response.getJSONArray("to_reload")
                vm.setMessage(toReloadArr.toString())
                for (i in 0 until toReloadArr.length()) {
                    val obj = toReloadArr.getJSONObject(i)
                    // Entries without an id share the key -1, and a later duplicate id overwrites
                    // an earlier name.
                    vm.getReloadNames()[obj.optInt("id", -1)] = obj.optString("n")
                }
            } catch (ignored: Exception) {}
        }

        if (response.has("sel_data")) {
            try {
                val selData = response.getJSONObject("sel_data")
                val keys = selData.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val inner = selData.getJSONArray(key)
                    val pairs = ArrayList<Pair<String, String>>()
                    for (i in 0 until inner.length()) {
                        val obj = inner.getJSONObject(i)
                        pairs.add(Pair(obj.optString("k"), obj.optString("v")))
                    }
                    // Keys that are not integers are dropped. A non-array value ends the loop over
                    // the remaining keys.
                    key.toIntOrNull()?.let { intKey ->
                        vm.getSelectData()[intKey] = pairs
                    }
                }
            } catch (ignored: Exception) {}
        }

        return vm
    }

    /**
     * Only ACCEPTED and PROCESS_PAYMENT orders are returned; SUCCESS only updates the cached id,
     * and every other status is dropped. A JSONException ends the loop, but orders parsed before
     * it are kept and still sorted.
     */
    fun parseOrders(jObj: JSONObject): ArrayList<TaxiOrder> {
        val orders = ArrayList<TaxiOrder>()
        try {
            if (jObj.has("au_ordres")) {
                val ordersArray = jObj.getJSONArray("au_ordres")
                for (i in 0 until ordersArray.length()) {
                    val obj = ordersArray.getJSONObject(i)
                    val currentStatus = OrderStatus.fromStatusCode(obj.optInt("status"))
                    when (currentStatus) {
                        OrderStatus.SUCCESS -> {
                            val id = obj.optLong("id_order", -1L)
                            // A missing id_order gives -1, and zero or negative ids never
                            // overwrite the cached id.
                            if (id > 0) OrderIdCache.setCachedId(id)
                        }
                        OrderStatus.ACCEPTED, OrderStatus.PROCESS_PAYMENT -> {
                            val addresses = ArrayList<AddressPoint>()
                            if (obj.has("addresses")) {
                                val addrs = obj.getJSONArray("addresses")
                                for (j in 0 until addrs.length()) {
                                    val addrObj = addrs.getJSONObject(j)
                                    val cityId = addrObj.optString("a_city")
                                    // A house part of "0" counts as absent, so no city suffix is
                                    // added for it.
                                    val housePart = addrObj.optString("a_p").let { if (it == "0") "" else it }
                                    val housenumber = addrObj.optString("a_house")
                                    val rawAddress = addrObj.optString("a")

                                    val split = AddressFormatter.splitAddress(rawAddress, cityId)

                                    val parts = ArrayList<CharSequence>()
                                    parts.add(split.first)
                                    if (housenumber.isNotEmpty()) parts.add(housenumber)
                                    if (housePart.isNotEmpty()) parts.add(AddressFormatter.formatCity(cityId.toIntOrNull() ?: -1) + " $housePart")

                                    // For example, a street "Main St", house "12" and part "3"
                                    // join to "Main St, 12, <city> 3".
                                    val fullAddress = parts.joinToString(", ")
                                    val notes = split.second as String
                                    val comment = addrObj.optString("a_note")
                                    val lat = addrObj.optDouble("x")
                                    val lon = addrObj.optDouble("y")
                                    val point = GeoPoint(lat, lon)
                                    addresses.add(AddressPoint(fullAddress, notes, comment, point))
                                }
                            }
                            // Lifetime of the offer in ms and the absolute time it expires at
                            val ttlRemaining = obj.optInt("ttl") * 1000L
                            // The configured setting times 1000, for example 15 becomes 15000; it
                            // does not depend on this order.
                            val ttlTimeStamp = AppSettings.Settings2.getOrderTtlSetting().getValue() * 1000L
                            // For example, ttl 30 gives an expiry 30000 ms after now. The ttl
                            // field below is measured again from that expiry, so it can be a few
                            // ms under 30000.
                            val expiry = ttlRemaining + System.currentTimeMillis()
                            val createdAt = try {
                                val parser = DateFormats.getDateTimeSeconds()
                                parser.parseWithOffset(obj.optString("date_add_local"))
                            } catch (ignored: Exception) { Date() }

                            val newOrder = TaxiOrder(
                                id = obj.optString("_id"),
                                status = currentStatus,
                                addressPoints = addresses,
                                endPrice = obj.optInt("end_price"),
                                basePrice = obj.optInt("base_price"),
                                newEndPrice = obj.optInt("price"),
                                driverPrice = obj.optInt("dr_price"),
                                typeAuto = obj.optInt("type_auto"),
                                typeMoney = obj.optInt("type_money"),
                                distance = obj.optInt("dist_to_order"),
                                ttl = expiry - System.currentTimeMillis(),
                                ttlSeconds = ttlTimeStamp,
                                ttlTime = expiry,
                                dateAdd = createdAt,
                                cntPay = obj.optInt("cnt_dr"),
                                driver2Id = obj.optString("h9")
                            )
                            orders.add(newOrder)
                        }
                        else -> {}
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (orders.size > 1) {
            // Ascending by creation time, so the oldest order comes first.
            orders.sortBy { it.dateAdd.time }
        }
        return orders
    }

    fun parseIdNamePairs(response: JSONObject): List<Pair<Int, String>> {
        val items = ArrayList<Pair<Int, String>>()
        if (response.has("array")) {
            // Every element is read inside its own try, so a bad element is skipped. A non-array
            // "array" throws to the caller.
            val array = response.getJSONArray("array")
            for (i in 0 until array.length()) {
                try {
                    val obj = array.getJSONObject(i)
                    if (obj.has("id") && obj.has("n")) {
                        items.add(Pair(obj.optInt("id"), obj.optString("n")))
                    }
                } catch (ignored: Exception) {}
            }
        }
        return items
    }

    fun parseCards(response: JSONObject): List<CardInfo> {
        val cards = ArrayList<CardInfo>()
        try {
            if (response.has("array")) {
                val arr = response.getJSONArray("array")
                for (i in 0 until arr.length()) {
                    val cardObj = arr.getJSONObject(i)
                    // A missing IsActive counts as active, and only inactive cards are left out.
                    val isActive = if (cardObj.has("IsActive")) {
                        cardObj.optBoolean("IsActive", true)
                    } else {
                        true
                    }
                    if (!isActive) continue

                    val cardName = cardObj.optString("CardName")
                    // For example, "VISA 1234" gives "1234". Names shorter than 4 characters give
                    // "".
                    val lastFour = if (cardName.length >= 4) {
                        cardName.substring(cardName.length - 4)
                    } else {
                        ""
                    }
                    val cardId = cardObj.optString("CardId")
                    val holder = cardObj.optString("CardHolder", "")
                    cards.add(CardInfo(cardId, cardName, lastFour, holder))
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return cards
    }

    fun parseCancelReasons(response: JSONObject): List<String> {
        val list = ArrayList<String>()
        val arr = response.optJSONArray("cnc_reas") ?: return list
        for (i in 0 until arr.length()) {
            val txt = arr.optString(i)
            // Empty reasons are left out of the list.
            if (txt.isNotEmpty()) list.add(txt)
        }
        return list
    }

    fun parseNearbyPoints(response: JSONObject): List<Address2> {
        val addresses = ArrayList<Address2>()
        if (response.has("response")) {
            val jsonArray = response.getJSONArray("response")
            for (i in 0 until jsonArray.length()) {
                try {
                    val obj = jsonArray.getJSONObject(i)
                    val lat = obj.optDouble("lat", 0.0)
                    val lng = obj.optDouble("lng", 0.0)
                    // A point is dropped when either coordinate is 0.0, which also covers missing
                    // values.
                    if (lat != 0.0 && lng != 0.0) {
                        addresses.add(Address2(GeoPoint(lat, lng), obj.optString("house"), obj.optString("title")))
                    }
                } catch (ignored: Exception) {}
            }
        }
        return addresses
    }

    fun parseCarSettings(json: JSONObject): Map<Int, CarSettModel> {
        val map = HashMap<Int, CarSettModel>()
        try {
            if (json.has("cars_sett")) {
                val arr = json.getJSONArray("cars_sett")
                for (i in 0 until arr.length()) {
                    // Non-array entries are skipped. Index 1 of each entry is not read.
                    val item = arr.optJSONArray(i) ?: continue
                    val classId = item.optInt(0, -1)
                    val allowedStr = item.optString(2)
                    val excludedStr = item.optString(3)

                    if (classId != -1) {
                        // Only comma-separated integers are kept: "1,2,x" gives [1, 2], an empty
                        // string gives an empty list, and " 2" is dropped because of its space.
                        val allowed = allowedStr.split(",").mapNotNull { it.toIntOrNull() }
                        val excluded = excludedStr.split(",").mapNotNull { it.toIntOrNull() }
                        // A later entry with the same class id replaces the earlier one.
                        map[classId] = CarSettModel(allowed, excluded)
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return map
    }

    fun parseQrResult(response: JSONObject): OrderPoolData.QrCode {
        val code = response.optString("code")
        val title = response.optString("qr_code")
        val image = ApiConfig.resolveQrCode(title)
        // The QR result is stamped with the local time when it was parsed.
        val cal = Calendar.getInstance()
        return OrderPoolData.QrCode(0, code, image, cal)
    }
}
