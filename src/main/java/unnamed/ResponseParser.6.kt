package unnamed

import java.util.Calendar
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject

// Turns server JSON into lists and models for cities, driver info, currencies, options,
// PLE types, radios, cards and rating maps, and holds the commission and fee calculations
// and the driver profile parser.
object ResponseParser {
    fun parseCities(response: JSONObject): List<RoutePoint> {
        val list = mutableListOf<RoutePoint>()
        try {
            if (response.has("cities")) {
                val ca = response.getJSONArray("cities")
                val size = ca.length()
                for (i in 0 until size) {
                    val co = ca.getJSONObject(i)
                    val cx = co.optDouble("cx", Double.NaN)
                    val cy = co.optDouble("cy", Double.NaN)
                    // Coordinates are kept only when both cx and cy read as numbers; otherwise the
                    // point has null coords.
                    val coords = if (!cx.isNaN() && !cy.isNaN()) GeoPoint3(cx, cy) else null
                    list.add(
                        RoutePoint(
                            co.optInt("id"),
                            co.optString("n", ""),
                            coords
                        )
                    )
                }
            }
        } catch (e: JSONException) { 
            e.printStackTrace() 
        }
        return list
    }
    /**
     * There is no try block here, so a "driver_info", "phones" or "fio2" of the wrong type throws
     * to the caller.
     */
    fun parseDriverInfo(status: Int, response: JSONObject): DriverInfo2 {
        
        val addPhones = mutableListOf<String>()
        var phone = ""
        var hobby = ""
        var unique_nick = ""
        
        if (response.has("driver_info")) {
            val dinfoObj = response.getJSONObject("driver_info")
            hobby = dinfoObj.optString("hobby")
            unique_nick = dinfoObj.optString("unique_nick")

            if (dinfoObj.has("phones")) {
                
                val phones = dinfoObj.getJSONArray("phones")
                
                for (i in 0..phones.length() - 1) {

                    // Only index 0 can become the main phone. If that entry is empty, phone stays
                    // "" and no later entry is promoted. Empty later entries are dropped.
                    val checkPhone = phones.getString(i)
                    if (!checkPhone.isEmpty()) {
                        if (i == 0) {
                            phone = checkPhone
                        }
                        else {
                            addPhones.add(checkPhone)
                        }
                    }
                }
            }
        }

        // Name parts come from the "fio2" array, one part per index
        val fio = arrayOf("", "", "")
        if (response.has("fio2")) {
            val fioArr = response.getJSONArray("fio2")
            for (i in 0 until fioArr.length()) {
                // Items after the third are ignored. Missing parts stay "".
                if (i in 0..2) {
                    fio[i] = fioArr.getString(i)
                }
            }
        }
        
        var id_cmp_terminal = -1
        var terminal_login = ""
        var terminal_pass = ""

        // A "dr_ter" object takes precedence over the flat fields. Inside it a missing id_cmp
        // becomes 0, while the flat fallback uses -1.
        val fr_terminal = response.optJSONObject("dr_ter")
        if (fr_terminal != null) {
            
            id_cmp_terminal = fr_terminal.optInt("id_cmp")
            terminal_login = fr_terminal.optString("login")
            terminal_pass = fr_terminal.optString("pass")

        } else {
            id_cmp_terminal = response.optInt("id_cmp_terminal", -1)
            terminal_login = response.optString("terminal_login")
            terminal_pass = response.optString("terminal_pass")
        }

        var driver_fr_rating = 0.0f
        
        // Each entry is an array whose second item is a score in tenths
        val arr_rating = response.optJSONArray("fr_rating")
        if (arr_rating != null) {

            var rating_sum = 0
            
            val size = arr_rating.length()
            for (ix in 0..size - 1) {
                val rating_val = arr_rating.optJSONArray(ix)?.optInt(1) ?: 0
                rating_sum += rating_val
                
            }
            if (rating_sum > 0 && size > 0) {
                driver_fr_rating = rating_sum / 10.0f  / size
            }
        }

        return DriverInfo2(
            fio[0],
            fio[1],
            fio[2],
            response.optString("fio"),
            response.optInt("balance"),
            response.optString("dr_img_url"),
            response.optInt("tac", DeviceInfo.Defaults.defaultTac()),
            response.optString("dr_img_code"),
            response.optString("auto_number"),
            response.optString("auto_marka"),
            response.optString("auto_model"),
            response.optString("auto_column"),
            response.optString("auto_park_name"),
            id_cmp_terminal,
            terminal_login,
            terminal_pass,
            response.optString("fr_nm"),
            response.optDouble("fr_pr", 0.0),
            response.optInt("fr_fix", 0),
            response.optInt("en_fr_r", 0) == 1,
            driver_fr_rating,
            phone, 
            addPhones, 
            hobby,
            unique_nick,
            response.optString("pass_lc"),
            response.optString("permit"),
            status
        )
    }
    
    
    fun parseCurrencies(j: JSONObject): List<CurrencyInfo> {
        val list = mutableListOf<CurrencyInfo>()
        try {
            if (j.has("currencies")) {
                val ca = j.getJSONArray("currencies")
                for (i in 0 until ca.length()) {
                    val co = ca.getJSONObject(i)
                    list.add(
                        CurrencyInfo(
                            id = co.optInt("id"),
                            icon = co.optString("icon", ""),
                            iso_name = co.optString("iso_name", ""),
                            iso_code = co.optString("iso_code", ""),
                            name = co.optString("name", ""),
                            c_code = co.optString("c_code", ""),
                            precision = co.optInt("precision", 0)
                        )
                    )
                }
            }
        } catch (e: JSONException) { 
            e.printStackTrace() 
        }
        return list
    }

    /**
     * The percent arrives as a whole number, e.g. 15.0 becomes 0.15 on the next line. When
     * calc_from is positive it replaces the derived base, otherwise the base is the price less
     * parking, waiting and operator pay. Waiting is taken out of the base and then passed through
     * subtractPercent on its own. The franchise part and the driver fix are subtracted only when
     * positive.
     */
    fun calcCommission (price_total: Int,
                        _calc_percent: Double,
                        calc_from: Int,
                        parking_price: Int,
                        waiting_cost_total: Int,
                        oper_pay: Int,
                        franch_part: Int,
                        d_fix: Int) : Int {

        val calc_percent = _calc_percent / 100

        var over_part = 0
        if (calc_from > 0) {
            over_part = subtractPercent(calc_from, calc_percent)
        }
        else {
            val fix_from = price_total - parking_price - waiting_cost_total - oper_pay;
            over_part = subtractPercent(fix_from, calc_percent);
        }
        
        over_part += subtractPercent(waiting_cost_total, calc_percent);

        if (franch_part > 0) {
            over_part -= franch_part;
        }

        if (d_fix > 0) {
            over_part -= d_fix;
        }
        return over_part
    }

    fun parseOptions(j: JSONObject): List<RequestOption> {
        
        val list = mutableListOf<RequestOption>()
        try {
            // There is no has() check. A missing "options" array throws, is caught silently, and
            // yields an empty list.
            val arr = j.getJSONArray("options")
            val sz = arr.length()
            for (i in 0..sz -1) {
                val io = arr.getJSONObject(i)

                val id_option = io.optInt("id_option")

                // Options whose ids are in the disabled set never reach the list.
                if (AppSettings.Settings2.disabledOptionIds().contains(id_option)) {
                    continue
                }
                
                list.add(
                    RequestOption(
                        id_option,
                        io.optString("name"),
                        io.optInt("price", 0),
                        io.optInt("disabled", 0) != 1,
                        io.optInt("hidden", 0) == 1,
                    )
                )
            }

        } catch (e: JSONException) {
        }
        return list
    }

    fun parsePleTypes(j: JSONObject): List<PleType> {
        val list = mutableListOf<PleType>()
        try {
            if (j.has("ple_types")) {
                val a = j.getJSONArray("ple_types")
                for (i in 0 until a.length()) {
                    val o = a.getJSONObject(i)
                    list.add(
                        PleType(
                            id   = o.optString("_id"),
                            name = o.optString("name")
                        )
                    )
                }
            }
        } catch (e: JSONException) { 
            e.printStackTrace() 
        }
        return list
    }

    /**
     * Example with fr_pr = 10 and calc_from = 0: price 1000, parking 100, waiting 50 and oper_pay
     * 0 give a base of 850, so the fee is 85 + 5 = 90. With calc_from = 500 it is (500 + 50) * 0.1
     * = 55. Rounding happens once, on the summed value.
     */
    fun calcRoundedFee(
        price_total: Int,
        fr_pr: Double,
        calc_from: Int,
        parking_price: Int,
        waiting_cost_total: Int,
        oper_pay: Int,
        f_fix: Int
    ): Int {
        var fr_calc = 0

        if (fr_pr > 0) {

            val calc_percent = fr_pr / 100

            if (calc_from > 0) {
                fr_calc += ((calc_from + waiting_cost_total) * calc_percent).roundToInt()
            } else {
                val fix_from = price_total - parking_price - waiting_cost_total - oper_pay
                fr_calc += (fix_from * calc_percent + waiting_cost_total * calc_percent).roundToInt()
            }
        }
        
        // The fixed part is added even when fr_pr is zero or negative, and it is added after
        // rounding.
        if (f_fix > 0) {
            fr_calc += f_fix
        }
        return fr_calc
    }
    
    
    fun parseRadios(j: JSONObject): List<RadioStation> {
        val list = mutableListOf<RadioStation>()
        try {
            if (j.has("radios")) {
                val ra = j.getJSONArray("radios")
                for (i in 0 until ra.length()) {
                    val ro = ra.getJSONObject(i)
                    list.add(
                        RadioStation(
                            ro.optInt("id"),
                            ro.optString("name"),
                            ro.optString("freq")
                        )
                    )
                }
            }
        } catch (e: JSONException) { 
            e.printStackTrace() 
        }
        return list
    }

    fun parseCards2(jObj: JSONObject): List<CardModel> {

        val cards = mutableListOf<CardModel>()

        try {
            if (jObj.has("arr_cards")) {

                val cArray = jObj.getJSONArray("arr_cards")
                val size = cArray.length()

                for (i in 0..size - 1) {

                    val cObj = cArray.getJSONObject(i)
                    cards.add(
                        CardModel(
                            card_id = cObj.optString("card_id", ""),
                            card_number = cObj.optString("card_number", ""),
                            card_cmp_name = cObj.optString("card_cmp_name", ""),
                            type = cObj.optInt("type", 0),
                            status = cObj.optInt("status", 1),
                            status_name = cObj.optString("status_name", "")
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return cards
    }

    fun parseRatingMap(response: JSONObject): Map<Int, Int> {
        val map = hashMapOf<Int, Int>()
        try {
            if (response.has("ptr")) {
                val ra = response.getJSONArray("ptr")
                val size = ra.length()
                for (i in 0 until size) {
                    val ro = ra.getJSONObject(i)
                    val id = ro.optInt("i", -1)
                    val r = ro.optInt("r", -1)
                    // Entries with a negative id or a non-positive rating are skipped. For a
                    // duplicate id, the later entry wins.
                    if (id >= 0 && r > 0) map[id] = r
                }
            }
        } catch (e: JSONException) { 
            e.printStackTrace() 
        }
        return map
    }
    fun parseProfile(json: JSONObject): DriverProfile2 {
        val d = json.optJSONObject("d")
        val scores = d?.optJSONObject("scores")

        val ratingAp = if (scores != null) scores.optInt("rating_ap") else 0
        val rating = if (scores != null) scores.optInt("rating") else 0
        val onLine = if (scores != null) scores.optInt("on_line") else 0
        val breaches = if (scores != null) scores.optInt("breaches") else 0
        // The group value is the plain sum of the four scores, each 0 when "scores" is absent.
        val ratingGroup = ratingAp + rating + onLine + breaches

        AppSettings.Settings2.carSettings().level().toInt()
        
        val utc_time = json.optString("du")
        
        val uTime: Calendar
        // An empty or unparsable "du" falls back to the current time.
        if (utc_time.length > 0) {
            uTime = DateFormatter.parseCalendarWithZone(AppContext.get(), utc_time) ?: Calendar.getInstance()
        }
        else {
            uTime = Calendar.getInstance()
        }
        
        // A missing "d" or "_level" passes -1 to fromValue.
        val levelEnum = DriverProfile2.Level.fromValue(d?.optInt("_level", -1) ?: -1)

        val ratingSummary = parseRatingSummary(json)

        return DriverProfile2(
            ratingSummary = ratingSummary,
            ratingAp = ratingAp,
            rating = rating,
            onLine = onLine,
            breaches = breaches,
            ratingGroup = ratingGroup,
            level = levelEnum,
            updatedTs = uTime
        )
    }

}
