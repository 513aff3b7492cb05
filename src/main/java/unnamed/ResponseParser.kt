package unnamed

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

object ResponseParser {
    @JvmStatic
    @Throws(JSONException::class)
    fun parsePlans(arrPlans: JSONArray, master: Boolean): List<CampaignRule> {
        val plans = mutableListOf<CampaignRule>()
        for (i in 0 until arrPlans.length()) {
            // A non-object element throws JSONException and aborts the whole list.
            val pl = arrPlans.getJSONObject(i)
    
            // Disabled plans are kept only for the master list.
            if (pl.optInt("enabled") != 1 && !master) continue
    
            val steps = mutableListOf<CampaignRule.PlanStep>()
            val strPlan = pl.optString("plan")
            // plan is "a:b;a:b"; pairs with fewer than two fields or non-integer values are
            // dropped, so steps may be empty.
            for (planPairStr in strPlan.split(";")) {
                val pair = planPairStr.split(":")
                if (pair.size >= 2) {
                    val exp = pair[0].toIntOrNull()
                    val bonus = pair[1].toIntOrNull()
                    if (exp != null && bonus != null) {
                        steps.add(CampaignRule.PlanStep(exp, bonus))
                    }
                }
            }
    
            // Master and non-master responses use different date keys; a missing or unparseable
            // date becomes null instead of failing the plan.
            val datef: Date? = try {
                val d = AppContext.dateTimeFormat().parseDate(pl.optString(if (master) "from_local" else "date_from_local"))
                d
            } catch (e: Exception) {
                null
            }
            val datet: Date? = try {
                val d = AppContext.dateTimeFormat().parseDate(pl.optString(if (master) "to_local" else "date_to_local"))
                d
            } catch (e: Exception) {
                null
            }
    
            val currLvls = if (pl.has("curr")) pl.getJSONObject("curr") else null
            val plLvls = if (pl.has("pl")) pl.getJSONObject("pl") else null
    
            var progress: CampaignRule.Progress? = null
            if (currLvls != null && plLvls != null) {
                // Clamped to the last step, so a level past the end maps to the final step; with
                // no steps the bound is -1 and no progress is built.
                val nxtLvl = plLvls.optInt("lv", -1).coerceAtMost(steps.size - 1)
                val exp = currLvls.optInt("lv", -1)
                if (exp >= 0 && nxtLvl >= 0) {
                    val step = steps.getOrNull(nxtLvl)
                    if (step != null) {
                        progress = CampaignRule.Progress(step, exp, nxtLvl)
                    }
                }
            }
    
            // The master list always gets progress at the first step with nothing done, provided
            // the plan has any steps.
            if (progress == null && master) {
                val s = steps.getOrNull(0)
                if (s != null) {
                    progress = CampaignRule.Progress(s, 0, 0)
                }
            }
    
            // The dollar sign is escaped so Kotlin does not read it as a string template.
            val plid = pl.optJSONObject("_id")?.optString("\$oid") ?: ""
            // localId prefers "_id_m", then the "$oid" of "_id", then an empty string. Unknown
            // type codes fall back to SURCHARGE, ORDERS and ONCE; a missing or negative ap_r or
            // ap_r_b becomes null.
            val p = CampaignRule(
                localId = pl.optString("_id_m", plid),
                name = pl.optString("name_"),
                surchargeType = CampaignRule.SurchargeType.fromCode(pl.optInt("m_type"))
                                            ?: CampaignRule.SurchargeType.SURCHARGE,
                workType = CampaignRule.WorkType.fromCode(pl.optInt("w_type"))
                            ?: CampaignRule.WorkType.ORDERS,
                frequency = CampaignRule.Frequency.fromCode(pl.optInt("type"))
                            ?: CampaignRule.Frequency.ONCE,
                workStatuses = pl.optString("w_statuses").split(",").mapNotNull { it.toIntOrNull() }.toSet(),
                steps,
                datef,
                datet,
                timeFrom = pl.optString("time_from_local"),
                timeTo = pl.optString("time_to_local"),
                weekDays = pl
                    .optString("days")
                    .split(",")
                    .mapNotNull { it.toIntOrNull() }
                    .toSet(),
                perc = pl.optDouble("perc"),
                percFr = pl.optInt("perc_fr", 0) == 1,
                maxSurLoss = pl.optInt("max_s_ord"),
                progress,
                apRef = pl.optInt("ap_r", -1).let { if (it >= 0) it else null },
                apRefB = pl.optInt("ap_r_b", -1).let { if (it >= 0) it else null },
                skipOnGeo = pl.optInt("skip_geo", 0) == 1,
                skipApOpen = pl.optInt("skip_ap_open", 0) == 1,
                skipIls = pl.optInt("skip_ils", 0) == 1,
                skipAp0 = pl.optInt("skip_ap_0", 0) == 1
            )
    
            plans.add(p)
        }
        return plans
    }

    @JvmStatic
    fun calcProgress(t: JSONObject?, msg: String, val_: Int): Pair<Int, Int>? {
        // With a null t both bounds are 0, so the range check fails and null is returned.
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

            // Percent of val_ between the low and high bounds, truncated and clamped to 0..100.
            // Example: _l=-10, _h=10, val_=0 gives v=10, top=20, so 50. The divisor is positive
            // because f < h.
            var percent = ((v - f).toFloat() / (top - f) * 100).toInt()
            if (percent < 0) percent = 0;
            if (percent > 100) percent = 100;

            // The second value is the unshifted high bound, not top.
            return Pair(percent, h)
        }

        return null
    }

    @JvmStatic
    fun maxLevelFromPlan(plan: String): Int {
        // Largest second field among "a:b" pairs, or 0 when none parse, so negative values never
        // win. Example: "1:3;5:7" gives 7.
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
    
    @JvmStatic
    fun parseRule(rule: JSONObject, ruleName: String): ConditionRule? {
        // A missing "t" means RANGE_DATE; an unknown code makes the whole rule unparseable.
        val ct =
            rule.optInt("t", ConditionRule.ConditionType.RANGE_DATE.code)
                .let { tc ->
                    ConditionRule.ConditionType.values().firstOrNull { ct -> ct.code == tc }
                }
                ?: return null

        var df: Calendar?
        var dt: Calendar?
        val daysFlag: Long?
        val timeFrom: TimeOfDay?
        val timeTo: TimeOfDay?
        val ts: Int?

        when (ct) {
            ConditionRule.ConditionType.RANGE_DATE -> {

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

                // Unparseable range dates fall back to the current moment, so a RANGE_DATE rule
                // always has both bounds.
                if (df == null) {
                    df = Calendar.getInstance()
                }

                if (dt == null) {
                    dt = Calendar.getInstance()
                }
            }

            ConditionRule.ConditionType.DAYS_OF_WEEK -> {
                df = null
                dt = null

                daysFlag = rule.optLong("days", 0)
                timeFrom = TimeOfDay(rule.optString("tf"))
                timeTo = TimeOfDay(rule.optString("tt"))
                ts = null
            }

            ConditionRule.ConditionType.TIME_RANGE -> {
                df = null
                dt = null

                daysFlag = rule.optLong("days", 0)
                timeFrom = TimeOfDay(rule.optString("tf"))
                timeTo = TimeOfDay(rule.optString("tt"))
                // Only TIME_RANGE reads by_time; DAYS_OF_WEEK uses the same day and time fields
                // without it.
                ts = rule.optInt("by_time")
            }

            else -> {
                // Other condition types carry none of the date, day or time fields.
                df = null
                dt = null

                daysFlag = null
                timeFrom = null
                timeTo = null
                ts = null
            }
        }

        // Missing fields map to sentinels: NaN for pr_fr, Integer.MIN_VALUE for fix and fr_fix,
        // UNKNOWN for an unmatched srate.
        return ConditionRule(
            id = rule.optInt("id"),
            name = rule.optString("n", ruleName),
            type = ct,
            provider = rule.optInt("p", 0),
            pRate = rule.optDouble("pr", 0.0),
            pRateFr = rule.optDouble("pr_fr", Double.NaN),
            sRateType = rule.optInt("srate", -1)
                .let { ri ->
                    ConditionRule.RateType.values().firstOrNull { it.code == ri }
                }?: ConditionRule.RateType.UNKNOWN,
            tariff = rule.optDouble("t_r", 0.0).toFloat(),
            tariffOpt = rule.optInt("t_r_opt", 0) == 1,
            apTariffRef = rule.optInt("ap_r", 0),
            apFixed = rule.optInt("fix", Integer.MIN_VALUE),
            apFixedFr = rule.optInt("fr_fix", Integer.MIN_VALUE),
            applyToAp = rule.optString("tao")
                .split(",")
                .mapNotNull { it.toIntOrNull() }
                .toSet(),
            shiftOpts = rule.optLong("sh_opt"),
            dateFrom = df,
            dateTo = dt,
            daysFlag = daysFlag,
            timeFrom = timeFrom,
            timeTo = timeTo,
            timeStamp = ts
        )
    }

    fun parseMapItems(response: JSONObject): List<Address> {
        val originalItems = mutableListOf<Address>()

        if(response.has("response")) {
            val ja = response.getJSONArray("response")
            val count = ja.length()
            for (i in 0 until count) {
                try {
                    val jo = ja.getJSONObject(i)
                    val lat = jo.optDouble("lat", 0.0)
                    val lng = jo.optDouble("lng", 0.0)
                    // A zero latitude or longitude, including a missing one, counts as no position
                    // and the item is skipped.
                    if (lat == 0.0 || lng == 0.0) continue
                    val itemType = jo.optString("itemtype")
                    val p = GeoPoint3(lat, lng)
                    // Items without "id" are keyed by "hwid".
                    val id = if (jo.has("id")) {
                        jo.optString("id")
                    } else {
                        jo.optString("hwid")
                    }

                    // For highway items the name doubles as the highway field.
                    val address = Address(
                        p
                        , itemType
                        , id
                        , jo.optString("user")
                        , jo.optString("name")
                        , if (itemType == "highway") jo.optString("name") else jo.optString("highway")
                        , jo.optString("parent")
                        , jo.optString("info")
                    )
                    val house = jo.optString("house")
                    if (!house.isNullOrEmpty()) {
                        val p = GeoPoint3(lat, lng)
                        address.setHouseAddress(Address2(p, house, ""))
                    }
                    originalItems.add(address)
                } catch (e: Exception) {
                    continue
                }
            }
        }

        return originalItems
    }

    @Throws(JSONException::class)
    fun parseQueueItems(json: JSONObject): List<QueueItem>
    {
        val arr = json.optJSONArray("a")
        val items = mutableListOf<QueueItem>()
        if (arr != null) {
            for (i in 0 until arr.length()) {
                // A non-object element throws JSONException to the caller.
                val el = arr.getJSONObject(i)

                // Entries flagged d=1 are left out.
                if(el.optInt("d")==1)
                    continue

                val id = el.optString("id")
                val queueId = el.optString("q")
                items.add(QueueItem(id, queueId))
            }
        }

        return items
    }

    fun parseExperiments(response: JSONObject): List<ExperimentSetting> {
        val items = mutableListOf<ExperimentSetting>()

        if(response.has("exp_sett")) {
            val ja = response.getJSONArray("exp_sett")
            val count = ja.length()
            for (i in 0 until count) {
                // A malformed experiment is skipped without dropping the others.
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

    fun parseTemplates(jo: JSONObject): List<TemplateItem> {
        val items = mutableListOf<TemplateItem>()

        // Any failure stops parsing but keeps templates already added; a missing body or template
        // yields an empty list.
        try {
            val arr = jo.getJSONObject("body").getJSONArray("template")
            for (i in 0 until arr.length()) {
                val t = arr.getJSONObject(i)
                items.add(TemplateItem(
                    t.optString("url")
                    , t.optInt("pos")
                    , t.optString("comment")
                    , t.optInt("is_selfie", 0) == 1
                ))
            }
        } catch (e: Exception) {}

        if (items.isNotEmpty() && items.size > 1)
            // sortWith is stable, so templates with equal pos keep server order.
            items.sortWith(compareBy { it.pos })

        return items
    }

}
