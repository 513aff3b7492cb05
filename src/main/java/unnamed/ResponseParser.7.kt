package unnamed

import android.util.Base64
import java.io.IOException
import java.text.ParseException
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

object ResponseParser {

    /**
     * Each of the four levels is summed into currentRating; a missing "s" object or empty field
     * leaves that level at 0, so the total can be 0.
     */
    fun parseRatingSummary(json: JSONObject): DriverProfile2.RatingSummary {
        var currentRating = 0
        var scores1 = 0
        var scores2 = 0
        var scores3 = 0
        var scores4 = 0
        val obj = json.optJSONObject("s")

        val strScores1 = obj?.optString("scores_rating_ap")
        if (!strScores1.isNullOrEmpty()) {
            scores1 = maxLevelFromPlan(strScores1)
        }
        currentRating = scores1

        val strScores2 = obj?.optString("scores_rating")
        if (!strScores2.isNullOrEmpty()) {
            scores2 = maxLevelFromPlan(strScores2)
        }

        if (!strScores2.isNullOrEmpty()) {
            currentRating += scores2
        }

        val strScores3 = obj?.optString("scores_on_line")
        if (!strScores3.isNullOrEmpty()) {
            scores3 = maxLevelFromPlan(strScores3)
        }

        if (!strScores3.isNullOrEmpty()) {
            currentRating += scores3
        }

        val strScoresBreaches = obj?.optString("scores_breaches")
        if (!strScoresBreaches.isNullOrEmpty()) {
            scores4 = maxLevelFromPlan(strScoresBreaches)
        }

        if (!strScoresBreaches.isNullOrEmpty()) {
            currentRating += scores4
        }

        var ratingEndDate: Calendar
        var ratingStartDate: Calendar

        // Non-numeric entries are dropped; d.first() serves as the earliest day, so the list is
        // expected in ascending ISO order (1 = Monday).
        val d = obj?.optString("days_recalc")?.split(",")?.mapNotNull { it.toIntOrNull() }

        // 1. Дата начала: Сегодня в 00:00:00
        val today = ClockSource.calendar
        ratingStartDate = today.copy().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }

        // 2. Дата окончания: отсчитывается от той же полуночи
        ratingEndDate = ratingStartDate.copy()

        // Without recalculation days both dates stay at today's midnight.
        if (!d.isNullOrEmpty()) {
            val todayIsoDay = DayOfWeekUtils.getIsoDayOfWeek(today)
            // The start takes the first day strictly after today. Today Wednesday (3), d = [1, 5]
            // gives Friday; d = [1, 2] wraps to Monday.
            val startDOW = d.firstOrNull { it > todayIsoDay } ?: d.first()
            val startFieldValue = DayOfWeekUtils.nextDayOfWeek(startDOW)
            if (startDOW <= todayIsoDay) {
                // Целевой день уже прошёл на этой неделе — переносим его на следующую неделю.
                val diffDays = todayIsoDay - startDOW
                // Wrap case: Wednesday and startDOW 1 gives diffDays 2, so 168 - 48 = 120 hours
                // ahead, which is next Monday.
                ratingStartDate.add(Calendar.HOUR, 7 * 24 - diffDays * 24)
            } else {
                // Целевой день позже сегодняшнего.
                ratingStartDate.set(Calendar.DAY_OF_WEEK, startFieldValue)
            }

            // The end uses >=, so a recalculation day equal to today ends the period today, while
            // the start moves to a later day.
            val endDOW = d.firstOrNull { it >= todayIsoDay } ?: d.first()
            val endFieldValue = DayOfWeekUtils.nextDayOfWeek(endDOW)

            if (endDOW < todayIsoDay) {
                // Целевой день уже прошёл на этой неделе — переносим его на следующую неделю.
                val diffDays = todayIsoDay - endDOW
                ratingEndDate.add(Calendar.HOUR, 7 * 24 - diffDays * 24)
            } else {
                // Целевой день сегодня или позже.
                ratingEndDate.set(Calendar.DAY_OF_WEEK, endFieldValue)
            }

        }


        return DriverProfile2.RatingSummary(
            scores1,
            scores2,
            scores3,
            scores4,
            currentRating,
            ratingEndDate,
            ratingStartDate
        )
    }


    fun parseDriverQuestions(jObj: JSONObject): List<DriverQuestion> {
        val questions = mutableListOf<DriverQuestion>()
        // Any malformed entry stops parsing; questions read before it are still returned, and the
        // error is dropped.
        try {
            if (jObj.has("dr_ques")) {
                val arr = jObj.getJSONArray("dr_ques")
                for (i in 0..<arr.length()) {
                    val obj: JSONObject = arr.getJSONObject(i) // Use getJSONObject
                    val id = obj.optString("_id", "")
                    val text = obj.optString("q", "")
                    val type = obj.optInt("t", 0)
                    val q = DriverQuestion(id, text, type)
                    if (obj.has("answers")) {
                        val ansArr: JSONArray = obj.getJSONArray("answers")
                        val answers = mutableListOf<DriverQuestion.QuestionAnswer>()
                        for (j in 0..<ansArr.length()) {
                            // Answers are plain strings, one per array element.
                            val answerText: String = ansArr.getString(j)
                            answers.add(DriverQuestion.QuestionAnswer(answerText))
                        }
                        q.answers = answers
                    }
                    questions.add(q)
                }
            }
        } catch (e: Exception) {
        }

        return questions
    }


    /**
     * Only a malformed array or entry throws JSONException here; nothing is caught.
     */
    fun parseParkings(response: JSONObject, types: List<ParkingType2>): List<OrderParking> {
        val parkings: MutableList<OrderParking> = ArrayList()
        if (response.has("parkings_for_order")) {
            val arr = response.getJSONArray("parkings_for_order")
            for (i in 0..<arr.length()) {
                val obj = arr.getJSONObject(i)
                val type = obj.optInt("t")
                val typeStr =
                    types.firstOrNull { it.id == type }?.name ?: "N/A"
                val id = obj.optInt("id")
                val prc = obj.optInt("p")
                val name = obj.optString("n")
                val parking = OrderParking(id, type, prc, typeStr, name)
                parkings.add(parking)
            }
        }
        return parkings
    }


    fun parsePriceList(response: JSONObject): PriceList? {
        try {
            val pl = PriceList(System.currentTimeMillis())

            pl.lastPayTypeListIndex = response.optInt("jam", 0)

            if (response.has("route_summary")) {
                val summary = response.getJSONObject("route_summary")

                val timeInSeconds: Int = summary.optInt("total_time")
                // Integer division truncates, so 125 s becomes 2 min; negative values are clamped
                // to 0 below.
                val timeInMinutes = timeInSeconds / 60
                val dist = summary.optInt("total_distance")
                pl.driverRetrySeconds = if (timeInMinutes < 0) 0 else timeInMinutes
                pl.totalDistance = if (dist < 0) 0 else dist
            }

            // A missing "prices" or "taxo_tarif" fails the whole list and the method returns null.
            val pricesObject = response.getJSONObject("prices")
            val keys = pricesObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val priceObj = pricesObject.getJSONObject(key)
                // 2. Promo Discount
                val promoPrice = priceObj.optInt("promo_discount_price", 0)

                // 3. Handle activeTaxoTariff (Parsing Block)
                val taxoObject = priceObj.getJSONObject("taxo_tarif")

                val usedMask = taxoObject.optLong("used", 0)
                // Either of the two low bits marks the tariff used: used = 2 is true, used = 4 is
                // false.
                val isTariffUsed =
                    BitUtils.isBitSet(usedMask, 0) || BitUtils.isBitSet(
                        usedMask,
                        1
                    )

                var activeTariff: TaxoTariff? = null
                if (isTariffUsed) {
                    val freeMin = taxoObject.optDouble("free_wait_min")
                    val priceMin = taxoObject.optDouble("price_wait_min")
                    val priceKm = taxoObject.optDouble("price_km")
                    val priceGeneralMinute =
                        taxoObject.optDouble("price_min")
                    val priceGeneral = taxoObject.optDouble("price")
                    val fixed: String =
                        taxoObject.optString("fixed", "-1")

                    activeTariff = TaxoTariff(
                        freeMin,
                        priceMin,
                        priceKm,
                        priceGeneralMinute,
                        priceGeneral,
                        fixed
                    )
                }
                // 4. Price and Discount Calculation
                val hash = priceObj.optString("hash", null)
                // The stored price already has the promo subtracted, e.g. 500 - 50 = 450.
                val originalPrice =
                    priceObj.optInt("price", 0) - promoPrice

                val driverPriceLimit: String? =
                    priceObj.optString("driver_price", null)
                val isDriverPriceLimit =
                    priceObj.optInt("is_driver_price", 0) == 1
                val discountPrice =
                    priceObj.optInt("discount_proc_used", 0)
                val coeff = priceObj.optDouble("proc_a_in", 1.0)
                val flag =
                    priceObj.optInt("is_minimalkas", 0) == 1
                val kjam = priceObj.optString("k_jam", "")

                val jsonEncoded = priceObj.toString().toByteArray(Charsets.UTF_8)
                // NO_WRAP keeps the encoded copy of the whole price object on one line.
                val base64Str = Base64.encodeToString(jsonEncoded, Base64.NO_WRAP)

                val price =
                    TariffPrice(
                        hash,
                        originalPrice,
                        promoPrice,
                        driverPriceLimit,
                        isDriverPriceLimit,
                        discountPrice,
                        coeff,
                        flag,
                        kjam,
                        isTariffUsed,
                        activeTariff,
                        base64Str
                    )

                // Prices under non-numeric keys are built but never stored.
                val carTypeId = key.toIntOrNull()
                if (carTypeId != null) {
                    pl.putCarPrice(carTypeId, price)
                }
            }
            return pl
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


    @Throws(IOException::class)
    fun parseOrder(response: JSONObject, offerState: Int): Order2? {

        try {
            // Only the first entry of "orders" is read; an absent or empty array gives null.
            if (!response.has("orders")) return null

            val dr = response.getJSONArray("orders")
            if (dr.length() == 0) return null

            val orderObj = dr.getJSONObject(0)
            val startF = orderObj.getString("A_OUT_1")
            val startC = orderObj.getString("A_IN")
            // a1 is the start address built from A_IN and a_in_city; a2 comes from A_OUT_1 and
            // a_out_city.
            val a1 = AddressParser.parseAddress(startC, orderObj.getString("a_in_city"))
            val a2 = AddressParser.parseAddress(startF, orderObj.getString("a_out_city"))
            val orderTime = orderObj.optString("DAT")


            // An unparseable or null-yielding date falls back to the current time instead of
            // failing the order.
            val calOrder = try {
                AppContext.dateParser().parseCalendarWithOffset(orderTime) ?: Calendar.getInstance()
            } catch (e: ParseException) {
                Calendar.getInstance()
            }


            // Payment Details
            var rc_ord_pay_card_req = -1
            var rc_ord_pay_card_opt = -1
            var rc_ord_pay_cash = -1
            var pTypeS: PaymentType = PaymentType.UNKNOWN
            var pTypeF: PaymentType = PaymentType.UNKNOWN

            // Positions 0-2 are card-required, card-optional and cash codes (-1 when absent); 3
            // and 4 are payment type ids.
            if (orderObj.has("p_dtl")) {
                val pDetails = orderObj.getJSONArray("p_dtl")
                rc_ord_pay_card_req = pDetails.optInt(0, -1)
                rc_ord_pay_card_opt = pDetails.optInt(1, -1)
                rc_ord_pay_cash = pDetails.optInt(2, -1)

                // Defaults to the id of PaymentType.UNKNOWN
                pTypeS = TariffMapper.getPaymentById(pDetails.optInt(3, pTypeS.internalId))
                pTypeF = TariffMapper.getPaymentById(pDetails.optInt(4, pTypeF.internalId))
            }

            var ord_dyn_p: OrderPricing.DynamicPrice? = null
            if (orderObj.has("dyn_p")) {
                val dynamicPriceObj = orderObj.optJSONObject("dyn_p")
                if (dynamicPriceObj != null) {

                    val typeCode = dynamicPriceObj.optInt("t")
                    val priceIn = dynamicPriceObj.optDouble("pr")
                    val fixIn = dynamicPriceObj.optInt("fix").toInt()

                    val isDynPr = dynamicPriceObj.has("fpr")
                    val dynPr = dynamicPriceObj.optDouble("fpr")

                    val isTodFix = dynamicPriceObj.has("ffix")
                    val todFix = dynamicPriceObj.optInt("ffix")

                    val dynamicType = OrderPricing.DynamicPrice.DynamicPriceType.fromCode(typeCode)

                    ord_dyn_p = OrderPricing.DynamicPrice(dynamicType, priceIn, fixIn, isDynPr, dynPr, isTodFix, todFix)
                }
            }

            var fppByOrd = orderObj.optDouble("a_in_proc", 0.0)
            var priceForHour = orderObj.optDouble("rph", 0.0)
            var a1_fll = orderObj.optDouble("rpj", 0.0)
            // Values at or below the threshold count as absent; percentages become fractions
            fppByOrd = if (fppByOrd > 100.0) fppByOrd / 100 else 0.0
            priceForHour = if (priceForHour > 1.0) priceForHour else 0.0
            a1_fll = if (a1_fll > 100.0) a1_fll / 100 else 0.0
            var rpm_aplyEverySec = orderObj.optInt("rfh", 0)
            val x = orderObj.optDouble("X", Double.NaN)
            val y = orderObj.optDouble("Y", Double.NaN)
            // The point is set only when both X and Y are present.
            val location = if (!x.isNaN() && !y.isNaN()) GeoPoint(x, y) else null
            val startPoint = AddressPoint(a1.first, a1.second, point = location)
            // An empty A_OUT_1 means no finish point, and TaxoType then gets 1 instead of 2.
            val finishPoint = if (startF.isNotEmpty()) AddressPoint(a2.first, a2.second) else null
            var priceIncrement = orderObj.optInt("c_incr", 0)
            var upVersion = orderObj.optInt("up_v", 0)
            var hasAffiliateAgent = orderObj.optString("h9", "")
            var minimalPrice = orderObj.optInt("minimalka", -1)
            var distText = orderObj.optString("DIST", "")
            // Strip letters such as units ("km") from the distance text
            var distance = distText.filterNot { it.isLetter() }
            var cntPorter = orderObj.optInt("cnt_porter", 0)
            var cntPass = orderObj.optInt("cnt_pass", 0)
            var odrMsg = orderObj.optString("g_note")
            var sW_ID = response.optString("s_id")
            var serverTs = response.optLong("s_tm")
            val priceCtrlMode = abs(response.optInt("ap_cost"))
            var orderIDv = orderObj.optLong("ID")
            var cntDops = orderObj.optInt("a_dop_cnt", 0)
            // Metres to kilometres: 2500 becomes 2.5.
            var orkDist = orderObj.optInt("ord_dist", 0) / 1000.0
            var taxoType = TaxoType.of(orderObj.optLong("tw", 0L), if (startF.isEmpty()) 1 else 2)
            // Offer state 37 sets the boolean flag passed to Order2.
            var Order = Order2(orderIDv, calOrder, startPoint, finishPoint, cntDops, orkDist, offerState == 37,
                ord_dyn_p, priceIncrement, fppByOrd, priceForHour, rpm_aplyEverySec, a1_fll, upVersion,
                hasAffiliateAgent, taxoType, minimalPrice, rc_ord_pay_card_req, rc_ord_pay_card_opt,
                rc_ord_pay_cash, pTypeS, pTypeF, distance, cntPorter, cntPass, odrMsg, sW_ID, serverTs,
                priceCtrlMode, orderObj.optLong("w2", 0L), orderObj.optInt("op", 0), orderObj.optInt("cf", 0))

            return Order

        } catch (e4: JSONException) {
            e4.printStackTrace()
            return null
        }
    }


}
