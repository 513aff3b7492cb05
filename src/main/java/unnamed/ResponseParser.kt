package unnamed

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.Date
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.math.roundToLong
import java.io.IOException
import java.util.zip.DataFormatException
import java.text.ParseException
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.roundToInt
import android.util.Base64
import kotlin.math.abs
import ru.seltetia.android.pult.helper.OrderDistanceCache

object ResponseParser {
    /**
     * Builds one Plan per element of arrPlans. With master false, elements whose "enabled" is not
     * 1 are dropped and the dates come from date_from_local and date_to_local. With master true
     * every element is kept, the dates come from from_local and to_local, and a plan without
     * usable progress still gets progress at step 0. getJSONObject throws JSONException when an
     * element is not an object, and that ends the whole call.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parsePlans(arrPlans: JSONArray, master: Boolean): List<Plan> {
        val plans = mutableListOf<Plan>()
        for (i in 0 until arrPlans.length()) {
            val pl = arrPlans.getJSONObject(i)
    
            // A missing "enabled" reads as 0, so a non-master list skips such a plan.
            if (pl.optInt("enabled") != 1 && !master) continue
    
            val steps = mutableListOf<Plan.PlanEntry>()
            val strPlan = pl.optString("plan")
            // The plan string holds "exp:bonus" pairs separated by ';'. For example,
            // "100:5;250:10;x:3" yields the steps (100,5) and (250,10), because pairs with fewer
            // than two parts or with non-numeric values are skipped. An empty string yields no
            // steps.
            for (planPairStr in strPlan.split(";")) {
                val pair = planPairStr.split(":")
                if (pair.size >= 2) {
                    val exp = pair[0].toIntOrNull()
                    val bonus = pair[1].toIntOrNull()
                    if (exp != null && bonus != null) {
                        steps.add(Plan.PlanEntry(exp, bonus))
                    }
                }
            }
    
            // A date that is missing or cannot be parsed leaves the bound null instead of failing
            // the plan.
            val datef: Date? = try {
                AppContext.dateTimeFormat().parseDate(pl.optString(if (master) "from_local" else "date_from_local"))
            } catch (e: Exception) {
                null
            }
            val datet: Date? = try {
                AppContext.dateTimeFormat().parseDate(pl.optString(if (master) "to_local" else "date_to_local"))
            } catch (e: Exception) {
                null
            }
    
            // Progress is built only when both the "curr" and "pl" objects are present.
            val currLvls = if (pl.has("curr")) pl.getJSONObject("curr") else null
            val plLvls = if (pl.has("pl")) pl.getJSONObject("pl") else null
    
            var progress: Plan.Progress? = null
            if (currLvls != null && plLvls != null) {
                // The next level is capped at the last step index, so three steps and a pl.lv of 5
                // give 2. With no steps the cap is -1, so the check below fails and progress stays
                // null. A missing lv reads as -1, with the same result.
                val nxtLvl = plLvls.optInt("lv", -1).coerceAtMost(steps.size - 1)
                val exp = currLvls.optInt("lv", -1)
                if (exp >= 0 && nxtLvl >= 0) {
                    // Progress pairs the capped step with the lv value from curr. For example,
                    // curr.lv 120 and pl.lv 1 give Progress(steps[1], 120, 1).
                    val step = steps.getOrNull(nxtLvl)
                    if (step != null) {
                        progress = Plan.Progress(step, exp, nxtLvl)
                    }
                }
            }
    
            // Master plans always show a first target. Without usable curr or pl data they start
            // at step 0 with 0 collected, as long as at least one step exists.
            if (progress == null && master) {
                val s = steps.getOrNull(0)
                if (s != null) {
                    progress = Plan.Progress(s, 0, 0)
                }
            }
    
            // The id prefers "_id_m". When that key is absent, optString falls back to the "$oid"
            // field of the "_id" object, or to an empty string when neither exists.
            val plid = pl.optJSONObject("_id")?.optString("\$oid") ?: ""
            // Unknown or missing type codes fall back to SURCHARGE, ORDERS and ONCE. The comma
            // lists w_statuses and days drop non-numeric items and duplicates, since they become
            // sets. optDouble("perc") gives NaN when perc is missing. Values of ap_r or ap_r_b
            // below 0, including missing ones, become null.
            val p = Plan(
                id = pl.optString("_id_m", plid),
                name = pl.optString("name_"),
                payoutType = Plan.PayoutType.fromId(pl.optInt("m_type"))
                                            ?: Plan.PayoutType.SURCHARGE,
                planType = Plan.PlanScope.fromId(pl.optInt("w_type"))
                            ?: Plan.PlanScope.ORDERS,
                planWorkMode = Plan.WorkMode.fromId(pl.optInt("type"))
                            ?: Plan.WorkMode.ONCE,
                planTimeStatuses = pl.optString("w_statuses").split(",").mapNotNull { it.toIntOrNull() }.toSet(),
                planData = steps,
                dateFrom = datef,
                dateTo = datet,
                timeFrom = pl.optString("time_from_local"),
                timeTo = pl.optString("time_to_local"),
                weekDays = pl
                    .optString("days")
                    .split(",")
                    .mapNotNull { it.toIntOrNull() }
                    .toSet(),
                commission = pl.optDouble("perc"),
                hasPartnerCommission = pl.optInt("perc_fr", 0) == 1,
                maxOrderSum = pl.optInt("max_s_ord"),
                progress = progress,
                minApRate = pl.optInt("ap_r", -1).let { if (it >= 0) it else null },
                maxApRate = pl.optInt("ap_r_b", -1).let { if (it >= 0) it else null },
                optExcludeOrdersWithGeo = pl.optInt("skip_geo", 0) == 1,
                optExcludeOrdersApOpen = pl.optInt("skip_ap_open", 0) == 1,
                optExcludeOrdersIls = pl.optInt("skip_ils", 0) == 1,
                optExcludeOrdersWithClosedShift = pl.optInt("skip_ap_0", 0) == 1
            )
    
            plans.add(p)
        }
        return plans
    }

    /**
     * Turns the range t["<msg>_l"]..t["<msg>_h"] and the current value val_ into a clamped
     * percentage, returned with the upper bound. It returns null when the lower bound is not below
     * the upper one. Example for msg "r": r_l -10, r_h 90 and val_ 40 shift to the range 0..100
     * and the value 50, giving Pair(50, 90). The second item is the unshifted upper bound, even
     * after a shift.
     */
    @JvmStatic
    fun calcProgress(t: JSONObject?, msg: String, val_: Int): Pair<Int, Int>? {
        // A null t or missing keys give 0 for both bounds, which fails the f < h test and returns
        // null.
        var f = t?.optInt(msg + "_l")?: 0
        val h = t?.optInt(msg + "_h")?: 0
        if (f < h) {
            var v = val_
            var top = h

            if (f < 0) {
                // shift the range so that its lower bound becomes zero
                v -= f
                top -= f
                f = 0
            }

            // Values outside the range clamp: with bounds 0..200, a v of 250 gives 125, which
            // becomes 100, and a v of -20 gives 0. Integer truncation drops fractions, so 1 of 3
            // gives 33.
            var percent = ((v - f).toFloat() / (top - f) * 100).toInt()
            if (percent < 0) percent = 0;
            if (percent > 100) percent = 100;

            return Pair(percent, h)
        }

        return null
    }

    /**
     * Returns the highest bonus (the second field) in an "exp:bonus;..." plan string, never less
     * than 0. For example, "10:1;20:3;30:2" gives 3, and an empty, malformed or all-negative
     * string gives 0.
     */
    @JvmStatic
    fun maxLevelFromPlan(plan: String): Int {
        var m = 0
        for (s in plan.split(";")) {
            val e = s.split(":")
            if (e.size >= 2) {
                val l = e[1].toIntOrNull()
                if (l != null && l > m) {
                    m = l
                }
            }
        }
        return m
    }
    
    /**
     * Builds a PaidShiftModel from one rule object, or returns null when "t" names no known
     * ScheduleType. Which schedule fields are filled depends on the type, and the rest stay null.
     * ruleName is used only as the default for the name when the rule has no "n".
     */
    @JvmStatic
    fun parseRule(rule: JSONObject, ruleName: String): PaidShiftModel? {
        // A missing "t" counts as RANGE_DATE, so only an explicit unknown code gives null.
        val ct =
            rule.optInt("t", PaidShiftModel.ScheduleType.RANGE_DATE.code)
                .let { tc ->
                    PaidShiftModel.ScheduleType.values().firstOrNull { ct -> ct.code == tc }
                }
                ?: return null

        var df: Calendar?
        var dt: Calendar?
        val daysFlag: Long?
        val timeFrom: TimeOfDay?
        val timeTo: TimeOfDay?
        val ts: Int?

        when (ct) {
            PaidShiftModel.ScheduleType.RANGE_DATE -> {

                df = try {
                    AppContext.dateFormat().parseCalendar(rule.optString("df"), TimeConfig.timeZone())
                } catch (e: Exception) {
                    null
                }

                dt = try {
                    AppContext.dateFormat().parseCalendar(rule.optString("dt"), TimeConfig.timeZone())
                } catch (e: Exception) {
                    null
                }

                daysFlag = null
                timeFrom = null
                timeTo = null
                ts = null

                // A missing or unparseable date bound becomes the current moment, so a RANGE_DATE
                // rule never has null dates.
                if (df == null) {
                    df = Calendar.getInstance()
                }

                if (dt == null) {
                    dt = Calendar.getInstance()
                }
            }

            PaidShiftModel.ScheduleType.DAYS_OF_WEEK -> {
                df = null
                dt = null

                // days is a bit mask read as a Long, 0 when missing. tf and tt go to TimeOfDay as
                // strings, which are empty when missing.
                daysFlag = rule.optLong("days", 0)
                timeFrom = TimeOfDay(rule.optString("tf"))
                timeTo = TimeOfDay(rule.optString("tt"))
                ts = null
            }

            PaidShiftModel.ScheduleType.TIME_RANGE -> {
                df = null
                dt = null

                daysFlag = rule.optLong("days", 0)
                timeFrom = TimeOfDay(rule.optString("tf"))
                timeTo = TimeOfDay(rule.optString("tt"))
                // Only TIME_RANGE carries by_time, which becomes time_minutes. optInt gives 0 when
                // it is absent.
                ts = rule.optInt("by_time")
            }

            else -> {
                // Any other schedule type keeps every schedule field null but still yields a
                // model.
                df = null
                dt = null

                daysFlag = null
                timeFrom = null
                timeTo = null
                ts = null
            }
        }

        // Defaults mark absent values: pr_fr is NaN, and fix and fr_fix are Integer.MIN_VALUE. An
        // srate that matches no BuyType code maps to UNKNOWN. tao is a comma list that becomes a
        // mutable set of ints, with non-numeric items dropped.
        return PaidShiftModel(
            id = rule.optInt("id"),
            name = rule.optString("n", ruleName),
            type = ct,
            cost = rule.optInt("p", 0),
            company_percent = rule.optDouble("pr", 0.0),
            franch_percent = rule.optDouble("pr_fr", Double.NaN),
            buy_type = rule.optInt("srate", -1)
                .let { ri ->
                    PaidShiftModel.BuyType.values().firstOrNull { it.code == ri }
                }?: PaidShiftModel.BuyType.UNKNOWN,
            min_driver_rating = rule.optDouble("t_r", 0.0).toFloat(),
            rating_level_pro = rule.optInt("t_r_opt", 0) == 1,
            min_rating_ap = rule.optInt("ap_r", 0),
            d_fix = rule.optInt("fix", Integer.MIN_VALUE),
            fr_fix = rule.optInt("fr_fix", Integer.MIN_VALUE),
            allowed_types_auto = rule.optString("tao")
                .split(",")
                .mapNotNull { it.toIntOrNull() }
                .toMutableSet(),
            opts = rule.optLong("sh_opt"),
            date_from = df,
            date_to = dt,
            days_bits = daysFlag,
            time_from = timeFrom,
            time_to = timeTo,
            time_minutes = ts
        )
    }

    /**
     * Reads the "response" array into DriverHome items. An absent array gives an empty list, and
     * an element that fails to read is skipped on its own.
     */
    fun parseMapItems(response: JSONObject): List<DriverHome> {
        val originalItems = mutableListOf<DriverHome>()

        if(response.has("response")) {
            // A "response" value that is not an array makes getJSONArray throw JSONException out
            // of the method, since this call sits outside the per-item try.
            val ja = response.getJSONArray("response")
            val count = ja.length()
            for (i in 0 until count) {
                try {
                    val jo = ja.getJSONObject(i)
                    val lat = jo.optDouble("lat", 0.0)
                    val lng = jo.optDouble("lng", 0.0)
                    // A latitude or longitude of exactly 0, including a missing one, drops the
                    // item.
                    if (lat == 0.0 || lng == 0.0) continue
                    val itemType = jo.optString("itemtype")
                    val p = GeoPoint(lat, lng)
                    // Items identify themselves by "id" or, lacking one, by "hwid".
                    val id = if (jo.has("id")) {
                        jo.optString("id")
                    } else {
                        jo.optString("hwid")
                    }

                    // For itemtype "highway" the item's own name doubles as its highway name;
                    // other items take the "highway" field.
                    val address = DriverHome(
                        p
                        , itemType
                        , id
                        , jo.optString("user")
                        , jo.optString("name")
                        , if (itemType == "highway") jo.optString("name") else jo.optString("highway")
                        , jo.optString("parent")
                        , jo.optString("info")
                    )
                    // A non-empty "house" attaches a Building at the same coordinates, with an
                    // empty third field.
                    val house = jo.optString("house")
                    if (!house.isNullOrEmpty()) {
                        val p = GeoPoint(lat, lng)
                        address.setHouseAddress(Building(p, house, ""))
                    }
                    originalItems.add(address)
                } catch (e: Exception) {
                    continue
                }
            }
        }

        return originalItems
    }

    /**
     * Collects queue entries from "a" and skips any flagged with "d" equal to 1. A missing array
     * gives an empty list, while a non-object element throws JSONException to the caller.
     */
    @Throws(JSONException::class)
    fun parseQueueItems(json: JSONObject): List<QueueItem>
    {
        val arr = json.optJSONArray("a")
        val items = mutableListOf<QueueItem>()
        if (arr != null) {
            for (i in 0 until arr.length()) {
                val el = arr.getJSONObject(i)

                if(el.optInt("d")==1)
                    continue

                // A missing id or q becomes an empty string.
                val id = el.optString("id")
                val queueId = el.optString("q")
                items.add(QueueItem(id, queueId))
            }
        }

        return items
    }

    /**
     * Reads "exp_sett" into ExperimentSetting values from the keys l, i, pr and p. A bad element
     * is skipped. p becomes NaN when missing, since optDouble has no default here.
     */
    fun parseExperiments(response: JSONObject): List<ExperimentSetting> {
        val items = mutableListOf<ExperimentSetting>()

        if(response.has("exp_sett")) {
            val ja = response.getJSONArray("exp_sett")
            val count = ja.length()
            for (i in 0 until count) {
                try {
                    val jo = ja.getJSONObject(i)
                    val experiment = ExperimentSetting(
                        jo.optInt("l")
                        , jo.optInt("i")
                        , jo.optInt("pr")
                        , jo.optDouble("p")
                    )
                    items.add(experiment)
                } catch (e: Exception) {
                    continue
                }
            }
        }

        return items
    }

    /**
     * Reads body.template into PhotoSlot values sorted by position. If body or template is missing
     * the result is empty. If an element fails midway, the slots read before it are kept.
     */
    fun parseTemplates(jo: JSONObject): List<PhotoSlot> {
        val items = mutableListOf<PhotoSlot>()

        try {
            // getJSONObject and getJSONArray throw when the path is missing, and the empty catch
            // below turns that into an empty result.
            val arr = jo.getJSONObject("body").getJSONArray("template")
            for (i in 0 until arr.length()) {
                val t = arr.getJSONObject(i)
                items.add(PhotoSlot(
                    t.optString("url")
                    , t.optInt("pos")
                    , t.optString("comment")
                    , t.optInt("is_selfie", 0) == 1
                ))
            }
        } catch (e: Exception) {}

        if (items.isNotEmpty() && items.size > 1)
            // Sorting by index puts the slots in "pos" order, whatever order the server sent them
            // in.
            items.sortWith(compareBy { it.index })

        return items
    }


    // Turns the JSON of balance history, balance with orders, orders with cancel reasons and chat
    // messages into domain items.
    // Members used here that are declared elsewhere in this class:
    //   class BalanceDateDescComparator : Comparator<BalanceItem>
    //   class BalanceDateDescComparatorB : Comparator<BalanceItem>
    //   class BalanceDateDescComparatorC : Comparator<BalanceItem>
    //   class CalendarAscComparator : Comparator<ChatItem>
    fun parseBalanceHistory(json: JSONObject): List<BalanceItem> {
        // run is inline, so the return inside it leaves parseBalanceHistory itself. Without "hst"
        // the result is empty.
        return run {
            val items = mutableListOf<BalanceItem>()
            if (json.has("hst")) {
                val cashPayReplies = json.getJSONArray("hst")
                // The try wraps the whole loop, so one failing row stops the parse. Rows already
                // added are kept and are still sorted below.
                try {
                    val len = cashPayReplies.length()
                    for (i in 0 until len) {
                        val row = cashPayReplies.getJSONObject(i)
                        val after = row.optInt("B", 0)
                        val before = row.optInt("B_PREV", 0)
                        val diff = after - before

                        // Rows tied to an order (ID_ORDER > 0) are ORDER whatever the change; for
                        // other rows the sign of the change decides. B 500 after B_PREV 700 gives
                        // a diff of -200 and WRITE_OFF, while B equal to B_PREV gives 0 and
                        // REFILL.
                        val type = when {
                            row.optInt("ID_ORDER", 0) > 0 -> BalanceFilter.ORDER
                            diff >= 0 -> BalanceFilter.REFILL
                            else -> BalanceFilter.WRITE_OFF
                        }

                        // DAT is read in ServerTime.timeZone, but ORDER_DATE below uses
                        // ServerTime.deviceTimeZone. A missing or unparseable DAT falls back to
                        // ServerTime.calendar.
                        val calendar = AppContext.dateFormatter.parseCalendarWithZone(
                            row.optString("DAT"),
                            ServerTime.timeZone
                        ) ?: ServerTime.calendar

                        // Order rows become a TransferItem with the per-service breakdown; all
                        // other rows become a BalanceEntry carrying BAL_NOTE.
                        if (type == BalanceFilter.ORDER) {
                            val joda_date = AppContext.dateFormatter.parseCalendarWithZone(
                                row.optString("ORDER_DATE"),
                                ServerTime.deviceTimeZone
                            ) ?: ServerTime.calendar
                            // The house number is appended only when the street is present, so
                            // "Main St" and "5" give "Main St, 5".
                            var address = row.optString("A_IN", "")
                            if (address.isNotEmpty()) {
                                address += ", " + row.optString("A_IN_HOUSE")
                            }

                            val flags = row.optLong("FLAGS", 0)

                            // Разбивка суммы по типам доходов водителя
                            val drWDopAuto = row.optInt("C_AUTO_DR_W_DOP")
                            val drProcAuto = row.optInt("C_AUTO_DR_PROC")

                            val drWDopPortal = row.optInt("C_PORTER_DR_W_DOP")
                            val drProcPortal = row.optInt("C_PORTER_DR_PROC")

                            val drWDopRemont = row.optInt("C_S_R_DR_W_DOP")
                            val drProcRemont = row.optInt("C_S_R_DR_PROC")

                            val drWDopUstanov = row.optInt("C_U_DR_W_DOP")
                            val drProcUstanov = row.optInt("C_U_DR_PROC")

                            val drWDopMont = row.optInt("C_E_DR_W_DOP")
                            val drProcMont = row.optInt("C_E_DR_PROC")

                            val incomeFromRoad = row.optInt("C_TAK_DR_W_DOP")
                            val drProcTahograf = row.optInt("C_TAK_DR_PROC")

                            // Bit 0 of FLAGS is passed on as the recalculation flag.
                            val recalculation = BitUtils.instance.isBitSet(flags, 0)

                            // проценты умножаем на прибыль заказа и получаем итоговые прибыли от разных услуг
                            val drAutoIncome =
                                (drWDopAuto.toDouble() * (drProcAuto.toDouble() / 100)).roundToLong()

                            // Each income is the base times percent / 100, rounded to a Long. For
                            // example, C_PORTER_DR_W_DOP 1000 with C_PORTER_DR_PROC 15 gives 150,
                            // and 333 with 15 gives 49.95, stored as 50.
                            val drPortalIncome =
                                (drWDopPortal.toDouble() * (drProcPortal.toDouble() / 100)).roundToLong()

                            val drRemontIncome =
                                (drWDopRemont.toDouble() * (drProcRemont.toDouble() / 100)).roundToLong()

                            val drInstallIncome =
                                (drWDopUstanov.toDouble() * (drProcUstanov.toDouble() / 100)).roundToLong()

                            val drAssemblyIncome =
                                (drWDopMont.toDouble() * (drProcMont.toDouble() / 100)).roundToLong()

                            val drRoadIncome =
                                (incomeFromRoad.toDouble() * (drProcTahograf.toDouble() / 100)).roundToLong()

                            val driverIncomeQuota = row.optInt("SUM_P_AUTO_DR")

                            val sumTotal = row.optInt("C_TOTAL_W_DOP")

                            // A missing payment type reads as -1.
                            val typePayCashFrom = row.optInt("TYPE_MONEY", -1)
                            val typePayCashTo = row.optInt("TYPE_MONEY_B", -1)

                            val priceTowel = row.optInt("SUM_TEA_DR", 0)

                            items.add(TransferItem(
                                type,
                                calendar,
                                diff,
                                after,
                                before,
                                recalculation,
                                address,
                                drWDopAuto,
                                drProcAuto,
                                drAutoIncome,
                                drWDopPortal,
                                drProcPortal,
                                drPortalIncome,
                                drWDopRemont,
                                drProcRemont,
                                drRemontIncome,
                                drWDopUstanov,
                                drProcUstanov,
                                drInstallIncome,
                                drWDopMont,
                                drProcMont,
                                drAssemblyIncome,
                                incomeFromRoad,
                                drProcTahograf,
                                drRoadIncome,
                                driverIncomeQuota,
                                sumTotal,
                                flags,
                                typePayCashFrom,
                                typePayCashTo,
                                joda_date,
                                priceTowel
                            ))
                        } else {
                            val n = row.optString("BAL_NOTE")
                            items.add(BalanceEntry(type, calendar, diff, after, before, n))
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // The mixed list of TransferItem and BalanceEntry values is ordered with
                // BalanceDateDescComparator. The sort is skipped for zero or one item.
                if (items.size > 1) {
                    items.sortWith(BalanceDateDescComparator())
                }
            }
            return items
        }

    }


    /**
     * Reads "array" into two lists and returns them as (orders, history). Non-order rows go into
     * both lists as BalanceEntry values. Order rows go into the orders list one by one and are
     * also grouped by order id, and each group becomes one OperationGroup in the history list.
     * Without "array" both lists are empty.
     */
    fun parseBalanceAndOrders(json: JSONObject): Pair<List<BalanceItem>, List<BalanceItem>> {
        return run {
            val result_history = mutableListOf<BalanceItem>()
            val result_orders = mutableListOf<BalanceItem>()

            json.optJSONArray("array")?.let {
                val ordersMap = hashMapOf<Int, MutableList<CompletedOrderEntry>>()

                for (i in 0 until it.length()) {
                    val variable = it.getJSONObject(i)

                    val after = variable.optInt("b", 0)
                    val before = variable.optInt("pb", 0)

                    // b and pb default to 0, so a row without them has a diff of 0 and, without an
                    // id, counts as REFILL.
                    val diff = after - before

                    val orderId = variable.optInt("id", 0)
                    val type = when {
                        orderId > 0 -> BalanceFilter.ORDER
                        diff >= 0 -> BalanceFilter.REFILL
                        else -> BalanceFilter.WRITE_OFF
                    }

                    // Date and time arrive as separate fields and are joined with a space. If
                    // either is missing, parsing fails and ServerTime.calendar is used.
                    val dt: String = variable.optString("dat") + " " + variable.optString("tm")
                    val calendar =
                        AppContext.dateFormatter.parseCalendarWithZone(dt, ServerTime.timeZone)
                            ?: ServerTime.calendar

                    if (type == BalanceFilter.ORDER) {
                        // tm_ord becomes a TimeOfDay whose hours and minutes overwrite the time of
                        // day parsed from dat_ord; the other calendar fields stay as parsed.
                        val tm_ord = variable.optInt("tm_ord")
                        val tmOrdMin = TimeOfDay(tm_ord)
                        val json_calendar =
                            AppContext.orderDateFormatter.parseCalendarWithZone(
                                variable.optString("dat_ord"),
                                ServerTime.deviceTimeZone
                            ) ?: ServerTime.calendar

                        json_calendar[Calendar.HOUR_OF_DAY] = tmOrdMin.hours
                        json_calendar[Calendar.MINUTE] = tmOrdMin.minutes

                        var addr = variable.optString("a_in", "")

                        // a_in_h is appended only when a_in is not empty.
                        if (addr.isNotEmpty()) addr += ", " + variable.optString("a_in_h")

                        val oid = variable.optLong("id")

                        val r_ord = variable.optInt("r_ord", 0) == 1

                        val c_a_cl = variable.optInt("c_a_cl")

                        // c_a_b_cl, t_m and t_m_b use -1 for a missing value, unlike c_a_cl, which
                        // reads 0.
                        val c_a_b_cl = variable.optInt("c_a_b_cl", -1)

                        val t_m = variable.optInt("t_m", -1)
                        val t_m_b = variable.optInt("t_m_b", -1)

                        val dr_min = variable.optInt("dr_min", 0)
                        val oper_pay = variable.optInt("oper_pay", 0)

                        val pls = variable.optInt("pp_sum", 0)

                        val p_auto = variable.optInt("p_auto", 0)
                        val notes = variable.optString("note", "")

                        val at = variable.optInt("tea", 0)
                        val fr_p = variable.optDouble("fr_perc", 0.0)
                        val fr_s = variable.optInt("fr_sum", 0)

                        val e = CompletedOrderEntry(
                            type,
                            calendar,
                            diff,
                            after,
                            before,
                            oid,
                            r_ord,
                            addr,
                            c_a_cl,
                            c_a_b_cl,
                            t_m,
                            t_m_b,
                            dr_min,
                            oper_pay,
                            pls,
                            p_auto,
                            notes,
                            json_calendar,
                            at,
                            fr_p,
                            fr_s
                        )

                        result_orders.add(e)

                        // Rows of the same order id collect in one list in the order they appear.
                        // Grouping uses orderId, the Int form of "id", while the entry itself
                        // stores oid, its Long form.
                        if (ordersMap.containsKey(orderId)) {
                            ordersMap[orderId]?.add(e)
                        } else {
                            ordersMap[orderId] = arrayListOf(e)
                        }
                    } else {
                        val n = variable.optString("note")
                        val e = BalanceEntry(type, calendar, diff, after, before, n)
                        result_history.add(e)
                        result_orders.add(e)
                    }
                }

                // HashMap key order is not defined, but the history list is sorted afterwards, so
                // the order of this loop does not reach the caller.
                ordersMap.keys.forEach { key ->
                    ordersMap[key]?.let { list ->
                        if (list.isNotEmpty()) {
                            // After the reverse, the last element is the first row of that order
                            // in the reply. Its type, date and address label the whole group, and
                            // the group keeps the reversed order.
                            list.reverse()
                            val latest = list.last()
                            result_history.add(
                                OperationGroup(
                                    latest.type,
                                    latest.operationDate,
                                    latest.address,
                                    list.toList()
                                )
                            )
                        }
                    }
                }

                // BalanceOperationDateDescComparator sorts the flat list, and
                // OperationDateDescComparator sorts the grouped one.
                if (result_orders.size > 1) {
                    result_orders.sortWith(BalanceOperationDateDescComparator())
                }
                if (result_history.size > 1) {
                    result_history.sortWith(OperationDateDescComparator())
                }
            }
            // The pair is (orders, history), in that order, which is the reverse of the order in
            // which the lists are declared.
            return Pair(result_orders, result_history)
        }

    }


    /**
     * Builds an OrdersReply from "orders" (ID, A_IN, DIST) and the cancel reasons in "CReason".
     * Both arrays must be present: a missing CReason, or an element of the wrong type, throws
     * inside the try and the method returns null. Without "orders" it also returns null.
     */
    fun parseOrdersWithReasons(jObj: JSONObject): OrdersReply? {
        var result: OrdersReply? = null

        if (jObj.has("orders")) {
            try {
                val joOrders = jObj.getJSONArray("orders")
                val joCReason = jObj.getJSONArray("CReason")

                val orders = mutableListOf<OrderSummary>()

                for (i in 0 until joOrders.length()) {
                    val joOrder = joOrders.getJSONObject(i)

                    val id = joOrder.optInt("ID")
                    val address = joOrder.optString("A_IN")
                    val quota = joOrder.optInt("DIST")

                    orders.add(OrderSummary(id, address, quota))
                }

                val reasons = mutableListOf<String>()

                for (i in 0 until joCReason.length()) {
                    reasons.add(joCReason.getString(i))
                }
                // result is set only after both loops finish, so a partial reply is never
                // returned.
                result = OrdersReply(orders, reasons)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        return result
    }


    /**
     * Wraps a message sent from the client side into a ChatItem stamped with the current time,
     * sender CLIENT and state SENT. Only LOCATION and TEXT are handled; any other type gives null.
     */
    fun toChatItem(_in: ChatClientMessage): ChatItem? {
        return run {
            when (_in.type) {
                MessageType.LOCATION -> {
                    // Expects "lat,lon", e.g. "55.75,37.62" gives GeoPoint(55.75, 37.62). Parts
                    // after the second are ignored.
                    val coordinates = _in.data.split(",")
                    coordinates.getOrNull(0)?.toDoubleOrNull()?.let { lat ->
                        coordinates.getOrNull(1)?.toDoubleOrNull()?.let { lon ->
                            LocatedEvent(
                                GeoPoint(lat, lon),
                                _in.id,
                                Calendar.getInstance(),
                                MessageType.LOCATION,
                                Sender.CLIENT,
                                DeliveryState.SENT
                            )
                        }
                    } ?: run {
                        // Coordinates that cannot be read fall back to a TextMessage that keeps
                        // the raw data and the LOCATION type.
                        TextMessage(
                            _in.data,
                            _in.id,
                            Calendar.getInstance(),
                            _in.type,
                            Sender.CLIENT,
                            DeliveryState.SENT
                        )
                    }
                }
                MessageType.TEXT -> TextMessage(
                    _in.data,
                    _in.id,
                    Calendar.getInstance(),
                    _in.type,
                    Sender.CLIENT,
                    DeliveryState.SENT
                )
                else -> null
            }
        }

    }


    /**
     * Reads the "d" array of a chat reply into ChatItems sorted with CalendarAscComparator. How
     * the sender and timestamp are read depends on the viewer's role. A missing array gives an
     * empty list. An image that cannot be decoded is dropped, while every other message yields an
     * item.
     */
    fun parseChatMessages(type: ChatService.SenderRole, response: JSONObject): List<ChatItem> =
        response.optJSONArray("d")?.let { messagesArray ->
            fun asSender(messageVariable: JSONObject): Sender {
                // In a logist chat, an l of 0 marks a driver message; any other value, including a
                // missing one read as -1, marks a client.
                if (type == ChatService.SenderRole.LOGIST) {
                    return if (messageVariable.optInt("l", -1) == 0) {
                        Sender.DRIVER
                    } else {
                        Sender.CLIENT
                    }
                } else if (type == ChatService.SenderRole.CLIENT) {
                    // In a client chat, a message carrying an "ic" key is from the driver.
                    return if (messageVariable.has("ic")) Sender.DRIVER else Sender.CLIENT
                }
                // Any other role treats every message as the driver's.
                return Sender.DRIVER
            }

            // CLIENT replies keep the time under "date" and LOGIST replies under "dt". Any other
            // role, an empty value or a null parse result gives the current time.
            fun asCalendar(calendarVariable: JSONObject): Calendar {
                val value: String = run {
                    if (type == ChatService.SenderRole.CLIENT) {
                        calendarVariable.optString("date")
                    } else if (type == ChatService.SenderRole.LOGIST) {
                        calendarVariable.optString("dt")
                    } else {
                        ""
                    }
                }

                if (value.isNotEmpty()) {
                    return AppContext.dateFormatter.parseCalendarWithOffset(value) ?: Calendar.getInstance()
                }
                return Calendar.getInstance()
            }


            val list = ArrayList<ChatItem>()

            for (i in 0 until messagesArray.length()) {
                // getJSONObject throws when an element is not an object, and that exception leaves
                // parseChatMessages, since only the date and image steps are caught.
                val event = messagesArray.getJSONObject(i)

                val messageId = event.optLong("i")
                var messageData = event.optString("d")
                val xsender = asSender(event)
                val xdateTime = try {
                    asCalendar(event)
                } catch (e: Exception) {
                    Calendar.getInstance()
                }
                // A t of 1 is a base64 image, a t of 2 is a "lat,lon" location, and any other
                // value is URI-encoded text.
                when (event.optInt("t")) {
                    1 -> {
                        // An image that cannot be decoded is skipped without ending the
                        // whole parse.
                        val decoded = try { Codecs.ImageCodec.decodeBase64(messageData) } catch (e: Exception) { null }
                        // decodeByteArray returns null for bytes it cannot read as an image, which
                        // also drops the message.
                        val bitmap: Bitmap? = decoded?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                        if (bitmap == null) null else ImageAttachment(
                            bitmap,
                            null,
                            messageId,
                            xdateTime,
                            MessageType.IMAGE,
                            xsender,
                            DeliveryState.SENT
                        )
                    }
                    2 -> {
                        val coordinates = messageData.split(",")
                        val parsedCoordinates = Pair(
                            coordinates.getOrNull(0)?.toDoubleOrNull(),
                            coordinates.getOrNull(1)?.toDoubleOrNull()
                        )
                        // A location that does not parse is kept as plain TEXT with the raw data,
                        // without URI decoding.
                        if (null != parsedCoordinates.first && null != parsedCoordinates.second) {
                            LocatedEvent(
                                GeoPoint(
                                    parsedCoordinates.first!!,
                                    parsedCoordinates.second!!
                                ),
                                messageId,
                                xdateTime,
                                MessageType.LOCATION,
                                xsender,
                                DeliveryState.SENT
                            )
                        } else {
                            TextMessage(
                                messageData,
                                messageId,
                                xdateTime,
                                MessageType.TEXT,
                                xsender,
                                DeliveryState.SENT
                            )
                        }
                    }
                    else -> {
                        // When uriDecode returns null, the raw text is kept.
                        messageData = Codecs.TextCodec.uriDecode(messageData) ?: messageData
                        TextMessage(
                            messageData,
                            messageId,
                            xdateTime,
                            MessageType.TEXT,
                            xsender,
                            DeliveryState.SENT
                        )
                    }
                }?.let { list.add(it) }
            }

            // Items are ordered by time; a message whose time fell back to the current moment
            // sorts by when it was parsed.
            if (list.size > 1) {
                list.sortWith(CalendarAscComparator())
            }
            list
        } ?: run { ArrayList() }

    // This file holds part of the ResponseParser object, which turns server JSON
    // responses into model objects.
    // Used here, declared in other parts:
    // fun parsePlans(array: JSONArray, flag: Boolean): List<Plan>
    /**
     * Parses the compressed "apq" records into a [RouteBundle].
     *
     * @param response JSONObject
     * @return RouteBundle
     */
    @Throws(IOException::class, DataFormatException::class, JSONException::class)
    public fun parseRouteBundle(response: JSONObject): RouteBundle {
        // Only the first "apq" element is read. An absent or empty array, or an empty "q", gives a
        // bundle with an empty hash and no entries.
        var id = ""
        val apqArray =
            if (response.has("apq")) response.getJSONArray("apq") else null
        if (apqArray == null || apqArray.length() <= 0) {
            return RouteBundle(id, "")
        }
        val firstItem = apqArray.getJSONObject(0)
        val data = firstItem.optString("q")
        id = firstItem.optString("id", "")
        if (data.length <= 0) {
            return RouteBundle(id, "")
        }
        val compressor = Codecs.Compressor
        val decodeBase64 =
            Codecs.ImageCodec.decodeBase64(data)
        // q is base64 text of compressed data. decompress may return null, which leaves the record
        // list empty.
        val decompressed = compressor.decompress(decodeBase64)
        // The hash is taken over the base64 text as received, not over the decompressed records.
        val md5Hex = Codecs.HashUtil.md5Hex(data)

        val bundle = RouteBundle(id, md5Hex)
        // Records are separated by ';', their fields by ':'
        val records = decompressed?.split(";")?.toTypedArray() ?: emptyArray()
        // In a record, field 1 is the code, 2 the group code, 3 a URI-encoded title, 4 a '-' list,
        // 5 the owner id, 6 to 11 small integers, 15 to 18 further numbers and 19 a ',' list.
        // Fields 12 to 14 and any field past 19 are not read.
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
            // Every field is optional. A record with fewer fields leaves the later values at their
            // defaults, and non-numeric values read as 0.
            val parts = record.split(":").toTypedArray()
            val partCount = parts.size
            for (index in 0 until partCount) {
                val part = parts[index]
                // A record is only read when its first field is 0
                if (index == 0 && part.toIntOrNull() != 0) {
                    break
                }
                when (index) {
                    1 -> {
                        code = part.toIntOrNull() ?: 0
                    }

                    2 -> {
                        groupCode = part.toIntOrNull() ?: 0
                    }

                    3 -> {
                        title =
                            Codecs.TextCodec.uriDecode(part)
                    }

                    4 -> {
                        val acsParts =
                            part.split("-").toTypedArray()
                        // Items of field 4 that are not numbers are still added, as -1, so "3-x-5"
                        // gives {3, -1, 5}.
                        for (i in acsParts.indices) {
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
                        // When field 19 exists, the owner id from field 5, read earlier in the
                        // same record, is added to its set. An empty field 19 therefore leaves
                        // just the owner in the set.
                        accessIds.add(ownerId)
                    }
                }
            }
            // A flag becomes true only when its field is exactly 1. fr is multiplied by 1000
            // before it is stored.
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
        // Each driver is a positional array [id, lat, lng, rotation, inside, inside2, destLat,
        // destLng]. A missing "obj" or "drvs" gives an empty list. A non-array element makes
        // getJSONArray throw to the caller.
        val list: MutableList<LocationState> = ArrayList()
        val obj = response.optJSONObject("obj")
        val drivers: JSONArray? = obj?.optJSONArray("drvs")
        if (drivers != null) {
            var index = 0
            while (index < drivers.length()) {
                val jSONArray = drivers.getJSONArray(index)
                val id: Int = jSONArray.optInt(0, 0)
                val lat: Double = jSONArray.optDouble(1, Double.NaN)
                val lng: Double = jSONArray.optDouble(2, Double.NaN)
                val rotation: Int = jSONArray.optInt(3, -1)
                // Only the string "1" counts as true; a numeric 1 also reads as "1" through
                // optString.
                val isInside: Boolean = jSONArray.optString(4) == "1"
                val isInside2: Boolean = jSONArray.optString(5) == "1"
                val destLat: Double = jSONArray.optDouble(6, Double.NaN)
                val destLng: Double = jSONArray.optDouble(7, Double.NaN)
                // Entries without an id, without a position or without a rotation are dropped.
                if (id != 0 && !lat.isNaN() && !lng.isNaN() && rotation != -1) {
                    val location = GeoPoint(
                        lat,
                        lng
                    )
                    // Without a destination the current position serves as one, so the destination
                    // is never null.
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
        // Parses the "lat:lng;lat:lng" format that joinPoints writes. For example,
        // "55.7:37.6;bad;55.8:37.7;" gives two points, because trailing empty parts are dropped
        // and pairs that do not parse are skipped.
        val points: MutableList<GeoPoint> = ArrayList()
        if (str.isNotEmpty()) {
            val strings2 = str.split(Regex(";")).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (item in strings2) {
                val strings3: List<String> = item.split(Regex(":"))
                // Extra fields after lng are ignored, so "1:2:3" reads as (1, 2).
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
        // A missing "geozone" gives an empty list.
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
        // Collects heat-map entries from "orders". ID, A_IN and A_OUT_1 are read with get*, so an
        // element missing one of them throws JSONException, which ends the loop. Entries read
        // before it are kept.
        val items: MutableList<HeatMapItem> = ArrayList()
        try {
            if (json.has("orders")) {
                val orders = json.getJSONArray("orders")
                for (i in 0 until orders.length()) {
                    val order = orders.getJSONObject(i)
                    val ID = order.getInt("ID")
                    val A_IN = order.getString("A_IN")
                    val A_OUT = order.getString("A_OUT_1")
                    // ID 1 entries appear only when HEATMAPS_PAGE_DRIVERS_MAP is enabled, and ID 5
                    // entries only with HEATMAPS_PAGE_PARTNERS. Every other ID is kept unless
                    // self_engine is 1.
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
        // Builds OrderInfo items of the given type from "orders". A JSONException stops the loop
        // and keeps what was built.
        val dataList = ArrayList<OrderInfo>()
        try {
            if (json.has("orders")) {
                val orders = json.getJSONArray("orders")
                for (i in 0 until orders.length()) {
                    val order = orders.getJSONObject(i)

                    // A_IN
                    var A_IN = order.optString("A_IN")
                    var a_in_city = order.optString("a_in_city")

                    // inPoint.first and inPoint.second go into the first AddressPoint in that
                    // order; the destination below is handled the same way.
                    val inPoint = AddressFormatter.parseAddress(A_IN, a_in_city)

                    // A_OUT_1
                    var A_OUT_1 = order.optString("A_OUT_1")
                    var a_out_city = order.optString("a_out_city")

                    val outPoint = AddressFormatter.parseAddress(A_OUT_1, a_out_city)

                    // DAT
                    val ord_dat = order.optString("ord_dat")
                    val DAT = order.optString("DAT")
                    val ago = ord_dat + " " + DAT
                    // ord_dat and DAT are joined with a space and read in the device time zone. A
                    // null result falls back to ServerTime.getCalendar().
                    val dateAgo = DateFormats.getDateTimeMinutesFormat().parseCalendarWithZone(ago, ServerTime.getDeviceTimeZone())
                        ?: ServerTime.getCalendar()

                    // a_in_proc
                    var a_in_proc = order.optDouble("a_in_proc", 0.0)
                    // An a_in_proc above 100 is divided by 100, and anything else counts as
                    // absent. For example, 150 gives 1.5, while 80 or a missing value gives 0.0.
                    // rpj below follows the same rule.
                    if (a_in_proc > 100) {
                        a_in_proc = a_in_proc / 100
                    } else {
                        a_in_proc = 0.0
                    }

                    // rph
                    var rph = order.optDouble("rph", 0.0)
                    // rph is kept only when it is greater than 1. A value of 1, smaller values and
                    // NaN become 0.0.
                    if (!(rph > 1)) {
                        rph = 0.0
                    }

                    // rpj
                    var rpj = order.optDouble("rpj", 0.0)
                    if (rpj > 100) {
                        rpj = rpj / 100
                    } else {
                        rpj = 0.0
                    }

                    val rfh = order.optInt("rfh", 0)

                    val tariffType = order.optLong("tw", 0L)
                    // An order without a destination street is client type 1, and one with a
                    // destination is type 2. Together with the tw mask, this selects the tariff.
                    val clientType = if (outPoint.first.isEmpty()) 1 else 2
                    val tariff = TariffType.of(tariffType, clientType)
                    // DIST is divided by 1000 as a float, so 2500 gives 2.5. minimalka defaults to
                    // -1.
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
        // Reads "minimalkas" into ParkingZone values, each with its display rules sorted by
        // RuleValueComparator, and sorts the zones by ItemValueComparator. Every zone needs an "i"
        // array and every rule a "d" array. A missing one throws JSONException, which ends parsing
        // with the zones built so far, left unsorted.
        val groups: MutableList<ParkingZone> = ArrayList()
        try {
            if (obj.has("minimalkas")) {
                val jsonarray_minimalkas = obj.getJSONArray("minimalkas")
                for (i in 0 until jsonarray_minimalkas.length()) {
                    val json_minimalka = jsonarray_minimalkas.getJSONObject(i)

                    val json_display = json_minimalka.getJSONArray("i")

                    val filters: ArrayList<ParkingZone.ScheduleEntry> = ArrayList()
                    for (k in 0 until json_display.length()) {
                        val json_display_rule = json_display.getJSONObject(k)
                        val daysOfWeek: ArrayList<Int> = ArrayList()
                        val jsonarray_daysOfWeek = json_display_rule.getJSONArray("d")
                        for (p in 0 until jsonarray_daysOfWeek.length()) {
                            daysOfWeek.add(jsonarray_daysOfWeek.getInt(p))
                        }
                        val driverTypes: MutableList<Int> = ArrayList()
                        // ta is optional; without it the rule's driver type list is empty.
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
                    if (filters.size > 1) {
                        filters.sortWith(RuleValueComparator())
                    }

                    val boundaryString = json_minimalka.optString("b")
                    // The boundary string "b" is decoded by RouteGeometry.decodePoints with 6.0 as
                    // its second argument. The same point list is also stored as text, joined
                    // through PairConcatFormatter.
                    val boundaryPolygon = RouteGeometry.decodePoints(boundaryString, 6.0)

                    var location: GeoPoint? = null
                    // The marker point "p" is "lat,lng". A malformed value leaves the zone without
                    // a location.
                    if (json_minimalka.has("p")) {
                        val locationString = json_minimalka.optString("p")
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
    public fun parseMotivationData(response: JSONObject): MotivationManager.MotivationData {
        // Non-master plans come from "m_s2" and master plans from "m_s2r". A key holding anything
        // but an array is ignored.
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
        if (m_s2 is JSONArray) {
            list.addAll(parsePlans(m_s2, false))
        }
        if (m_s2r is JSONArray) {
            autoList.addAll(parsePlans(m_s2r, true))
        }
        // MotivationData takes the master list first, then the non-master one.
        return MotivationManager.MotivationData(autoList, list)
    }

    /**
     * Walks "array" and accepts only entries whose timestamp is above every timestamp accepted
     * before. It returns the values of the last accepted entry that has both "inp" and "o". It
     * returns null when the array is missing, empty or has no such entry.
     */
    fun parseOrderStats(response: JSONObject): DriverProcParams? {
        val arr = response.optJSONArray("array")
        if (arr != null && arr.length() > 0) {
            var lastTimeMs: Long = -1
            var result: DriverProcParams? = null
            for (i in 0 until arr.length()) {
                // Elements that are not objects are skipped.
                val item = arr.optJSONObject(i) ?: continue
                val inp   = item.optJSONObject("inp")
                val o     = item.optJSONObject("o")
                val dt    = item.optJSONObject("dt")
                // A missing "dt" or "$date" counts as time 0.
                val timeMs = dt?.optLong("\$date") ?: 0L
                // Only entries newer than the last accepted one are taken
                if (lastTimeMs != -1L && timeMs <= lastTimeMs) continue
                // The time moves on even when the entry lacks inp or o. For example, times 100, 90
                // and 200 accept the first and third entries. Once any entry has been accepted, a
                // later entry with no time (0) is skipped.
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
                    // dyt picks the ProcType, and dfpar and dffpar become flags when they equal 1.
                    val procDetails = OrderModel.ProcDetails(
                        OrderModel.ProcDetails.ProcType.findByValue(dyt), aao, aaof,
                        (o.optInt("dfpar", 0) == 1), aao_fr,
                        (o.optInt("dffpar", 0) == 1), aaof_fr
                    )
                    result = DriverProcParams(dp, df, fp, ff, apbf, aptr, aphd, apg, apo, apt, ape, aapr, aaprf, procDetails)
                }
            }
            return result
        }
        return null
    }

    /**
     * Builds a TripRecord for every "array" element with a tp of 5 whose "d t" date parses in the
     * server time zone; other elements are skipped. A missing "array" gives an empty list.
     */
    fun parseTrips(response: JSONObject): List<TripRecord> {
        val res = ArrayList<TripRecord>()
        if (response.has("array")) {
            val arr = response.getJSONArray("array")
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val tp = obj.optInt("tp")
                if (tp == 5) {
                    var date: Calendar? = null
                    try {
                        date = DateFormats.dateTimeSeconds.parseCalendarWithZone(
                            obj.optString("d") + " " + obj.optString("t"), ServerTime.timeZone)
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

                        // The fee from calcRoundedFee is worked out first and handed to
                        // calcCommission, which subtracts it along with d_fix.
                        val operTarVal = calcCommission(costOper, hourCostOper, waitingCostOper,
                            calcType, cpp, operPay,
                            calcRoundedFee(costOper, fr_pr, waitingCostOper,
                                calcType, cpp,
                                operPay, f_fix),
                            d_fix)
                        // Without a "cb" value the whole amount counts, otherwise only the "c" share
                        val calculatorVal = (operTarVal * (if (c <= 0) 1.0 else cBOper.toDouble() / operTarVal)).toInt()
                        // With operTarVal 800, "cb" 100 and "c" 300, the calculator share is 800 ×
                        // 300 / 800 = 300 and the passenger share is 500. With "cb" at 0 or
                        // missing, the calculator share is the whole 800 and the passenger share
                        // is 0. When operTarVal is 0 and "cb" is positive, the product is NaN and
                        // toInt gives 0.
                        val passangerCost  = operTarVal - calculatorVal
                        // cost is c_dr plus cpp, but never below ct. For example, ct 500 with 100
                        // + 200 gives 500, and ct 250 gives 300.
                        val cost = (waitingCostOper + cpp).coerceAtLeast(costOper)
                        // The same split is applied to cost: with cost 500, "cb" 100 and "c" 300,
                        // costPassOper is 300 and costCalculator is 200.
                        val costPassOper  = (cost * (if (c > 0) cBOper.toDouble() / cost else 1.0)).toInt()
                        val costCalculator = cost - costPassOper
                        val idTrip = obj.optLong("id")
                        // Negative calculator and passenger shares are stored as 0.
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

    /**
     * Sums five point counts (r, exp, ap_r, au_p, bns) into a total and turns each into a progress
     * percentage with calcProgress, over the ranges in "sett". The "r" progress is computed only
     * when sett.r_e is 1, while the other four are computed whether or not their *_e flag is set.
     * The flags are passed on separately, and missing objects count as 0 points.
     */
    fun parseOrderTotals(json: JSONObject): DriverFilter {
        val settings = json.optJSONObject("sett")
        val r = json.optJSONObject("r")
        val rP = r?.optInt("pr") ?: 0
        val rE = (settings != null) && (settings.optInt("r_e") == 1)
        val rTuple = if (rE) calcProgress(settings, "r", rP) else null
        val e = json.optJSONObject("exp")
        val eP = e?.optInt("pr") ?: 0
        val eE = (settings != null) && (settings.optInt("e_e") == 1)
        val eTuple = calcProgress(settings, "e", eP)
        val apR = json.optJSONObject("ap_r")
        val apRP = apR?.optInt("p") ?: 0
        val apRE = (settings != null) && (settings.optInt("ap_r_e") == 1)
        val apRTuple = calcProgress(settings, "ap_r", apRP)
        val au = json.optJSONObject("au_p")
        val auP = au?.optInt("p") ?: 0
        val auE = (settings != null) && (settings.optInt("au_e") == 1)
        val auTuple = calcProgress(settings, "au", auP)
        val b = json.optJSONObject("bns")
        val bP = b?.optInt("p") ?: 0
        val bE = (settings != null) && (settings.optInt("b_e") == 1)
        val bTuple = calcProgress(settings, "b", bP)
        // Example: with r_e 1, r.pr 40 and exp.pr 60, r_h 100 and e_h 100, and no other ranges,
        // total is 100, maxTotal is 200 and the percentage is 50.
        val total = rP + eP + apRP + auP + bP
        val maxTotal = (rTuple?.second ?: 0) + (eTuple?.second ?: 0) + (apRTuple?.second ?: 0) + (auTuple?.second ?: 0) + (bTuple?.second ?: 0)
        // With no usable ranges, maxTotal is 0 and the percentage is 0; otherwise it is clamped to
        // 0..100.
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

    /**
     * Reads "pushes_msg" into PushMessage values. A missing id_order or id reads as -1, and a
     * missing "o" as 0. A JSONException ends the loop and keeps the messages already read.
     */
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

    /**
     * Reads "array" into RatingRecord values sorted with CalendarDescComparator. An entry without
     * a "d" object or "$date" takes the current time.
     */
    fun parseScoreEntries(json: JSONObject): List<RatingRecord> {
        val data = ArrayList<RatingRecord>()
        if (json.has("array")) {
            val array = json.getJSONArray("array")
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val date = obj.optJSONObject("d")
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


    /**
     * Reads balance events of type 0 (RateChangeEntry from p_r and n_r), type 1 (NoteEntry) and
     * type 2 (RateEntry); other types are dropped. The list is returned in reverse reply order,
     * not sorted by date.
     */
    fun parseBalanceEvents(json: JSONObject): List<TimedEntry> {
        val items = ArrayList<TimedEntry>()
        if (json.has("array")) {
            val array = json.getJSONArray("array")
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                // Without "dt" the event takes the current time. A "dt" that is not an object
                // throws JSONException to the caller.
                val dateVal = if (obj.has("dt"))
                    obj.getJSONObject("dt").optLong("\$date", System.currentTimeMillis())
                else System.currentTimeMillis()
                val cal = Calendar.getInstance().apply { timeInMillis = dateVal }
                val type = obj.optInt("tp")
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
        return items.reversed()
    }

    /**
     * Keeps the whole response inside DisplaySettings together with its "sts" code, which is 0
     * when missing.
     */
    fun parseDisplaySettings(response: JSONObject): DisplaySettings = DisplaySettings(response, response.optInt("sts"))

    /**
     * Builds OrderSettings from a search-settings reply: the radii, the car classes offered in
     * "ap_av" and enabled in "ap_en", and the options in "opt_auto". Class options and categories
     * are looked up in the city data that PultSettings holds, so the result depends on what it has
     * loaded.
     */
    fun parseSearchSettings(response: JSONObject): OrderSettings {
        val steps = RadiusSteps
        // A missing radius falls back to the smallest radius RadiusSteps allows.
        val radiusMeters = response.optInt("rad_search", steps.getMinRadiusMeters())
        val radiusMetersTm = response.optInt("rad_search_tm", steps.getMinRadiusMeters())
        // ap_en and ap_av are comma lists, and non-numeric items are dropped, so "1,2,,x" gives
        // [1, 2].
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
                // opts collects every option id other than -1. optActive maps each option key "p"
                // to whether "v" is 1, and a repeated key keeps the last value.
                if (catId != -1) opts.add(catId)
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
        // For each available class, the options shown are those required by its city rate that
        // also appear in opt_auto, mapped to Product entries by id. Ids with no matching product
        // are skipped.
        if (apAv.isNotEmpty()) {
            for (cityTariff in apAv) {
                val name = CardTypes.getTypeName(cityTariff)
                val isSelected = apEn.contains(cityTariff)
                // A missing rate map, rate or required-option list gives the class no options.
                val tarifff = PultSettings.getCityRatesMap()
                val trRate = tarifff?.get(cityTariff)
                val reqOpts = trRate?.req_options
                val options: List<Product> =
                    if (tarifff != null && trRate != null && reqOpts != null) {
                        val reqOptIds = ArrayList<Int>()
                        for (optId in reqOpts) {
                            if (opts.contains(optId)) reqOptIds.add(optId)
                        }
                        ArrayList<Product>().apply {
                            for (tid in reqOptIds) {
                                val tariffff = PultSettings.getCityTariffs()?.find { it.id == tid }
                                if (tariffff != null) add(tariffff)
                            }
                        }
                    } else emptyList()
                val tarifffff = PultSettings.getCityOrders()
                // category is null when the city order list is missing or has no entry for the
                // class.
                val category = tarifffff?.find { it.id == cityTariff }?.category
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
        // md counts as on unless it is 0, and p_ta becomes null unless it is positive.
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

    /**
     * Builds a flat JSON object of driver and car details: the name from SettingsStore, the id and
     * phone from AccountManager, and the rest copied from the reply with empty-string defaults. A
     * JSONException from put stops the filling and returns what has been set so far.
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

    /**
     * Car classes come either as arrays [id, name, n2, n3] or as objects {id, name}, which get 0
     * and null for the last two values. Other element kinds are skipped.
     */
    fun parseCarClasses(json: JSONObject): List<CarClassModel> {
        val list = ArrayList<CarClassModel>()
        try {
            if (json.has("car_classes")) {
                val arr = json.getJSONArray("car_classes")
                for (i in 0 until arr.length()) {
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

    /**
     * Writes points as "lat:lng" joined by ';', the format parseGeoPoints reads back. An empty
     * list gives an empty string.
     */
    fun joinPoints(points: List<GeoPoint>): String {
        return points.joinToString(";") { "${it.latitude}:${it.longitude}" }
    }

    /**
     * Builds a RegistrationStatusModel from "ch" plus three optional sections. Each section has
     * its own try, so a broken section is left partly filled without affecting the others.
     */
    fun parseSelectionState(response: JSONObject): RegistrationStatusModel {
        val vm = RegistrationStatusModel(response.optInt("ch"))

        if (response.has("loaded")) {
            try {
                val loadedArr = response.getJSONArray("loaded")
                // The raw text of the loaded array is kept as the status, and the raw text of the
                // to_reload array as the message.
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
                    // A missing id maps to -1, and a repeated id keeps the last name.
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
                    // Keys of sel_data that are not integers are skipped after their pairs have
                    // been read.
                    key.toIntOrNull()?.let { intKey ->
                        vm.getSelectData()[intKey] = pairs
                    }
                }
            } catch (ignored: Exception) {}
        }

        return vm
    }

    /**
     * Reads "au_ordres" into TaxiOrder values sorted by creation time, earliest first. SUCCESS
     * entries store their id in WorkStatusManager.OrderIdCache, ACCEPTED and PROCESS_PAYMENT
     * entries become orders, and every other status is ignored. A JSONException ends the loop and
     * keeps what was read.
     */
    fun parseOrders(jObj: JSONObject): ArrayList<TaxiOrder> {
        val orders = ArrayList<TaxiOrder>()
        try {
            if (jObj.has("au_ordres")) {
                val ordersArray = jObj.getJSONArray("au_ordres")
                for (i in 0 until ordersArray.length()) {
                    val obj = ordersArray.getJSONObject(i)
                    val currentStatus = OrderStatus.fromCode(obj.optInt("status"))
                    when (currentStatus) {
                        OrderStatus.SUCCESS -> {
                            val id = obj.optLong("id_order", -1L)
                            // Only positive ids are stored; a missing id_order reads as -1 and is
                            // ignored.
                            if (id > 0) WorkStatusManager.OrderIdCache.setOrderId(id)
                        }
                        OrderStatus.ACCEPTED, OrderStatus.PROCESS_PAYMENT -> {
                            val addresses = ArrayList<AddressPoint>()
                            if (obj.has("addresses")) {
                                val addrs = obj.getJSONArray("addresses")
                                for (j in 0 until addrs.length()) {
                                    val addrObj = addrs.getJSONObject(j)
                                    val cityId = addrObj.optString("a_city")
                                    // A house part of "0" means there is none.
                                    val housePart = addrObj.optString("a_p").let { if (it == "0") "" else it }
                                    val housenumber = addrObj.optString("a_house")
                                    val rawAddress = addrObj.optString("a")

                                    val split = AddressFormatter.splitAddress(rawAddress, cityId)

                                    // Example: street "Main St", house "5" and part "2" give "Main
                                    // St, 5, <formatCity result> 2". Empty parts are left out, and
                                    // a city id that is not a number goes to formatCity as -1.
                                    val parts = ArrayList<CharSequence>()
                                    parts.add(split.first)
                                    if (housenumber.isNotEmpty()) parts.add(housenumber)
                                    if (housePart.isNotEmpty()) parts.add(AddressFormatter.formatCity(cityId.toIntOrNull() ?: -1) + " $housePart")

                                    val fullAddress = parts.joinToString(", ")
                                    val notes = split.second
                                    val comment = addrObj.optString("a_note")
                                    val lat = addrObj.optDouble("x")
                                    val lon = addrObj.optDouble("y")
                                    // x is used as the latitude and y as the longitude; missing
                                    // values give NaN.
                                    val point = GeoPoint(lat, lon)
                                    addresses.add(AddressPoint(fullAddress, notes, comment, point))
                                }
                            }
                            // Lifetime of the offer in ms and the absolute time it expires at
                            val ttlRemaining = obj.optInt("ttl") * 1000L
                            val ttlTimeStamp = AppSettings.Settings2.getOrderTtlSetting().getValue() * 1000L
                            // ttl is multiplied by 1000, so a ttl of 30 gives an expiry 30 000 ms
                            // after now. ttl_millis measures the remaining time against the clock
                            // again, so it can be slightly below ttlRemaining.
                            val expiry = ttlRemaining + System.currentTimeMillis()
                            // A missing or unreadable date_add_local becomes the current time.
                            val createdAt = try {
                                val parser = DateFormats.getDateTimeSeconds()
                                parser.parseWithOffset(obj.optString("date_add_local"))
                            } catch (ignored: Exception) { Date() }

                            val newOrder = TaxiOrder(
                                id = obj.optString("_id"),
                                status = currentStatus,
                                addresses = addresses,
                                end_price = obj.optInt("end_price"),
                                base_price = obj.optInt("base_price"),
                                client_price = obj.optInt("price"),
                                driver_price = obj.optInt("dr_price"),
                                type_auto_id = obj.optInt("type_auto"),
                                payment_method = obj.optInt("type_money"),
                                distance_meters = obj.optInt("dist_to_order"),
                                ttl_millis = expiry - System.currentTimeMillis(),
                                max_ttl_millis = ttlTimeStamp,
                                valid_to_timestamp = expiry,
                                date_add_local = createdAt,
                                drivers_count = obj.optInt("cnt_dr"),
                                accept_order_hash = obj.optString("h9")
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
            orders.sortBy { it.date_add_local.time }
        }
        return orders
    }

    /**
     * Keeps only elements that have both "id" and "n"; a bad element is skipped on its own.
     */
    fun parseIdNamePairs(response: JSONObject): List<Pair<Int, String>> {
        val items = ArrayList<Pair<Int, String>>()
        if (response.has("array")) {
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

    /**
     * Reads "array" into CardInfo values and skips cards whose IsActive is false. A missing
     * IsActive counts as active.
     */
    fun parseCards(response: JSONObject): List<CardInfo> {
        val cards = ArrayList<CardInfo>()
        try {
            if (response.has("array")) {
                val arr = response.getJSONArray("array")
                for (i in 0 until arr.length()) {
                    val cardObj = arr.getJSONObject(i)
                    val isActive = if (cardObj.has("IsActive")) {
                        cardObj.optBoolean("IsActive", true)
                    } else {
                        true
                    }
                    if (!isActive) continue

                    val cardName = cardObj.optString("CardName")
                    // The last four characters of CardName serve as the short form, so "**** 1234"
                    // gives "1234". Names shorter than four characters give an empty string.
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

    /**
     * Empty reasons and missing entries are dropped, and a missing array gives an empty list.
     */
    fun parseCancelReasons(response: JSONObject): List<String> {
        val list = ArrayList<String>()
        val arr = response.optJSONArray("cnc_reas") ?: return list
        for (i in 0 until arr.length()) {
            val txt = arr.optString(i)
            if (txt.isNotEmpty()) list.add(txt)
        }
        return list
    }

    /**
     * As in parseMapItems, a point with a latitude or longitude of exactly 0 is dropped.
     */
    fun parseNearbyPoints(response: JSONObject): List<Building> {
        val addresses = ArrayList<Building>()
        if (response.has("response")) {
            val jsonArray = response.getJSONArray("response")
            for (i in 0 until jsonArray.length()) {
                try {
                    val obj = jsonArray.getJSONObject(i)
                    val lat = obj.optDouble("lat", 0.0)
                    val lng = obj.optDouble("lng", 0.0)
                    if (lat != 0.0 && lng != 0.0) {
                        addresses.add(Building(GeoPoint(lat, lng), obj.optString("house"), obj.optString("title")))
                    }
                } catch (ignored: Exception) {}
            }
        }
        return addresses
    }

    /**
     * Each entry is an array [classId, _, allowed, excluded], where index 1 is not read and the
     * two lists are comma strings. Non-array entries and entries without a class id are skipped,
     * and a repeated class id keeps the last entry.
     */
    fun parseCarSettings(json: JSONObject): Map<Int, CarSettModel> {
        val map = HashMap<Int, CarSettModel>()
        try {
            if (json.has("cars_sett")) {
                val arr = json.getJSONArray("cars_sett")
                for (i in 0 until arr.length()) {
                    val item = arr.optJSONArray(i) ?: continue
                    val classId = item.optInt(0, -1)
                    val allowedStr = item.optString(2)
                    val excludedStr = item.optString(3)

                    if (classId != -1) {
                        val allowed = allowedStr.split(",").mapNotNull { it.toIntOrNull() }
                        val excluded = excludedStr.split(",").mapNotNull { it.toIntOrNull() }
                        map[classId] = CarSettModel(allowed, excluded)
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return map
    }

    /**
     * The QrCode gets id 0 and the current time, and its image is resolved from "qr_code" by
     * ApiConfig.
     */
    fun parseQrResult(response: JSONObject): OrderPoolData.QrCode {
        val code = response.optString("code")
        val title = response.optString("qr_code")
        val image = ApiConfig.resolveQrCode(title)
        val cal = Calendar.getInstance()
        return OrderPoolData.QrCode(0, code, image, cal)
    }

    // Turns server JSON into lists and models for cities, driver info, currencies, options,
    // PLE types, radios, cards and rating maps, and holds the commission and fee calculations
    // and the driver profile parser.
    fun parseCities(response: JSONObject): List<City> {
        // A JSONException ends the loop and keeps the cities read so far.
        val list = mutableListOf<City>()
        try {
            if (response.has("cities")) {
                val ca = response.getJSONArray("cities")
                val size = ca.length()
                for (i in 0 until size) {
                    val co = ca.getJSONObject(i)
                    val cx = co.optDouble("cx", Double.NaN)
                    val cy = co.optDouble("cy", Double.NaN)
                    // A city keeps a position only when both cx and cy are present, and cx is used
                    // as the first GeoPoint value.
                    val coords = if (!cx.isNaN() && !cy.isNaN()) GeoPoint(cx, cy) else null
                    list.add(
                        City(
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
     * Builds DriverInfo from a profile reply and the given status. The phones, name parts,
     * terminal access and partner rating each come from their own part of the reply.
     */
    fun parseDriverInfo(status: Int, response: JSONObject): DriverInfo {
        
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

                    val checkPhone = phones.getString(i)
                    if (!checkPhone.isEmpty()) {
                        // The phone at index 0 is the main one, and later non-empty phones are
                        // extras. If the first phone is empty, the main phone stays empty and none
                        // of the others moves up.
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
                // Only the first three parts are used; later ones are ignored, and a missing part
                // stays empty.
                if (i in 0..2) {
                    fio[i] = fioArr.getString(i)
                }
            }
        }
        
        var id_cmp_terminal = -1
        var terminal_login = ""
        var terminal_pass = ""

        // A "dr_ter" object takes precedence over the flat terminal keys. Inside dr_ter a missing
        // id_cmp reads as 0, while the flat id_cmp_terminal defaults to -1.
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
                // The rating is the mean of the second items divided by 10. For example, [[a, 45],
                // [b, 35]] sums to 80, giving 80 / 10 / 2 = 4.0. Entries that are not arrays add 0
                // but still count towards the size.
                val rating_val = arr_rating.optJSONArray(ix)?.optInt(1) ?: 0
                rating_sum += rating_val
                
            }
            // A zero or negative sum keeps the rating at 0.
            if (rating_sum > 0 && size > 0) {
                driver_fr_rating = rating_sum / 10.0f  / size
            }
        }

        return DriverInfo(
            fio[0],
            fio[1],
            fio[2],
            response.optString("fio"),
            response.optInt("balance"),
            response.optString("dr_img_url"),
            response.optInt("tac", DriverAccount.Defaults.defaultTac()),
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
    
    
    /**
     * Reads "currencies" into CurrencyModel values with empty-string and 0 defaults. A
     * JSONException keeps the currencies read so far.
     */
    fun parseCurrencies(j: JSONObject): List<CurrencyModel> {
        val list = mutableListOf<CurrencyModel>()
        try {
            if (j.has("currencies")) {
                val ca = j.getJSONArray("currencies")
                for (i in 0 until ca.length()) {
                    val co = ca.getJSONObject(i)
                    list.add(
                        CurrencyModel(
                            id = co.optInt("id"),
                            icon = co.optString("icon", ""),
                            iso_name = co.optString("iso_name", ""),
                            iso_code = co.optString("iso_code", ""),
                            name = co.optString("name", ""),
                            owner_country_code = co.optString("c_code", ""),
                            price_precision = co.optInt("precision", 0)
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
     * Works out the part of an order left after the percent, the franchise part and the fixed fee
     * are taken off. The base is calc_from when it is positive; otherwise it is the total minus
     * parking, waiting and operator pay, and waiting is charged separately. Example: total 1000,
     * percent 15, calc_from 0, waiting 100 and franch_part 50 give a base of 900, which keeps 765;
     * waiting keeps 85, the sum is 850, and minus 50 the result is 800.
     */
    fun calcCommission (price_total: Int,
                        _calc_percent: Double,
                        calc_from: Int,
                        parking_price: Int,
                        waiting_cost_total: Int,
                        oper_pay: Int,
                        franch_part: Int,
                        d_fix: Int) : Int {

        // The percent arrives as a number such as 15 and becomes 0.15 for subtractPercent.
        val calc_percent = _calc_percent / 100

        var over_part = 0
        if (calc_from > 0) {
            over_part = subtractPercent(calc_from, calc_percent)
        }
        else {
            val fix_from = price_total - parking_price - waiting_cost_total - oper_pay;
            over_part = subtractPercent(fix_from, calc_percent);
        }
        
        // Waiting cost is always added after its own percent is taken, in both branches.
        over_part += subtractPercent(waiting_cost_total, calc_percent);

        // A zero or negative franchise part or fixed fee is ignored.
        if (franch_part > 0) {
            over_part -= franch_part;
        }

        if (d_fix > 0) {
            over_part -= d_fix;
        }
        return over_part
    }

    /**
     * Paid-waiting tariffs per city and car class: "array[]{city, ta, free_wait_min,
     * free_wait_min_5km, free_wait_min_air, p_min_wait}"; a missing array gives an empty list.
     */
    /** The driver's balance in a balance reply (sts 103). */
    fun parseBalanceItems(json: JSONObject): Int = json.optInt("balance")

    /** The error codes a reply lists ("error": ["incorrect_huets", …]). */
    fun parseErrors(json: JSONObject): List<String> {
        val arr = json.optJSONArray("error") ?: return emptyList()
        // Empty codes are dropped, and a missing "error" array gives an empty list.
        return (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotEmpty() }
    }

    /** The object a reply carries under "data", or the whole reply when it has none. */
    fun extractPayload(json: JSONObject): JSONObject = json.optJSONObject("data") ?: json

    /**
     * Each element of "array" becomes a CityTariff. free_wait_min_5km and free_wait_min_air are -1
     * when absent, and non-object elements are skipped.
     */
    fun parseCityTariffs(json: JSONObject): List<CityTariff> {
        val list = ArrayList<CityTariff>()
        val arr = json.optJSONArray("array") ?: return list
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            list.add(CityTariff(o.optInt("city"), o.optInt("ta"), o.optInt("free_wait_min"),
                o.optInt("free_wait_min_5km", -1), o.optInt("free_wait_min_air", -1), o.optDouble("p_min_wait", 0.0)))
        }
        return list
    }

    /**
     * Reads "options" into RequestOption values and leaves out ids that AppSettings lists as
     * disabled. A missing array or a bad element ends the loop silently, keeping what was read.
     */
    fun parseOptions(j: JSONObject): List<RequestOption> {
        
        val list = mutableListOf<RequestOption>()
        try {
            val arr = j.getJSONArray("options")
            val sz = arr.length()
            for (i in 0..sz -1) {
                val io = arr.getJSONObject(i)

                val id_option = io.optInt("id_option")

                if (AppSettings.Settings2.disabledOptionIds().contains(id_option)) {
                    continue
                }
                
                // An option is enabled unless "disabled" is 1, and hidden only when "hidden" is 1.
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

    /**
     * Reads "ple_types" into PleType values from _id and name. A JSONException keeps the types
     * read so far.
     */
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
     * Works out the fee as fr_pr percent of the base plus waiting, rounded once, plus f_fix.
     * Example: total 1000, fr_pr 10, calc_from 0 and waiting 100 give a base of 900, so 90 + 10 =
     * 100, and an f_fix of 20 makes 120. With fr_pr and f_fix both zero the fee is 0.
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

            // With a positive calc_from, waiting is added to it before the percent is applied, so
            // calc_from 800, waiting 100 and fr_pr 10 give 90.
            if (calc_from > 0) {
                fr_calc += ((calc_from + waiting_cost_total) * calc_percent).roundToInt()
            } else {
                // Rounding happens once over the sum, while calcCommission rounds each part
                // separately.
                val fix_from = price_total - parking_price - waiting_cost_total - oper_pay
                fr_calc += (fix_from * calc_percent + waiting_cost_total * calc_percent).roundToInt()
            }
        }
        
        if (f_fix > 0) {
            fr_calc += f_fix
        }
        return fr_calc
    }
    
    
    /**
     * Reads "radios" into RadioStation values from id, name and freq. A JSONException keeps the
     * stations read so far.
     */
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

    /**
     * Reads "arr_cards" into CardModel values, with status defaulting to 1 and type to 0. Any
     * exception keeps the cards read so far.
     */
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
                            id = cObj.optString("card_id", ""),
                            number = cObj.optString("card_number", ""),
                            companyName = cObj.optString("card_cmp_name", ""),
                            type = cObj.optInt("type", 0),
                            status = cObj.optInt("status", 1),
                            statusNote = cObj.optString("status_name", "")
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return cards
    }

    /**
     * Maps "ptr" ids to ratings, keeping only ids of 0 or more with a positive rating. A repeated
     * id keeps the last rating.
     */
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
                    if (id >= 0 && r > 0) map[id] = r
                }
            }
        } catch (e: JSONException) { 
            e.printStackTrace() 
        }
        return map
    }
    /**
     * Builds DriverRating from d.scores and the "du" time, with parseRatingSummary supplying the
     * limits. Missing scores read as 0.
     */
    fun parseProfile(json: JSONObject): DriverRating {
        val d = json.optJSONObject("d")
        val scores = d?.optJSONObject("scores")

        val ratingAp = if (scores != null) scores.optInt("rating_ap") else 0
        val rating = if (scores != null) scores.optInt("rating") else 0
        val onLine = if (scores != null) scores.optInt("on_line") else 0
        val breaches = if (scores != null) scores.optInt("breaches") else 0
        // The total is the plain sum, so rating_ap 10, rating 20, on_line 5 and breaches 3 give
        // 38.
        val ratingGroup = ratingAp + rating + onLine + breaches


        val utc_time = json.optString("du")
        
        val uTime: Calendar
        // du is read as a UTC time; an empty value or a null parse result gives the current time.
        if (utc_time.length > 0) {
            uTime = AppContext.get().parseCalendarWithZone(utc_time, java.util.TimeZone.getTimeZone("UTC")) ?: Calendar.getInstance()
        }
        else {
            uTime = Calendar.getInstance()
        }
        
        // A missing "d" or "_level" passes -1 to RatingLevel.fromId.
        val levelEnum = DriverRating.RatingLevel.fromId(d?.optInt("_level", -1) ?: -1)

        val ratingSummary = parseRatingSummary(json)

        return DriverRating(
            sett = ratingSummary,
            rating_ap_balls = ratingAp,
            rating_balls = rating,
            on_line_balls = onLine,
            breaches_balls = breaches,
            total_balls = ratingGroup,
            level = levelEnum,
            last_update = uTime
        )
    }

    /**
     * Takes the top bonus of each of the four score plans in "s" and their sum. It also works out
     * the rating period from the weekdays in days_recalc. The start is the first listed day after
     * today and the end is the first listed day from today on, both at midnight; without any days,
     * both are today's midnight.
     */
    fun parseRatingSummary(json: JSONObject): DriverRating.RatingLimits {
        var currentRating = 0
        var scores1 = 0
        var scores2 = 0
        var scores3 = 0
        var scores4 = 0
        val obj = json.optJSONObject("s")

        val strScores1 = obj?.optString("scores_rating_ap")
        if (!strScores1.isNullOrEmpty()) {
            // Each score is the highest bonus of its "exp:bonus" plan, so "10:1;20:4" gives 4, and
            // a missing plan leaves 0.
            scores1 = maxLevelFromPlan(strScores1)
        }
        currentRating = scores1

        val strScores2 = obj?.optString("scores_rating")
        if (!strScores2.isNullOrEmpty()) {
            scores2 = maxLevelFromPlan(strScores2)
        }

        // Each score is added only when its plan string is present, which gives the same sum as
        // adding its 0 default.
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

        // days_recalc is a comma list such as "1,5", compared with
        // DayOfWeekUtils.getIsoDayOfWeek(today). Non-numeric items are dropped, and list order
        // matters because the first match wins.
        val d = obj?.optString("days_recalc")?.split(",")?.mapNotNull { it.toIntOrNull() }

        // 1. Дата начала: Сегодня в 00:00:00
        val today = ClockSource.calendar
        ratingStartDate = (today.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }

        // 2. Дата окончания: отсчитывается от той же полуночи
        ratingEndDate = ratingStartDate.clone() as Calendar

        if (!d.isNullOrEmpty()) {
            val todayIsoDay = DayOfWeekUtils.getIsoDayOfWeek(today)
            // The start is the first listed day strictly after today, or the first listed day when
            // none is later.
            val startDOW = d.firstOrNull { it > todayIsoDay } ?: d.first()
            val startFieldValue = DayOfWeekUtils.nextDayOfWeek(startDOW)
            if (startDOW <= todayIsoDay) {
                // Целевой день уже прошёл на этой неделе — переносим его на следующую неделю.
                val diffDays = todayIsoDay - startDOW
                // Example: today is ISO 6 and the days are "1,5". No day is after 6, so the start
                // is day 1 with a diff of 5, and the calendar moves 7×24 − 5×24 = 48 hours to
                // Monday midnight. When the first listed day is today and none is later, the diff
                // is 0 and the start moves a full week.
                ratingStartDate.add(Calendar.HOUR, 7 * 24 - diffDays * 24)
            } else {
                // Целевой день позже сегодняшнего.
                ratingStartDate.set(Calendar.DAY_OF_WEEK, startFieldValue)
            }

            // The end also accepts today itself. With today 5 and the days "1,5", the end stays on
            // day 5 of this week, while the start moves to day 1 of next week.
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


        return DriverRating.RatingLimits(
            scores1,
            scores2,
            scores3,
            scores4,
            currentRating,
            ratingEndDate,
            ratingStartDate
        )
    }


    /**
     * Reads "dr_ques" into questions with optional answer lists. Any failure ends parsing with the
     * questions read so far.
     */
    fun parseDriverQuestions(jObj: JSONObject): List<InterviewQuestionModel> {
        val questions = mutableListOf<InterviewQuestionModel>()
        try {
            if (jObj.has("dr_ques")) {
                val arr = jObj.getJSONArray("dr_ques")
                for (i in 0..<arr.length()) {
                    val obj: JSONObject = arr.getJSONObject(i) // Use getJSONObject
                    val id = obj.optString("_id", "")
                    val text = obj.optString("q", "")
                    val type = obj.optInt("t", 0)
                    val q = InterviewQuestionModel(id, text, type)
                    // Questions without "answers" keep whatever answer list InterviewQuestionModel
                    // starts with.
                    if (obj.has("answers")) {
                        val ansArr: JSONArray = obj.getJSONArray("answers")
                        val answers = mutableListOf<InterviewQuestionModel.InterviewAnswerModel>()
                        for (j in 0..<ansArr.length()) {
                            val answerText: String = ansArr.getString(j)
                            answers.add(InterviewQuestionModel.InterviewAnswerModel(answerText))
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
     * Reads "parkings_for_order" and names each parking by the ParkingType with the matching id,
     * or "N/A" when none matches. Non-object elements throw JSONException to the caller.
     */
    fun parseParkings(response: JSONObject, types: List<ParkingType>): List<OrderParking> {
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


    /**
     * Builds a PriceCache stamped with the current time from a price reply: the route summary plus
     * one PriceQuote per car type key of "prices". Any exception, such as a missing "prices" or a
     * price without "taxo_tarif", makes the whole call return null.
     */
    fun parsePriceList(response: JSONObject): PriceCache? {
        try {
            val pl = PriceCache(System.currentTimeMillis())

            // The jam value is stored in lastIndex, 0 when missing.
            pl.lastIndex = response.optInt("jam", 0)

            if (response.has("route_summary")) {
                val summary = response.getJSONObject("route_summary")

                val timeInSeconds: Int = summary.optInt("total_time")
                // total_time is divided by 60 with integer division (125 gives 2) and stored in
                // pendingCount, while total_distance goes to retryCount. Negative values become 0.
                val timeInMinutes = timeInSeconds / 60
                val dist = summary.optInt("total_distance")
                pl.pendingCount = if (timeInMinutes < 0) 0 else timeInMinutes
                pl.retryCount = if (dist < 0) 0 else dist
            }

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
                // The tariff counts as used when bit 0 or bit 1 of "used" is set, so 1, 2 and 3
                // qualify and 4 does not. Only then is a TaxoTariff built; missing numbers in it
                // read as NaN, and "fixed" defaults to "-1".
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
                // The stored price already has the promo discount taken off, so a price of 500
                // with a promo of 50 gives 450.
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

                // The whole price object is also kept as UTF-8 JSON in base64 without line breaks,
                // next to the parsed values.
                val jsonEncoded = priceObj.toString().toByteArray(Charsets.UTF_8)
                val base64Str = Base64.encodeToString(jsonEncoded, Base64.NO_WRAP)

                val price =
                    PriceQuote(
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

                // Keys that are not integers are parsed but not stored.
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


    /**
     * Reads the first entry of "orders" into an OrderToConfirmModel. Returns null when there are
     * no orders, or when A_OUT_1, A_IN, a_in_city or a_out_city is missing, since getString then
     * throws JSONException.
     */
    @Throws(IOException::class)
    fun parseOrder(response: JSONObject, offerState: Int): OrderToConfirmModel? {

        try {
            if (!response.has("orders")) return null

            val dr = response.getJSONArray("orders")
            if (dr.length() == 0) return null

            val orderObj = dr.getJSONObject(0)
            val startF = orderObj.getString("A_OUT_1")
            val startC = orderObj.getString("A_IN")
            val a1 = AddressParser.parseAddress(startC, orderObj.getString("a_in_city"))
            val a2 = AddressParser.parseAddress(startF, orderObj.getString("a_out_city"))
            val orderTime = orderObj.optString("DAT")


            // An unreadable or unparsed DAT gives the current time.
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

            // p_dtl is positional: [rc_ord_pay_card_req, rc_ord_pay_card_opt, rc_ord_pay_cash,
            // pTypeS id, pTypeF id]. The first three are -1 when absent.
            if (orderObj.has("p_dtl")) {
                val pDetails = orderObj.getJSONArray("p_dtl")
                rc_ord_pay_card_req = pDetails.optInt(0, -1)
                rc_ord_pay_card_opt = pDetails.optInt(1, -1)
                rc_ord_pay_cash = pDetails.optInt(2, -1)

                // Defaults to the id of PaymentType.UNKNOWN
                pTypeS = PaymentMethodHelper.getPaymentById(pDetails.optInt(3, pTypeS.internalId))
                pTypeF = PaymentMethodHelper.getPaymentById(pDetails.optInt(4, pTypeF.internalId))
            }

            var ord_dyn_p: DynamicPrice? = null
            // A "dyn_p" that is not an object is ignored.
            if (orderObj.has("dyn_p")) {
                val dynamicPriceObj = orderObj.optJSONObject("dyn_p")
                if (dynamicPriceObj != null) {

                    val typeCode = dynamicPriceObj.optInt("t")
                    val priceIn = dynamicPriceObj.optDouble("pr")
                    val fixIn = dynamicPriceObj.optInt("fix")

                    // fpr and ffix carry their own presence flags because optDouble gives NaN and
                    // optInt gives 0 when they are absent. pr is also NaN when missing.
                    val isDynPr = dynamicPriceObj.has("fpr")
                    val dynPr = dynamicPriceObj.optDouble("fpr")

                    val isTodFix = dynamicPriceObj.has("ffix")
                    val todFix = dynamicPriceObj.optInt("ffix")

                    val dynamicType = DynamicPriceType.findByValue(typeCode)

                    ord_dyn_p = DynamicPrice(dynamicType, priceIn, fixIn, isDynPr, dynPr, isTodFix, todFix)
                }
            }

            var fppByOrd = orderObj.optDouble("a_in_proc", 0.0)
            var priceForHour = orderObj.optDouble("rph", 0.0)
            var a1_fll = orderObj.optDouble("rpj", 0.0)
            // Values at or below the threshold count as absent; percentages become fractions
            fppByOrd = if (fppByOrd > 100.0) fppByOrd / 100 else 0.0
            priceForHour = if (priceForHour > 1.0) priceForHour else 0.0
            // Example: an a_in_proc of 150 gives 1.5, an rph of 0.5 gives 0.0, and an rpj of 100
            // gives 0.0, since each test is strictly greater than its threshold.
            a1_fll = if (a1_fll > 100.0) a1_fll / 100 else 0.0
            var rpm_aplyEverySec = orderObj.optInt("rfh", 0)
            val x = orderObj.optDouble("X", Double.NaN)
            val y = orderObj.optDouble("Y", Double.NaN)
            // The start point gets a location only when both X and Y are present.
            val location = if (!x.isNaN() && !y.isNaN()) GeoPoint(x, y) else null
            val startPoint = AddressPoint(a1.first, a1.second, location = location)
            // Without A_OUT_1 there is no finish point.
            val finishPoint = if (startF.isNotEmpty()) AddressPoint(a2.first, a2.second) else null
            var priceIncrement = orderObj.optInt("c_incr", 0)
            var upVersion = orderObj.optInt("up_v", 0)
            var hasAffiliateAgent = orderObj.optString("h9", "")
            var minimalPrice = orderObj.optInt("minimalka", -1)
            // DIST is kept as text; the next step removes letters, so "12.5 km" becomes "12.5 "
            // with its space.
            var distText = orderObj.optString("DIST", "")
            // Strip letters such as units ("km") from the distance text
            var distance = distText.filterNot { it.isLetter() }
            var cntPorter = orderObj.optInt("cnt_porter", 0)
            var cntPass = orderObj.optInt("cnt_pass", 0)
            var odrMsg = orderObj.optString("g_note")
            // s_id and s_tm come from the reply itself, not from the order entry.
            var sW_ID = response.optString("s_id")
            var serverTs = response.optLong("s_tm")
            // ap_cost is taken as an absolute value, so -2 and 2 both give 2.
            val priceCtrlMode = abs(response.optInt("ap_cost"))
            var orderIDv = orderObj.optLong("ID")
            var cntDops = orderObj.optInt("a_dop_cnt", 0)
            // ord_dist is divided by 1000.0, so 2500 gives 2.5.
            var orkDist = orderObj.optInt("ord_dist", 0) / 1000.0
            // The TaxoType is chosen from the tw mask together with 1 for orders without a
            // destination, or 2 for orders with one.
            var taxoType = TaxoType.of(orderObj.optLong("tw", 0L), if (startF.isEmpty()) 1 else 2)
            // Offer state 37 sets the boolean flag passed to OrderToConfirmModel.
            var Order = OrderToConfirmModel(orderIDv, calOrder, startPoint, finishPoint, cntDops, orkDist, offerState == 37,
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

    /**
     * Builds OrderModel values from "array", attaches dynamic prices from "percents", works out
     * fees and overrides some statuses. The list is first sorted with UpdateDateAscComparator;
     * with sort true it is then regrouped by order type, with canceled orders in group 1000. A
     * JSONException keeps what was read, left unsorted if it was thrown during the loop.
     */
    fun parseOrders(jObj: JSONObject, sort: Boolean): ArrayList<OrderModel> {
        val percentMap = HashMap<Long, DynamicPrice>()
        val resultArray = ArrayList<OrderModel>()
        try {
            // percents maps order ids to DynamicPrice values. A repeated id keeps the last entry,
            // and entries without a "d" object are skipped.
            if (jObj.has("percents")) {
                var jPercents: JSONArray?
                jPercents = jObj.optJSONArray("percents")
                if (jPercents != null) {
                    for (i in 0 until jPercents.length()) {
                        val json = jPercents.getJSONObject(i)
                        val orderId = json.optLong("id")
                        val jDyn = json.optJSONObject("d")
                        if (jDyn != null) {
                            val dPrice = DynamicPrice(
                                DynamicPriceType.findByValue(jDyn.optInt("t")),  //Dinamic Price type
                                jDyn.optDouble("pr"),  //Dinamic Procent +
                                jDyn.optInt("fix"),  //Dinamic Price +
                                jDyn.has("fpr"),  //Franch procent present
                                jDyn.optDouble("fpr"),  //Franch procent
                                jDyn.has("ffix"),  //Franch fix present
                                jDyn.optInt("ffix") //Franch fix
                            )
                            percentMap[orderId] = dPrice
                        }
                    }
                }
            }
            if (jObj.has("array")) {
                val jArray = jObj.getJSONArray("array")
                for (i in 0 until jArray.length()) {
                    val json = jArray.getJSONObject(i)
                    var rp = json.optDouble("rp", 0.0)
                    var rph = json.optDouble("rph", 0.0)
                    var rpj = json.optDouble("rpj", 0.0)
                    // The thresholds match parseOrder: rp and rpj above 100 are divided by 100,
                    // rph is kept only above 1, and anything else becomes 0.0.
                    rp = if (rp > 100) rp / 100 else 0.0
                    rph = if (rph > 1) rph else 0.0
                    rpj = if (rpj > 100) rpj / 100 else 0.0
                    val blocks = json.optInt("rfh", 0)
                    val addrArray = ArrayList<Address>()
                    if (json.has("a")) {
                        val addr = json.getJSONArray("a")
                        for (j in 0 until addr.length()) {
                            val a = addr.getJSONArray(j)
                            // Address arrays are positional: 0 street, 1 house, 2 house part, 3
                            // note, 4 and 5 coordinates, 6 city code. Arrays shorter than 6 and
                            // points with a zero coordinate are skipped, and a missing index 6
                            // reads as an empty city code.
                            if (a.length() >= 6) {
                                val lat = a.optDouble(4)
                                val lng = a.optDouble(5)
                                if (lat != 0.0 && lng != 0.0) {
                                    var sName = a.optString(2)
                                    if (sName == "0") sName = ""
                                    val cityCode = a.optString(6)

                                    // ========== Парсинг адреса и города ==========
                                    // 1. Улица (индекс 0) разбирается вместе со строкой города (индекс 6)
                                    val parsedStreetResult = AddressParser.parseStreetAndCity(a.optString(0), cityCode)
                                    val cleanStreet = parsedStreetResult.first

                                    // 2. Дом (индекс 1)
                                    val cleanHouse = a.optString(1)

                                    // 3. Собираем адрес
                                    val addressLineParts = ArrayList<String>()
                                    addressLineParts.add(cleanStreet)

                                    if (cleanHouse.isNotEmpty()) {
                                        addressLineParts.add(cleanHouse)
                                    }

                                    // The city label is added only with a house part, and a city
                                    // code that is not a number is passed as -1.
                                    if (sName.isNotEmpty()) {
                                        val cityCodeInt = cityCode.toIntOrNull() ?: -1
                                        val prettyCity = "${AddressParser.formatCity(cityCodeInt)} $sName"
                                        addressLineParts.add(prettyCity)
                                    }

                                    val fullAddress = addressLineParts.joinToString(", ")

                                    addrArray.add(Address(
                                        fullAddress,
                                        parsedStreetResult.second,
                                        a.optString(3),
                                        GeoPoint(lat, lng)
                                    ))
                                }
                            }
                        }
                    }
                    val orderId = json.optLong("id")
                    val type = OrderType.fromCode(json.optInt("tp", -1))
                    // d and t are joined and read in the device time zone. A failed parse leaves
                    // the time null, and the current time is used further down.
                    var orderTime: Calendar? = null
                    try {
                        orderTime = AppContext.orderDateParser().parseCalendarWithZone(
                            json.optString("d") + " " + json.optString("t"),
                            ServerTime.getDeviceTimeZone()
                        )
                    } catch (e1: ParseException) {
                        e1.printStackTrace()
                    }
                    // c and cb default to -1. The commission base adds cb only when it is
                    // positive, so c 500 with cb 100 gives 600.
                    val oper_refund = json.optInt("c", -1)
                    val complex_bonus = json.optInt("cb", -1)
                    // сумма с бонусом идёт только в расчёт комиссий
                    val priceTotal = if (complex_bonus > 0) oper_refund + complex_bonus else oper_refund
                    val oper_pay = json.optInt("oper_pay", 0)
                    val cpp = json.optInt("cpp")
                    val calcFrom = json.optInt("cp", 0)
                    val calcPercent = json.optInt("c_dr", -1)
                    val franchPart = json.optDouble("pr_dr", 0.0)
                    // server_ctm later becomes auto_reject_time in ms; an unreadable value leaves
                    // that at -1.
                    var serverTime: Date? = null
                    try {
                        serverTime = AppContext.serverDateParser().parseWithOffset(json.optString("server_ctm"))
                    } catch (ignore: Exception) {
                    }
                    val fFix = json.optInt("f_fix")
                    val dFix = json.optInt("d_fix")
                    val frPr = json.optDouble("fr_pr", 0.0)
                    // The franchise fee is worked out first because calcCommission subtracts it
                    // from the order's share.
                    val roundedFranchise = calcRoundedFee(
                        priceTotal, frPr, calcPercent,
                        calcFrom, cpp, oper_pay, fFix
                    )
                    val committedPrice = calcCommission(
                        priceTotal,
                        franchPart, calcPercent, calcFrom, cpp, oper_pay,
                        roundedFranchise, dFix
                    )
                    val taxo_type = json.optLong("tw", 0)
                    val complex_list_customers = json.optString("clc")
                    val taxoType = TaxoType.of(taxo_type, addrArray.size)

                    val specTariff: TaxiTariff?
                    if (json.has("spec_tariff")) {
                        val jTariff = json.getJSONObject("spec_tariff")
                        val progressLock = jTariff.optInt("ml", 0)
                        val priceMinimum = jTariff.optDouble("p_minimum", 0.0)
                        val pPricePerKm = jTariff.optDouble("p_km", 0.0)
                        val pPricePerMin = jTariff.optDouble("p_min", 0.0)
                        val pFreeWaitMin = jTariff.optInt("free_wait_min", 0)
                        val pFreeWaitPricePerMin = jTariff.optDouble("p_min_wait", 0.0)
                        val waitingTariff = WaitingTariff(pFreeWaitMin, pFreeWaitPricePerMin)
                        val pKmLimit = jTariff.optDouble("km_min", 0.0)
                        val pMinLimit = jTariff.optDouble("min_min", 0.0)
                        specTariff = TaxiTariff(
                            progressLock, priceMinimum, pPricePerKm,
                            pPricePerMin, waitingTariff, pKmLimit, pMinLimit
                        )
                    } else {
                        specTariff = null
                    }
                    // Orders without an entry in percents get a null dynamic price.
                    val dynamicPrice = percentMap[orderId]
                    // == обработка изменения статуса ==
                    val workName2 = json.optLong("wn2")
                    var status = TaskState.fromStatus(json.optInt("s", -1))
                    var needBroadcastDispatchCancelMyOrder = false
                    // The cancel flag is set for both COMPLETED and already CANCELED orders
                    // whenever bit 21 is set; other statuses ignore the bit.
                    if (status == TaskState.COMPLETED || status == TaskState.CANCELED) {
                        // если бит установлен то считаем что заказ отменен
                        if (BitUtils.isBitSet(workName2, 21)) {
                            // меняю статус с завершенного на отмененный
                            status = TaskState.CANCELED
                            needBroadcastDispatchCancelMyOrder = true
                        }
                    }

                    val al_request = json.optJSONObject("acclr")
                    val time = orderTime ?: Calendar.getInstance()
                    val serviceId1 = json.optInt("uv")
                    val tasksId1 = json.optInt("ct")
                    val cost = json.optInt("ta", 1)
                    val options = OptionIdsCodec.decodeOptionIds(json.optString("o"))
                    // A missing payment id falls back to the id of PaymentType.UNKNOWN.
                    val paymentType = PaymentMethodHelper.getPaymentById(json.optInt("p", PaymentType.UNKNOWN.internalId))
                    val bonusPayment = PaymentMethodHelper.getPaymentById(json.optInt("pb", PaymentType.UNKNOWN.internalId))
                    val optionRefund = json.optInt("m_dr")
                    val optionMinimalka = json.optInt("minimalka")
                    val terminalPk = json.optInt("id_radio", -1)
                    val textInfo2 = json.optString("nm", "")
                    val pcom_bonus = json.optInt("isc", 0) == 1
                    val customer = json.optString("n", "")
                    val ds = json.optLong("ds")
                    // ds and dst are divided by 1000, so a ds of 3400 gives 3.4.
                    val order_distance = ds / 1000f
                    // The time to start comes from the shared OrderDistanceCache, not from the
                    // reply, and is 0 until the cache has an entry for this id.
                    val cached = OrderDistanceCache.instance.getDistanceTo(orderId)
                    val order_time_to_start = cached?.timeSecs ?: 0
                    val destination_distance = json.optLong("dst") / 1000.0
                    val destination_time_to_start = json.optLong("otm", 0)
                    // Bit 11 of "oo" becomes checkFlag.
                    val checkFlag = BitUtils.isBitSet(json.optLong("oo", 0), 11)
                    val orderInMyCity = json.optInt("ord_in_city") == 1
                    val janitorService = json.optInt("pz", 0) == 1
                    val complexListPriceCorrection = json.optInt("c_incr", 0)
                    // acclr is optional; without it the two values are 0 and false.
                    val allRisometrixBonus = if (al_request != null) al_request.optInt("dr_pr", 0) else 0
                    val allRisometrixOnline = if (al_request != null) al_request.optInt("cl_ok", 0) == 1 else false
                    val priceCommisionMax4 = json.optInt("ppm4", 0)
                    val priceCommisionMax = json.optInt("ppm")
                    val hasPriceCommisionMax4 = json.has("ppm4")
                    // auto_reject_time is the server_ctm moment in ms, or -1 when that value was
                    // missing or unreadable.
                    val auto_reject_time = if (serverTime != null) serverTime.time else -1L
                    val orderCalcType = json.optInt("cf")
                    // An empty clc becomes null.
                    val lClcJson: String? = complex_list_customers.takeIf { it.isNotEmpty() }
                    val isFromLogistic = json.optInt("frm_lgst") == 1
                    val addCost = json.optInt("etto")
                    val gruzMask = json.optLong("f1")
                    val workMask = json.optLong("ils_fr")
                    val trustLevel = json.optInt("gtt", -1) // Значение по умолчанию -1
                    val rawStops = json.optString("h9", "") // По умолчанию пустая строка

                    val order = OrderModel(
                        orderId, type, status, time, serviceId1, tasksId1, cost, options,
                        paymentType, bonusPayment,
                        oper_refund, complex_bonus, calcFrom, committedPrice,
                        calcPercent, franchPart, optionRefund, optionMinimalka,
                        fFix, dFix,
                        terminalPk, textInfo2, pcom_bonus, customer,
                        rp, rph, blocks, rpj, order_distance, order_time_to_start, destination_distance,
                        destination_time_to_start, addrArray, checkFlag, orderInMyCity,
                        janitorService, taxo_type, oper_pay, workName2, frPr, roundedFranchise,
                        complexListPriceCorrection, allRisometrixBonus, allRisometrixOnline,
                        taxoType, specTariff, dynamicPrice, cpp, priceCommisionMax4, priceCommisionMax,
                        hasPriceCommisionMax4, auto_reject_time, orderCalcType, lClcJson,
                        isFromLogistic, addCost, gruzMask, workMask, needBroadcastDispatchCancelMyOrder,
                        trustLevel, rawStops
                    )

                    // The optional timestamps below are set only when their keys are present.
                    // Otherwise the order keeps whatever OrderModel sets by default.
                    if (json.has("paid_timer")) {
                        // These optional times are read in the device time zone, and the parser's
                        // result, null included, is stored as it is.
                        val sTime = AppContext.serverDateParser().parseCalendarWithZone(
                            json.optString("paid_timer"),
                            ServerTime.getDeviceTimeZone()
                        )
                        order.startTime = sTime
                    }
                    if (json.has("ed4")) {
                        val sTime = AppContext.serverDateParser().parseCalendarWithZone(
                            json.optString("ed4"),
                            ServerTime.getDeviceTimeZone()
                        )
                        order.arrivalTime = sTime
                    }
                    if (json.has("ttc_dt")) {
                        val sTime = AppContext.serverDateParser().parseCalendarWithZone(
                            json.optString("ttc_dt"),
                            ServerTime.getDeviceTimeZone()
                        )
                        order.finishTime = sTime
                    }
                    order.pendingMinutes = json.optInt("ttc")
                    order.gruzNotePorter = json.optString("n_p")
                    order.gruzNotePackaging = json.optString("n_u")
                    order.gruzNoteAssemblyDis = json.optString("n_s")
                    // All c_gr prices and counts read 0 when missing inside c_gr; without c_gr
                    // they keep OrderModel's defaults.
                    if (json.has("c_gr")) {
                        val gCost = json.getJSONObject("c_gr")
                        order.gruzPriceAuto = gCost.optInt("a")
                        order.gruzPricePorter = gCost.optInt("p")
                        order.gruzPriceExpedition = gCost.optInt("e")
                        order.gruzPriceAssemblyDis = gCost.optInt("s_r")
                        order.gruzPricePackaging = gCost.optInt("u")
                        order.gruzPriceTakelaj = gCost.optInt("tak")
                        order.gruzPriceHourAuto = gCost.optInt("a_h")
                        order.gruzPriceHourPorter = gCost.optInt("p_h")
                        order.gruzPriceHourExpedition = gCost.optInt("e_h")
                        order.gruzPriceHourAssemblyDis = gCost.optInt("s_r_h")
                        order.gruzPriceHourPackaging = gCost.optInt("u_h")
                        order.gruzPriceHourTakelaj = gCost.optInt("tak_h")
                        order.gruzOrderMinutes = gCost.optInt("min")
                        order.gruzOrderAdditionalMinutes = gCost.optInt("d_min")
                        order.gruzPassengersCount = gCost.optInt("c_pass")
                        order.gruzPortersCount = gCost.optInt("c_port")
                    }
                    resultArray.add(order)
                }
                // The first sort covers the whole list; with sort false this is the final order.
                if (!resultArray.isEmpty() && resultArray.size > 1) {
                    resultArray.sortWith(UpdateDateAscComparator())
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (!resultArray.isEmpty() && sort) {
            val tmpGroup = HashMap<Int, ArrayList<OrderModel>>()
            for (a in resultArray) {
                // Orders are grouped by their type's orderBy, with canceled orders of any type
                // under key 1000. Each group is sorted with UpdateDateDescComparator, and the
                // groups are then joined in ascending key order.
                val i = if (a.status == TaskState.CANCELED) 1000 else a.type.orderBy
                if (!tmpGroup.containsKey(i)) {
                    tmpGroup[i] = ArrayList<OrderModel>()
                }
                tmpGroup[i]?.add(a)
            }
            // сортировка для каждой группы
            for (i in tmpGroup.keys) {
                val group = tmpGroup[i]
                if (group != null) {
                    if (group.size > 1) {
                        group.sortWith(UpdateDateDescComparator())
                    }
                }
            }
            // if has Executing order, move it on top of executing list
            if ((tmpGroup[OrderType.EXECUTING.orderBy]?.size ?: 0) > 0) {
                val a = tmpGroup[OrderType.EXECUTING.orderBy]
                var i = -1
                if (a != null) {
                    // The order whose id equals OrderManager.executingOrderId moves to the front
                    // of the EXECUTING group; if none matches, the group keeps its sorted order.
                    i =
                        a.indexOfFirst { it.orderId == OrderManager.executingOrderId }
                }
                if (i != -1) {
                    val order = tmpGroup[OrderType.EXECUTING.orderBy]?.getOrNull(i)
                    if (order != null) {
                        tmpGroup[OrderType.EXECUTING.orderBy]?.removeAt(i)
                        tmpGroup[OrderType.EXECUTING.orderBy]?.add(0, order)
                    }
                }
            }
            // The list is rebuilt from the groups, so each order from the first pass appears
            // exactly once.
            resultArray.clear()
            for (i in tmpGroup.keys.sorted()) {
                val group = tmpGroup[i]
                if (group != null && !group.isEmpty()) {
                    resultArray.addAll(group)
                }
            }
        }
        return resultArray
    }

    // Turns server JSON responses into offers, parking types, card data, rate rows and phone contacts,
    // and holds a small rounding helper.
    fun parseOffers(response: JSONObject): OffersSnapshot {
        // Rules from "asht" become offers keyed by id, so a repeated id keeps the last rule, and
        // the offer order follows the HashMap rather than the reply. Rules from "ashtr" become
        // bought entries in reverse reply order.
        val categories = HashMap<Int, PaidShiftModel>()
        val descriptors = mutableListOf<PaidShiftModel>()

        response.optJSONArray("asht")?.let { arr ->
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val id = obj.optInt("id")
                // Only rules that parse to a value are kept.
                val rule = parseRule(obj, "")
                // A rule whose "t" is an unknown ScheduleType code gives null and is left out.
                if (rule != null) categories[id] = rule
            }
        }

        // Entries of "ashtr" take the name of their parent "asht" entry as prefix.
        response.optJSONArray("ashtr")?.let { arr ->
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val parentId = obj.optInt("id_sh")
                // The parent's name reaches the rule only as a fallback: parseRule uses it when
                // the entry has no "n" of its own. An unknown parent gives an empty fallback.
                val prefix = categories[parentId]?.name ?: ""
                val rule = parseRule(obj, prefix)
                if (rule != null) descriptors.add(rule)
            }
        }

        return OffersSnapshot(
            offers = categories.values.toList(),
            bought = descriptors.reversed()
        )
    }

    /**
     * Reads "parking_types" into ParkingType values with id, city and name; a missing key gives an
     * empty list.
     */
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

    /**
     * Builds OrderPoolData from three optional arrays: products, codes with expiry times, and
     * group names by id. A key holding anything but an array is ignored, product positions read
     * NaN when x or y is missing, and balance is passed through as the status.
     */
    fun parseCardInfo(response: JSONObject, balance: Int): OrderPoolData {
        val cards = mutableListOf<OrderPoolData.PoolProduct>()
        val codes = mutableListOf<OrderPoolData.QrCode>()
        val groups = HashMap<Int, String>()

        if (response.has("array")) {
            (response.get("array") as? JSONArray)?.let { arr ->
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    cards.add(OrderPoolData.PoolProduct(
                        name = obj.optString("n"),
                        id = obj.optInt("id"),
                        limit = obj.optInt("limit"),
                        group = obj.optInt("g"),
                        type = obj.optInt("type"),
                        loc = GeoPoint(obj.optDouble("x"), obj.optDouble("y"))
                    ))
                }
            }
        }

        if (response.has("codes")) {
            (response.get("codes") as? JSONArray)?.let { arr ->
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    val cal = Calendar.getInstance().apply {
                        // The expiry is $date shifted by ClockSource's server offset. An entry
                        // without a "dat" object throws JSONException to the caller.
                        timeInMillis = obj.getJSONObject("dat").optLong("\$date") + ClockSource.getServerOffsetMillis()
                    }
                    val qr = obj.optString("qr")
                    codes.add(OrderPoolData.QrCode(
                        id = obj.optInt("id"),
                        code = obj.optString("code"),
                        qrUrl = ApiConfig.resolveQrCode(qr),
                        validUntil = cal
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

        return OrderPoolData(
            products = cards,
            codes = codes,
            groups = groups,
            minBalance = response.optInt("min_balance"),
            status = balance
        )
    }

    /**
     * Each row is a six-item array [fromH, fromM, toH, toM, costKopeks, multiplier]. A missing or
     * wrong item makes the whole table null, while a missing "array" gives an empty list, so
     * callers can tell the two cases apart.
     */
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
            e.printStackTrace()
            null
        }
    }

    /**
     * Keeps departments that have a phone number. The name defaults to the number, and a
     * department is active only when "opt" is present with bit 0 set. A failure keeps the contacts
     * read so far.
     */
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
                        val active = opts != -1L && BitUtils.instance.isBitSet(opts, 0)
                        if (label.isEmpty()) label = number
                        result.add(PhoneContact(number, label, active))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * Returns value minus percent of value, rounded, where percent is a fraction rather than a
     * whole number. For example, 1000 with 0.15 gives 850, and 333 with 0.15 gives 333 − 50 = 283,
     * since 49.95 rounds to 50.
     */
    @JvmStatic
    fun subtractPercent(value: Int, percent: Double): Int = value - (value * percent).roundToInt()
}
