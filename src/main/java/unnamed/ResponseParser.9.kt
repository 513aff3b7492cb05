package unnamed

import java.util.Calendar
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

// Turns server JSON responses into offers, parking types, card data, rate rows and phone contacts,
// and holds a small rounding helper.
object ResponseParser {
    fun parseOffers(response: JSONObject): OffersSnapshot {
        val categories = HashMap<Int, ConditionRule>()
        val descriptors = mutableListOf<ConditionRule>()

        response.optJSONArray("asht")?.let { arr ->
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val id = obj.optInt("id")
                // Only rules that parse to a value are kept.
                val rule = parseRule(obj, "")
                if (rule != null) categories[id] = rule
            }
        }

        // Entries of "ashtr" take the name of their parent "asht" entry as prefix.
        response.optJSONArray("ashtr")?.let { arr ->
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val parentId = obj.optInt("id_sh")
                // A parent missing from "asht", or whose rule was dropped, gives no prefix.
                val prefix = categories[parentId]?.name ?: ""
                val rule = parseRule(obj, prefix)
                if (rule != null) descriptors.add(rule)
            }
        }

        return OffersSnapshot(
            categories = categories.values.toList(),
            descriptors = descriptors.reversed()
        )
    }

    fun parseParkingTypes(response: JSONObject): List<ParkingType> {
        val result = mutableListOf<ParkingType>()
        if (response.has("parking_types")) {
            val arr = response.getJSONArray("parking_types")
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                result.add(ParkingType(
                    id = obj.optInt("id"),
                    city = obj.optInt("city"),
                    name = obj.optString("name")
                ))
            }
        }
        return result
    }

    fun parseCardInfo(response: JSONObject, balance: Int): LoyaltyCard {
        val cards = mutableListOf<LoyaltyCard.CardItem>()
        val codes = mutableListOf<LoyaltyCard.CardCode>()
        val groups = HashMap<Int, String>()

        if (response.has("array")) {
            (response.get("array") as? JSONArray)?.let { arr ->
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    cards.add(LoyaltyCard.CardItem(
                        title = obj.optString("n"),
                        id = obj.optInt("id"),
                        limit = obj.optInt("limit"),
                        groupId = obj.optInt("g"),
                        kind = obj.optInt("type"),
                        point = GeoPoint(obj.optDouble("x"), obj.optDouble("y"))
                    ))
                }
            }
        }

        if (response.has("codes")) {
            (response.get("codes") as? JSONArray)?.let { arr ->
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    val cal = Calendar.getInstance().apply {
                        // A code without a "dat" object throws here, and nothing in this method
                        // catches it.
                        timeInMillis = obj.getJSONObject("dat").optLong("\$date") + ClockSource.offsetMillis
                    }
                    val qr = obj.optString("qr")
                    codes.add(LoyaltyCard.CardCode(
                        id = obj.optInt("id"),
                        number = obj.optString("code"),
                        qrMatrix = QrDecoder.decode(qr),
                        issued = cal
                    ))
                }
            }
        }

        if (response.has("groups")) {
            (response.get("groups") as? JSONArray)?.let { arr ->
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    // A repeated group id keeps the last name.
                    groups[obj.optInt("id")] = obj.optString("n")
                }
            }
        }

        return LoyaltyCard(
            locations = cards,
            codes = codes,
            groupNames = groups,
            minBalance = response.optInt("min_balance"),
            bonusBalance = balance
        )
    }

    fun parseRateTable(jObj: JSONObject): List<TariffRow>? {
        return try {
            val result = mutableListOf<TariffRow>()
            if (jObj.has("array")) {
                val arr = jObj.getJSONArray("array")
                for (i in 0 until arr.length()) {
                    val row = arr.getJSONArray(i)
                    result.add(TariffRow(
                        fromH = row.getInt(0),
                        fromM = row.getInt(1),
                        toH = row.getInt(2),
                        toM = row.getInt(3),
                        costKopeks = row.getInt(4),
                        multiplier = row.getDouble(5)
                    ))
                }
            }
            result
        } catch (e: Exception) {
            // Any malformed row, or one with fewer than six entries, drops the whole table to
            // null, never a partial list. A missing "array" gives an empty list, so null and empty
            // mean different things.
            e.printStackTrace()
            null
        }
    }

    fun parsePhoneDepartments(jObj: JSONObject): List<PhoneContact> {
        val result = mutableListOf<PhoneContact>()
        if (jObj.has("ph_dep")) {
            try {
                val arr = jObj.getJSONArray("ph_dep")
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    val opts = obj.optLong("opt", -1L)
                    val number = obj.optString("phone", "")
                    var label = obj.optString("name", "")
                    if (number.isNotEmpty()) {
                        // A missing "opt" reads as -1 and counts as inactive. Otherwise bit 0
                        // decides.
                        val active = opts != -1L && BitUtils.instance.isBitSet(opts, 0)
                        if (label.isEmpty()) label = number
                        result.add(PhoneContact(number, label, active))
                    }
                }
            } catch (e: Exception) {
                // Entries parsed before the failure are kept, so the list may be cut short.
                e.printStackTrace()
            }
        }
        return result
    }

    @JvmStatic
    fun subtractPercent(value: Int, percent: Double): Int = value - (value * percent).roundToInt()
}
