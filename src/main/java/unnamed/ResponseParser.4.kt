package unnamed

import java.text.ParseException
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

object ResponseParser {

    fun parseOrderStats(response: JSONObject): DriverProcParams? {
        val arr = response.optJSONArray("array")
        if (arr != null && arr.length() > 0) {
            var lastTimeMs: Long = -1
            var result: DriverProcParams? = null
            for (i in 0 until arr.length()) {
                val item = arr.optJSONObject(i) ?: continue
                val inp   = item.optJSONObject("inp")
                val o     = item.optJSONObject("o")
                val dt    = item.optJSONObject("dt")
                val timeMs = dt?.optLong("\$date") ?: 0L
                // Only entries newer than the last accepted one are taken
                if (lastTimeMs != -1L && timeMs <= lastTimeMs) continue
                // The cutoff moves even when "inp" or "o" is missing, so such an entry can block
                // older ones after it while leaving the earlier result in place. Times 5, 3, 7
                // accept 5 and 7 only.
                lastTimeMs = timeMs
                if (inp != null && o != null) {
                    val dp      = o.optDouble("dp", 0.0)
                    val df      = o.optInt("df", 0)
                    val fp      = o.optDouble("fp", 0.0)
                    val ff      = o.optInt("ff", 0)
                    val apbf    = o.optDouble("apbf", 0.0)
                    val aptr    = o.optDouble("aptr", 0.0)
                    val aphd    = o.optDouble("aphd", 0.0)
                    val apg     = o.optDouble("apg",  0.0)
                    val apo     = o.optDouble("apo",  0.0)
                    val apt     = o.optDouble("apt",  0.0)
                    val ape     = o.optDouble("ape",  0.0)
                    val aapr    = o.optDouble("aapr", 0.0)
                    val aaprf   = o.optInt("aaprf", 0)
                    val dyt     = o.optInt("dyt", 0)
                    val aao     = o.optDouble("aao", 0.0)
                    val aaof    = o.optInt("aaof", 0)
                    val aao_fr  = o.optDouble("aao_fr", 0.0)
                    val aaof_fr = o.optInt("aaof_fr", 0)
                    // The two flags are true only when "dfpar" or "dffpar" is exactly 1.
                    val procDetails = ProcConfig.ProcDetails(
                        ProcConfig.ProcDetails.ProcType.fromValue(dyt), aao, aaof,
                        (o.optInt("dfpar", 0) == 1), aao_fr,
                        (o.optInt("dffpar", 0) == 1), aaof_fr
                    )
                    result = DriverProcParams(dp, df, fp, ff, apbf, aptr, aphd, apg, apo, apt, ape, aapr, aaprf, procDetails)
                }
            }
            // Null if no accepted entry had both "inp" and "o"; otherwise the last such entry
            // wins.
            return result
        }
        return null
    }

    fun parseTrips(response: JSONObject): List<TripRecord> {
        val res = ArrayList<TripRecord>()
        if (response.has("array")) {
            val arr = response.getJSONArray("array")
            for (i in 0 until arr.length()) {
                // A non-object element throws JSONException out of the method, since nothing here
                // catches it.
                val obj = arr.getJSONObject(i)
                val tp = obj.optInt("tp")
                // Only entries with "tp" 5 become trip records.
                if (tp == 5) {
                    var date: Calendar? = null
                    try {
                        // The date is "d" and "t" joined by a space, read in HolderActivity's time
                        // zone. On a parse failure the trip is dropped.
                        date = DateFormatter.parseWithZone(HolderActivity.getTimeZone(),
                            obj.optString("d") + " " + obj.optString("t"))
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    if (date != null) {
                        val pBOper = obj.optInt("p", 0)
                        val p = obj.optInt("pb", -1)
                        val cBOper = obj.optInt("c")
                        val c = obj.optInt("cb", -1)
                        val costOper = obj.optInt("ct")
                        val operPay = obj.optInt("oper_pay", 0)
                        val waitingCostOper = obj.optInt("c_dr", 0)
                        val hourCostOper = obj.optDouble("pr_dr", 0.0)
                        val cpp = obj.optInt("cpp")
                        val calcType = obj.optInt("cp", 0)
                        val fr_pr = obj.optDouble("fr_pr", 0.0)
                        val f_fix = obj.optInt("f_fix")
                        val d_fix = obj.optInt("d_fix")

                        // The franchise share is computed first and fed into the operator share.
                        val operTarVal = calcOperatorShare(costOper, hourCostOper, waitingCostOper,
                            calcType, cpp, operPay,
                            calcFranchiseShare(costOper, fr_pr, waitingCostOper,
                                calcType, cpp,
                                operPay, f_fix),
                            d_fix)
                        // Without a "cb" value the whole amount counts, otherwise only the "c" share
                        val calculatorVal = (operTarVal * (if (c <= 0) 1.0 else cBOper.toDouble() / operTarVal)).toInt()
                        val passangerCost  = operTarVal - calculatorVal
                        // The larger of waiting cost plus "cpp" and "ct". For example c_dr 40, cpp
                        // 200 and ct 220 give 240.
                        val cost = (waitingCostOper + cpp).coerceAtLeast(costOper)
                        // With "cb" this is about "c", leaving the rest to costCalculator. Without
                        // it the whole cost lands here and costCalculator is 0, the reverse of
                        // calculatorVal above.
                        val costPassOper  = (cost * (if (c > 0) cBOper.toDouble() / cost else 1.0)).toInt()
                        val costCalculator = cost - costPassOper
                        val idTrip = obj.optLong("id")
                        res.add(TripRecord(
                            idTrip,
                            date,
                            calculatorVal.let { if (it > 0) it else 0 },
                            passangerCost.let { if (it > 0) it else 0 },
                            pBOper,
                            p,
                            costPassOper,
                            costCalculator,
                            cost
                        ))
                    }
                }
            }
        }
        return res
    }

    fun parseOrderTotals(json: JSONObject): DriverFilter {
        val settings = json.optJSONObject("sett")
        val r = json.optJSONObject("r")
        // This section reads its points from "pr"; the others read "p".
        val rP = r?.optInt("pr") ?: 0
        val rE = (settings != null) && (settings.optInt("r_e") == 1)
        // The "r" limits are read only when "r_e" is 1, so "r" adds to maxTotal only then. The
        // other sections count toward it whatever their flag.
        val rTuple = if (rE) parseSectionLimits(settings, "r", rP) else null
        val e = json.optJSONObject("exp")
        val eP = e?.optInt("pr") ?: 0
        val eE = (settings != null) && (settings.optInt("e_e") == 1)
        val eTuple = parseSectionLimits(settings, "e", eP)
        val apR = json.optJSONObject("ap_r")
        val apRP = apR?.optInt("p") ?: 0
        val apRE = (settings != null) && (settings.optInt("ap_r_e") == 1)
        val apRTuple = parseSectionLimits(settings, "ap_r", apRP)
        val au = json.optJSONObject("au_p")
        val auP = au?.optInt("p") ?: 0
        val auE = (settings != null) && (settings.optInt("au_e") == 1)
        val auTuple = parseSectionLimits(settings, "au", auP)
        val b = json.optJSONObject("bns")
        val bP = b?.optInt("p") ?: 0
        val bE = (settings != null) && (settings.optInt("b_e") == 1)
        val bTuple = parseSectionLimits(settings, "b", bP)
        val total = rP + eP + apRP + auP + bP
        val maxTotal = (rTuple?.second ?: 0) + (eTuple?.second ?: 0) + (apRTuple?.second ?: 0) + (auTuple?.second ?: 0) + (bTuple?.second ?: 0)
        // Truncated and kept in 0..100. For example total 45 against maxTotal 180 gives 25. A
        // maxTotal of 0 gives 0.
        val totalPerc = (if (maxTotal > 0) (total.toFloat() / maxTotal * 100).toInt() else 0).coerceIn(0, 100)
        return DriverFilter(
            total, totalPerc,
            rP, rE, rTuple?.first ?: 0,
            apRP, apRE, apRTuple?.first ?: 0,
            eP, eE, eTuple?.first ?: 0,
            bP, bE, bTuple?.first ?: 0,
            auP,  auE,  auTuple?.first ?: 0,
            json.optInt("sts", -1)
        )
    }

    fun parsePushMessages(json: JSONObject): List<PushMessage> {
        val msgs = ArrayList<PushMessage>()
        try {
            if (json.has("pushes_msg")) {
                val array = json.getJSONArray("pushes_msg")
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val feedType = FeedType.fromType(obj.optInt("type"))
                    val title = obj.optString("title")
                    val text = obj.optString("text")
                    val timeSec = obj.optLong("o", 0)
                    // Defaults are -1 for the order and message ids and 0 for "o".
                    val orderId = obj.optLong("id_order", -1)
                    val msgId = obj.optInt("id", -1)
                    msgs.add(PushMessage(feedType, title, text, timeSec, orderId, msgId))
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return msgs
    }

    fun parseScoreEntries(json: JSONObject): List<RatingRecord> {
        val data = ArrayList<RatingRecord>()
        if (json.has("array")) {
            val array = json.getJSONArray("array")
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val date = obj.optJSONObject("d")
                // An entry without a date takes the current time, so it sorts with the newest.
                val dateVal = if (date != null) date.optLong("\$date", System.currentTimeMillis()) else System.currentTimeMillis()
                val cal = Calendar.getInstance()
                cal.timeInMillis = dateVal
                val score = obj.optInt("p")
                val exp = obj.optInt("l")
                data.add(RatingRecord(score, exp, cal))
            }
        }
        if (data.size > 1) {
            data.sortWith(CalendarDescComparator())
        }
        return data
    }


    fun parseBalanceEvents(json: JSONObject): List<TimedEntry> {
        val items = ArrayList<TimedEntry>()
        if (json.has("array")) {
            val array = json.getJSONArray("array")
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val dateVal = if (obj.has("dt"))
                    // A "dt" that is present but not an object throws JSONException.
                    obj.getJSONObject("dt").optLong("\$date", System.currentTimeMillis())
                else System.currentTimeMillis()
                val cal = Calendar.getInstance().apply { timeInMillis = dateVal }
                val type = obj.optInt("tp")
                // Only types 0, 1 and 2 are kept; any other "tp" is dropped. A missing number read
                // by optDouble is NaN.
                when (type) {
                    0 -> {
                        val oldRate = obj.optDouble("p_r")
                        val newRate = obj.optDouble("n_r")
                        items.add(TimedEntry.RateChangeEntry(oldRate, newRate, cal))
                    }
                    1 -> {
                        val rating = obj.optDouble("r")
                        val note = obj.optString("n")
                        items.add(TimedEntry.NoteEntry(rating, note, cal))
                    }
                    2 -> {
                        val rating = obj.optDouble("r")
                        val count = obj.optInt("cnt")
                        items.add(TimedEntry.RateEntry(rating, count, cal))
                    }
                }
            }
        }
        // Returns a new list in the reverse of the response order.
        return items.reversed()
    }

    fun parseSearchSettings(response: JSONObject): OrderSettings {
        val steps = RadiusSteps
        val radiusMeters = response.optInt("rad_search", steps.getMinRadiusMeters())
        val radiusMetersTm = response.optInt("rad_search_tm", steps.getMinRadiusMeters())
        // Pieces that are not integers are dropped. "3,x,7" gives [3, 7], and an absent key gives
        // an empty list.
        val apEn = response.optString("ap_en").split(",").mapNotNull { it.toIntOrNull() }
        val apAv = response.optString("ap_av").split(",").mapNotNull { it.toIntOrNull() }
        val opts      = ArrayList<Int>()
        val tariffs   = ArrayList<OrderSettings.TariffOption>()
        val optActive = HashMap<String, Boolean>()
        if (response.has("opt_auto")) {
            val arr = response.getJSONArray("opt_auto")
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val optId = obj.optString("p")
                val active = obj.optInt("v", 0) == 1
                val catId = obj.optInt("id", -1)
                // Only options with an "id" can satisfy a tariff's required options below.
                if (catId != -1) opts.add(catId)
                // Keyed by "p", so a repeated key keeps the last entry's value.
                optActive[optId] = active
                tariffs.add(OrderSettings.TariffOption(
                    optId,
                    catId,
                    obj.optString("n"),
                    active,
                    obj.optInt("e", 0) == 1
                ))
            }
        }
        val classes = ArrayList<OrderSettings.TariffClass>()
        if (apAv.isNotEmpty()) {
            for (cityTariff in apAv) {
                val name = CardTypes.getTypeName(cityTariff)
                val isSelected = apEn.contains(cityTariff)
                val tarifff = PultSettings.TariffCatalog.getCityRatesMap()
                val trRate = tarifff?.get(cityTariff)
                val reqOpts = trRate?.getReqOptions()
                val options: List<Product> =
                    if (tarifff != null && trRate != null && reqOpts != null) {
                        // Keeps the tariff's required ids, in the tariff's order, that appear in
                        // "opt_auto". Ids not found in the city tariffs are then skipped.
                        val reqOptIds = ArrayList<Int>()
                        for (optId in reqOpts) {
                            if (opts.contains(optId)) reqOptIds.add(optId)
                        }
                        ArrayList<Product>().apply {
                            for (tid in reqOptIds) {
                                val tariffff = PultSettings.TariffCatalog.getCityTariffs()?.find { it.getId() == tid }
                                if (tariffff != null) add(tariffff)
                            }
                        }
                    } else emptyList()
                val tarifffff = PultSettings.TariffCatalog.getCityOrders()
                // Null when the tariff is not among the city orders.
                val category = tarifffff?.find { it.getId() == cityTariff }?.getCategory()
                classes.add(OrderSettings.TariffClass(
                    cityTariff,
                    name,
                    isSelected,
                    options,
                    true,
                    false,
                    category
                ))
            }
        }
        return OrderSettings(
            radiusMeters,
            radiusMetersTm,
            (response.optInt("md", 1) != 0),
            classes,
            tariffs,
            optActive,
            (response.optInt("p_ta", 0)).let { if (it > 0) it else null },
            response.optInt("shift_ws") == 1,
            response.optInt("shift_dh") == 1,
            response.optInt("shift_cp")
        )
    }
}
